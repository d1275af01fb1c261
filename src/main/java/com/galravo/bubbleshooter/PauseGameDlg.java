/*
 * Shows the pause panel over a running game and turns button taps into navigation, a retry or a
 * settings change. The panel slides in from off-screen left, rests, then after a navigation tap
 * slides right and calls back into StateGame or PikachuApp. touchDown only records the tapped
 * button in _clickButton, and render acts on it once that button's own animation reports finished.
 * The sound and music toggles act at once, write "Effect" or "Music" to the shared Preferences,
 * and clear _clickButton so they never start the slide-out.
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

public class PauseGameDlg {

	/**
	 * Out is never left once entered; after the slide finishes, each later frame just pins x to
	 * 640 again.
	 */
	public enum State{
		In,
		Out,
		Active
	}

	private TextureAtlas _atAll;
	private TextureAtlas _atCharacter;
	private TextureRegion _trCharacter;
	private TextureRegion _trBackground;
	private TextureRegion _trDialog;
	private TextureRegion _trPause;
	private TextureRegion _trLevelBg;
	private BitmapFont _fntLevel;
	private int _level;
	private PikachuApp _game;
	private StateGame _stateGame;
	
	/**
	 * Seconds elapsed in the current slide, reset to 0 whenever the state changes; each slide
	 * lasts animTotalTime, one second.
	 */
	private double animTime = 0;
	private double animTotalTime = 1;
	
	private final int CONST_X;
	private Coord initPos;
	private Sound _sfClick;
	
	private Button _btnClose;
	private Button _btnRetry;
	private Button _btnLevel;
	private Button _btnContinue;
	private Button _btnSound;
	private Button _btnMusic;
	
	/**
	 * Button whose press is waiting to take effect, or null; only continue, retry, level and close
	 * stay set past touchDown.
	 */
	private Button _clickButton;

	private Preferences prefs;
	
	private boolean _playSoundEffect;

	private State _state;
	
	public PauseGameDlg(PikachuApp game, StateGame _gameState, int level) {
		_level = level;
		_game = game;
		_stateGame = _gameState;
		AssetManager assetManager = _game.getAssetManager();
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atCharacter = assetManager.get("character.pak", TextureAtlas.class);
		_trCharacter = _atCharacter.findRegion("character_pause");
		_trBackground = StateGame.loadTexture(assetManager, "backgrounds/dialog_bg.jpg");
		// Crops the texture to 512x768 and flips it vertically to suit the y-down camera set up in
		// PikachuApp.
		_trBackground.setRegion(0, 0, 512, 768);
		_trBackground.flip(false, true);
		_trDialog = _atAll.findRegion("dialog_bg");
		_trPause = _atAll.findRegion("txt_pause");
		_trLevelBg = _atAll.findRegion("dialog_level");
		_fntLevel = assetManager.get("fonts/score4.fnt", BitmapFont.class);
		CONST_X = 98;
		// Only x animates; y stays at 248 and every button and overlay is placed at an offset from
		// this point.
		initPos = new Coord(CONST_X, 248);
		_sfClick = assetManager.get("sounds/click.ogg", Sound.class);
		TextureRegion icTemp = _atAll.findRegion("btn_close");
		_btnClose = new Button(_game, initPos.x + 397, initPos.y + 4, 0);
		_btnClose.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("btn_retry2");
		// Placed at 0,0 for now; updatePosition gives each button its real place on the first
		// animating frame.
		_btnRetry = new Button(_game, 0,0, 0);
		_btnRetry.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("btn_level");
		_btnLevel = new Button(_game, 0,0, 0);
		_btnLevel.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("btn_continue");
		_btnContinue = new Button(_game, 0,0, 0);
		_btnContinue.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("btn_sound");
		_btnSound = new Button(_game, 0,0, 0);
		_btnSound.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("btn_music");
		_btnMusic = new Button(_game, 0,0, 0);
		_btnMusic.setBackground(icTemp);

		_clickButton = null;
		
		// Uses the game state's Preferences object, so toggles made here are seen by whatever else
		// reads it.
		prefs = _gameState.prefs;
		_playSoundEffect = prefs.getBoolean("Effect", true);
		if (_playSoundEffect){
			_btnSound.setBackground(_atAll.findRegion("btn_sound"));
		}else{
			_btnSound.setBackground(_atAll.findRegion("btn_sound_off"));
		}
		
		boolean isPlayMusic = prefs.getBoolean("Music", true);
		if (isPlayMusic){
			_btnMusic.setBackground(_atAll.findRegion("btn_music"));
		}else{
			_btnMusic.setBackground(_atAll.findRegion("btn_music_off"));
		}
		
		_state = State.In;
	}
	
	private void updatePosition()
	{
		// Runs on every In or Out frame so the buttons travel with the panel; during Active they
		// stay where the last call left them.
		_btnContinue.setPosition(initPos.x + 49, initPos.y + 304);
		_btnClose.setPosition(initPos.x + 397, initPos.y + 4);
		_btnLevel.setPosition(initPos.x + 65, initPos.y + 133);
		_btnRetry.setPosition(initPos.x + 273, initPos.y + 133);
		_btnSound.setPosition(initPos.x + 57, initPos.y + 428);
		_btnMusic.setPosition(initPos.x + 333, initPos.y + 428);
	}
	
	public void renderBg(SpriteBatch batch)
	{
		// Stretches the cropped 512x768 background to the whole 640x960 virtual screen.
		batch.draw(_trBackground, 0, 0, 640, 960);
	}
	
	public void render() {
		SpriteBatch batch = _game.getSpriteBatch();
		if (_state == State.In){
			animTime += Gdx.graphics.getDeltaTime();
			// On finishing, x is pinned to exactly CONST_X so easing rounding cannot leave the
			// panel off by a pixel.
			if (animTime > animTotalTime){
				initPos.x = CONST_X;
				animTime = 0;
				_state = State.Active;
			}else{
				// Eases from -640 with a span of CONST_X + 640, i.e. 738, so the panel comes to
				// rest at 98.
				initPos.x = (int)Animation.easeOutQuad(animTime, -640, CONST_X + 640, animTotalTime);
			}
			updatePosition();
		}else if (_state == State.Out){
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime){
				initPos.x = 640;
				// Acts only after the slide-out has finished, so the panel is fully off to the
				// right before the game resumes or the screen changes.
				if (_clickButton == _btnContinue){
					_stateGame.resumeGame();
				}
				else if (_clickButton == _btnRetry)
				{
					_stateGame.resetGame();
				}else if (_clickButton == _btnLevel){
					_game.changeState("StateLevel");
				}else if (_clickButton == _btnClose){
					_game.changeState("StateMenu");
				}
				// Clearing the choice keeps the action from firing again on later frames, since
				// the state stays Out.
				_clickButton = null;
			}else{
				initPos.x = (int) Animation.easeOutQuad(animTime, CONST_X, 640, animTotalTime);
			}
			updatePosition();
		}

		// The character and level badge are drawn at fixed spots and do not move with the panel.
		batch.draw(_trCharacter, 493, 563);
		batch.draw(_trLevelBg, 206, 0);
		BitmapFont.TextBounds bound = _fntLevel.getBounds("Level "+_level);
		// Centres the text in a 184-pixel slot starting at x 239; a 120-pixel-wide "Level 5"
		// starts at 239 + (184 - 120) / 2 = 271.
		_fntLevel.draw(batch, "Level " + _level, 239 + (184 - bound.width)/2, 88);
		batch.draw(_trDialog, initPos.x, initPos.y);
		batch.draw(_trPause, initPos.x + 163, initPos.y+ 20);
		_btnRetry.render();
		_btnLevel.render();
		_btnContinue.render();
		_btnClose.render();
		_btnSound.render();
		_btnMusic.render();

		// A pending choice starts the slide-out only once its press animation is done, even if the
		// slide-in has not finished.
		if (_clickButton != null && _clickButton.isAnimFinish()){
			if (_state != State.Out){
				animTime = 0;
				_state = State.Out;
			}
		}
		
		// Resets the batch tint to opaque white so later drawing is not tinted.
		batch.setColor(new Color(1, 1, 1, 1));
	}

	public void touchDown(int x, int y) {
		if (_clickButton != _btnRetry && _btnRetry.isClicked(x, y)){
			_clickButton = _btnRetry;
			// Each retry adds one to the per-level "Fail" counter, e.g. "Fail3" going from 0 to 1,
			// and flushes it at once. Taps on retry while it is pending count nothing more.
			int fail = prefs.getInteger("Fail" + _level, 0) + 1;
			prefs.putInteger("Fail" + _level, fail); 	
			prefs.flush();
		}
		else if (_btnLevel.isClicked(x, y)){
			_clickButton = _btnLevel;
		}
		else if (_btnContinue.isClicked(x, y)){
			_clickButton = _btnContinue;
		}
		else if (_btnClose.isClicked(x, y)){
			_clickButton = _btnClose;
		}else if (_btnSound.isClicked(x, y)){
			// The click below plays only when the new value is on, so switching effects on is
			// heard and switching them off is silent.
			_playSoundEffect = !_playSoundEffect;
			prefs.putBoolean("Effect", _playSoundEffect);
			prefs.flush();
			if (_playSoundEffect){
				_btnSound.setBackground(_atAll.findRegion("btn_sound"));				
			}else{
				_btnSound.setBackground(_atAll.findRegion("btn_sound_off"));				
			}
			_clickButton = _btnSound;
		}else if (_btnMusic.isClicked(x, y)){
			// Music state is read back from Preferences each time rather than kept in a field.
			boolean result = prefs.getBoolean("Music", true);
			if (result){
				prefs.putBoolean("Music", false);				
				prefs.flush();
				_btnMusic.setBackground(_atAll.findRegion("btn_music_off"));				
			}else{
				prefs.putBoolean("Music", true);
				prefs.flush();
				_btnMusic.setBackground(_atAll.findRegion("btn_music"));								
			}
			_clickButton = _btnMusic;
		}
		if (_clickButton != null){
			if (_playSoundEffect){
				_sfClick.play();
			}
			// Toggles clear the choice right after the click sound so render never treats them as
			// navigation.
			if (_clickButton == _btnSound || _clickButton == _btnMusic){
				_clickButton = null;
			}
		}
	}
}
