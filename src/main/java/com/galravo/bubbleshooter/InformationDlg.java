/*
 * Shows a modal message box: a full-screen blur behind a centred panel that holds the text and an
 * OK button. The panel, text and button fade in over one second. touchDown records a hit on OK and
 * plays the click sound. render calls the handler's yes() once the button's animation has
 * finished.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class InformationDlg
{
	public enum State
	{
		In,
		Active,
	}
	
	private PikachuApp _game;
	private String _strContent;
	
	private TextureAtlas _atAll;
	
	private TextureRegion _blurBackground;
	private TextureRegion _background;
	
	private int _nDialogWidth;
	
	private Coord initPos;
	
	private Sound _sfClick;
	
	private Button _btnOk;
	private Button _clickButton;
	
	private BitmapFont _fntInstruction;
	
	private Preferences prefs;
	private boolean _playSoundEffect;
	
	private IActivityRequestHandler.IConfirmHandler _handler;
	
	private double animTime, animTotalTime;
	private State _state = State.In;
	
	public InformationDlg(PikachuApp game, String content, IActivityRequestHandler.IConfirmHandler handler)
	{
		_handler = handler;
		animTime = 0;
		animTotalTime = 1.0;
		
		_game = game;
		_strContent = content;
					
		AssetManager assetManager = _game.getAssetManager();
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_blurBackground = _atAll.findRegion("blur");
		_background = _atAll.findRegion("instruction_bg");
		_nDialogWidth = _background.getRegionWidth();
		// Centres the panel on the 640-wide screen. For example, a 500-wide panel starts at x 70.
		initPos = new Coord((640 - _nDialogWidth)/2, 300);
		
		_sfClick = assetManager.get("sounds/click.ogg", Sound.class);
			
		TextureRegion icTemp = _atAll.findRegion("btn_ok");
		// The OK button is 80 wide and centred in the panel.
		_btnOk = new Button(_game, initPos.x + (_nDialogWidth - 80)/2, initPos.y + 70, 0);
		_btnOk.setBackground(icTemp, 80, 49);
		
		_clickButton = null;
		
		
		_fntInstruction = assetManager.get("fonts/mission.fnt", BitmapFont.class);
		prefs = Gdx.app.getPreferences("Settings");
		_playSoundEffect = prefs.getBoolean("Effect", true);
		
		_state = State.In;
	}
	
	public void render()
	{	
		SpriteBatch batch = _game.getSpriteBatch();
		// Drawn before this frame's fade alpha is applied, so the blur itself does not fade in.
		batch.draw(_blurBackground, 0, 0, 640, 960);
		
		animTime += Gdx.graphics.getDeltaTime();
		
		if(_state == State.In)
		{
			if(animTime > animTotalTime) {
				animTime = 0;
				_state = State.Active;
			}
			else {
				// Alpha equals the fraction of the fade completed, so 0.25 s of 1 s gives 0.25. It
				// applies to the panel, text and button drawn after it.
				Color imgColor = new Color(1.0f, 1.0f, 1.0f, (float)(animTime/animTotalTime));
    			batch.setColor(imgColor);
			}
		}

		batch.draw(_background, initPos.x, initPos.y);
		
		// The scale is set only for measuring and drawing this text, then restored, because the
		// font instance comes from the asset manager. Measuring at 0.9 keeps the centring
		// consistent with the drawn size.
		_fntInstruction.setScale(0.9f);
		BitmapFont.TextBounds bound = _fntInstruction.getBounds(_strContent);
		_fntInstruction.draw(batch, _strContent, initPos.x 
				+ (_nDialogWidth - bound.width)/2, initPos.y + 31);
		_fntInstruction.setScale(1);
		
		_btnOk.render();
		
		if(_clickButton != null && _clickButton.isAnimFinish()) 
		{
			if(_clickButton == _btnOk) _handler.yes();
			// Cleared so that yes() runs only once per press.
			_clickButton = null;
		}
		
		// Restores opaque white so that later draws on the batch are not faded.
		batch.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
	}
	
	public void touchDown(int x, int y) 
	{
		if (_btnOk.isClicked(x, y)) _clickButton = _btnOk;
		
		if (_clickButton != null && _playSoundEffect)
			_sfClick.play();
	}
}
