/*
 * Shows a "rate us" prompt with Yes and No buttons over a full-screen blurred backdrop and reports
 * the answer through the IConfirmHandler given to the constructor. During In the panel fades in by
 * tinting the batch, then it stays still in Active. touchDown records the tapped button and plays
 * a click, and render calls yes or no once that button's press animation has finished.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RateDlg{
	
	public enum State{
		In,
		Active
	}
	
	private State _state = State.In;
	private PikachuApp _game;
	private TextureAtlas _atAll;
	private TextureRegion _blurBackground;
	private TextureRegion _background;
	private TextureRegion _trRateTitle;
	private TextureRegion _trRateUs;
	private int _nDialogWidth;
	private double animTime;
	private double animTotalTime;
	private int CONST_X;
	/**
	 * The panel never moves, so the buttons are placed once in the constructor from this point.
	 */
	private Coord initPos;
	private Sound _sfClick;
	private Button _btnYes;
	private Button _btnNo;
	private Button _clickButton;
	private Preferences prefs;
	
	private boolean _playSoundEffect;
	IActivityRequestHandler.IConfirmHandler _handler;
	public RateDlg(PikachuApp game, IActivityRequestHandler.IConfirmHandler handler) {
		_handler = handler;
		animTime = 0;
		animTotalTime = 1;
		_game = game;
		AssetManager assetManager = _game.getAssetManager();
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_blurBackground = _atAll.findRegion("blur");
		_background = _atAll.findRegion("dialog_bg");
		_trRateTitle = _atAll.findRegion("txt_rate_game");
		_trRateUs = _atAll.findRegion("txt_rate_us"); 
		_nDialogWidth = _background.getRegionWidth();
		CONST_X = 98;
		initPos = new Coord(CONST_X, 210);
		_sfClick = assetManager.get("sounds/click.ogg", Sound.class);
		TextureRegion icTemp = _atAll.findRegion("btn_yes");
		_btnYes = new Button(_game, initPos.x + 73, initPos.y + 205, 0);
		_btnYes.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("btn_no");
		_btnNo = new Button(_game, initPos.x + 264, initPos.y + 205, 0);
		_btnNo.setBackground(icTemp);

		_clickButton = null;
		prefs = Gdx.app.getPreferences("Settings");
		// The effect setting is read once here from the "Settings" preferences, so later changes
		// elsewhere are not seen by this dialog.
		_playSoundEffect = prefs.getBoolean("Effect", true);
		
		_state = State.In;
	}
	
	public void render() {
		
		SpriteBatch batch = _game.getSpriteBatch();

		batch.draw(_blurBackground, 0, 0, 640, 960);
		
		// During In both additions run, so a one-second total fade completes after about half a
		// second; at 0.25 s elapsed animTime is 0.5 and alpha 0.5.
		animTime += Gdx.graphics.getDeltaTime();
		if (_state == State.In){
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime){
				animTime = 0;
				_state = State.Active;
			}else{
				// The tint affects what is drawn after it this frame, the panel and buttons; the
				// backdrop above was drawn with the white tint restored at the end of the last
				// frame.
				Color imgColor = new Color(1, 1, 1, (float)( animTime / animTotalTime));
				batch.setColor(imgColor);
			}
		}
		
		batch.draw(_background, initPos.x, initPos.y);
		batch.draw(_trRateTitle, initPos.x + 120, initPos.y + 19);
		batch.draw(_trRateUs, initPos.x + 26, initPos.y + 82);
		_btnYes.render();
		_btnNo.render();
		if (_clickButton != null && _clickButton.isAnimFinish()){
			if (_clickButton == _btnYes){
				_handler.yes();
			}else if (_clickButton == _btnNo){
				_handler.no();
			}
			// Clearing the choice makes the handler fire once per tap, even though render keeps
			// running.
			_clickButton = null;
		}
		batch.setColor(new Color(1, 1, 1, 1));
	}

	public void touchDown(int x, int y) {
		if (_btnYes.isClicked(x, y)){
			_clickButton = _btnYes;
		}
		else if (_btnNo.isClicked(x, y)){
			_clickButton = _btnNo;
		}
		// Taps are accepted during the fade-in too; a tap that hits neither button leaves any
		// earlier choice pending.
		if (_clickButton != null)
		{
			if (_playSoundEffect){
				_sfClick.play();
			}
		}
	}
}
