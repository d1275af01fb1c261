/*
 * Shows the level-failed dialog. The constructor records the failure in a saved per-level fail
 * count and a submitFail report. It also rates the score against the level's three star thresholds
 * and plays the lose sound. Each frame, render then steps through the states: the dialog slides in
 * (In), counts the score up from zero (IncreasePoint) and waits (Active). After a button press it
 * slides out (Out) and then either retries or returns to the menu. touchDown only records which
 * button was hit, and render acts on it once that button's own animation ends. initPos, animTime
 * and _state are shared by all phases, and animTime is reset at each change of state.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GameOverDlg
{
	public enum State
	{
		In,
		Out,
		Active,
		IncreasePoint
	}
		

	private PikachuApp _game;
	private int _points;
	private LevelInfo _lvInfo;
	
	private TextureAtlas _atAll;
	private TextureAtlas _atCharacter;
	
	private TextureRegion _trCharacter;
	private TextureRegion _trBackground;
	private TextureRegion _trDialog;
	private TextureRegion _trLevelBg;
	private TextureRegion _trLine;
	private TextureRegion _trScore;
	private TextureRegion _trMoveOut;
	private TextureRegion _trFail;
	private TextureRegion _trStar1;
	private TextureRegion _trStar1Active;
	private TextureRegion _trStar2;
	private TextureRegion _trStar2Active;
	private TextureRegion _trStar3;
	private TextureRegion _trStar3Active;
	
	/**
	 * Resting x of the dialog. initPos.x is animated around it, and the stars, score and buttons
	 * are all placed as offsets from initPos.
	 */
	private final int CONST_X;
	private Coord initPos;
	private double animTime = 0;
	/**
	 * Length in seconds of each timed phase: the slide-in, the count-up and the slide-out.
	 */
	private double animTotalTime = 1;
	
	private BitmapFont _fntScore;
	private BitmapFont _fntLevel;
	
	private Sound _sfLose;
	private Sound _sfClick;
	
	private Button _btnRetry;
	private Button _btnClose;
	private Button _clickButton;
	
	private Preferences prefs;
	private boolean _playSoundEffect;
	private int _nStar;
	private State _state;
	private StateGame _stateGame;
	
	public GameOverDlg(PikachuApp game, int points, LevelInfo lvInfo, StateGame _gameState)
	{
		_game = game;
		_points = points;
		_lvInfo = lvInfo;
		_stateGame = _gameState;
		AssetManager assetManager = _game.getAssetManager();
		
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atCharacter = assetManager.get("character.pak", TextureAtlas.class);
		
		_trCharacter = _atCharacter.findRegion("character_fail");
		_trBackground = StateGame.loadTexture(assetManager, "backgrounds/dialog_bg.jpg");
		_trBackground.setRegion(0, 0, 512, 768);
		_trBackground.flip(false, true);
		
		_trDialog = _atAll.findRegion("dialog_bg");
		_trLevelBg = _atAll.findRegion("dialog_level");
		_trLine = _atAll.findRegion("dialog_line");
		_trScore = _atAll.findRegion("txt_score");
		_trMoveOut = _atAll.findRegion("move_out");
		_trFail = _atAll.findRegion("txt_fail");
		_trStar1 = _atAll.findRegion("star1_grey");
		_trStar1Active = _atAll.findRegion("star1");
		_trStar2 = _atAll.findRegion("star2_grey");
		_trStar2Active = _atAll.findRegion("star2");
		_trStar3 = _atAll.findRegion("star3_grey");
		_trStar3Active = _atAll.findRegion("star3");
		
		CONST_X = 98;
		initPos = new Coord(CONST_X, 248);
		
		_fntScore = assetManager.get("fonts/score2.fnt", BitmapFont.class);
		_fntLevel = assetManager.get("fonts/score4.fnt", BitmapFont.class);
		
		_sfLose = assetManager.get("sounds/game_over.ogg", Sound.class);
		_sfClick = assetManager.get("sounds/click.ogg", Sound.class);
		
		TextureRegion icTemp = _atAll.findRegion("btn_try");
		_btnRetry = new Button(_game, 0, 0, 0);
		_btnRetry.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("btn_close");
		_btnClose = new Button(_game, 0, 0, 0);
		_btnClose.setBackground(icTemp);
		
		_clickButton = null;
		
		prefs = _gameState.prefs;
		
		_playSoundEffect = prefs.getBoolean("Effect", true);
		
		// Saved failure counter keyed by level. For example, a third loss on level 12 stores
		// Fail12 = 3, and flush writes it straight away.
		int fail = prefs.getInteger("Fail" + lvInfo.level, 0) + 1;
		prefs.putInteger("Fail" + lvInfo.level, fail);
		prefs.flush();
		
		_game.submitFail(lvInfo.level, lvInfo.remainMove);
		
		_nStar = 0;
		// The highest threshold is checked first. With thresholds 1000/1800/2500, a score of 2000
		// gives 2 stars, and a score below nStar1 leaves 0.
		if(_points >= _lvInfo.nStar3) 
		{			
			_nStar = 3;
		}
		else if(_points >= _lvInfo.nStar2) 
		{			
			_nStar = 2;
		}
		else if(_points >= _lvInfo.nStar1) 
		{			
			_nStar = 1;
		}	
		
		if(prefs.getBoolean("Music", true))	
			_sfLose.play();
		
		_state = State.In;
	}
	
	public void renderBg(SpriteBatch batch)
	{
		batch.draw(_trBackground, 0, 0, 640, 960);
	}
	
	/**
	 * Both buttons are built at 0,0 and placed only here, so they follow the dialog while it
	 * slides in or out.
	 */
	private void updatePosition() {
		_btnRetry.setPosition(initPos.x + 49, initPos.y + 304);
		_btnClose.setPosition(initPos.x + 397, initPos.y + 4);
	}
	
	public void render()
	{	
		SpriteBatch batch = _game.getSpriteBatch();
		if(_state == State.In) {
			animTime += Gdx.graphics.getDeltaTime();
			if(animTime > animTotalTime) {
				initPos.x = CONST_X;
				animTime = 0;
				_state = State.IncreasePoint;
			}
			else {
				// Passed a start of -640 and a span of CONST_X + 640, so the curve ends at CONST_X
				// (98) when animTime reaches animTotalTime.
				initPos.x = (int)Animation.easeOutQuad(animTime, - 640, CONST_X + 640, animTotalTime);
			}
			updatePosition();
		}
		else  if(_state == State.Out)
		{
			animTime += Gdx.graphics.getDeltaTime();
			if(animTime > animTotalTime) {
				initPos.x = 640;
				// This runs once, because _clickButton is cleared below; later frames in Out only
				// keep x at 640.
				if(_clickButton == _btnRetry) 
				{
					_stateGame.resetGame();
					_game.showSmartWall();
				}
				else if(_clickButton == _btnClose) 
				{
					_game.changeState("StateMenu");
				}
				_clickButton = null;
			}
			else {
				initPos.x = (int)Animation.easeOutQuad(animTime, CONST_X, 640, animTotalTime);
			}
			updatePosition();
		}
		
		// The character, level badge and fail label sit at fixed screen positions, while the
		// stars, score and buttons are offset from initPos and slide with the dialog.
		batch.draw(_trCharacter, 376, 614);
		batch.draw(_trDialog, initPos.x, initPos.y);
		
		batch.draw(_trLevelBg, 206, 0);
		BitmapFont.TextBounds bound = _fntLevel.getBounds("Level " + _lvInfo.level);
		// Centres the level text in a 184-pixel-wide area that starts at x 239.
		_fntLevel.draw(batch, "Level " + _lvInfo.level, 239 + (184 - bound.width)/2, 80);
		
		batch.draw(_trFail, 286, 136);
		
		// Stars light up cumulatively, so _nStar = 2 draws the first two active textures and a
		// grey third.
		if(_nStar > 0)
			batch.draw(_trStar1Active, initPos.x + 106, initPos.y - 19);
		else
			batch.draw(_trStar1, initPos.x + 106, initPos.y - 19);
		
		if(_nStar > 1)
			batch.draw(_trStar2Active, initPos.x + 182, initPos.y - 45);
		else
			batch.draw(_trStar2, initPos.x + 182, initPos.y - 45);
		
		if(_nStar > 2)
			batch.draw(_trStar3Active, initPos.x + 266, initPos.y - 19);
		else
			batch.draw(_trStar3, initPos.x + 266, initPos.y - 19);
		
		int point;
		if(_state == State.IncreasePoint) {
			animTime += Gdx.graphics.getDeltaTime();
			// animTime was reset when In ended, so the count-up reuses the same timer from zero.
			if(animTime > animTotalTime) {
				point = _points;
				animTime = 0;
				_state = State.Active;
			}
			else {
				// Linear count-up. For example, 1500 points at 0.4 s of a 1 s phase shows 600.
				point = (int)Math.round(animTime * _points / animTotalTime);
			}
		}
		else if(_state == State.In)
		{
			point = 0;
		}
		else {
			point = _points;
		}
		
		batch.draw(_trMoveOut, initPos.x + 121, initPos.y + 91);
		batch.draw(_trLine, initPos.x + 93, initPos.y + 197);
		batch.draw(_trScore, initPos.x + 126, initPos.y + 241);
		
		_fntScore.draw(batch, "" + point, initPos.x + 126 + 100, initPos.y + 241 - 7);
		
		_btnRetry.render();
		_btnClose.render();
		
		// Waits for the pressed button's own animation to finish. The state check stops animTime
		// from being reset on every frame once Out has started.
		if(_clickButton != null && _clickButton.isAnimFinish() && _state != State.Out) 
		{
			animTime = 0;
			_state = State.Out;
		}
	}
	
	/**
	 * Retry is tested before Close, so Retry wins if both hit tests pass. The click sound also
	 * needs the Effect preference to be on.
	 */
	public void touchDown(int x, int y) 
	{
		if(_btnRetry.isClicked(x, y)) { 
			_clickButton = _btnRetry;
		}
		else if(_btnClose.isClicked(x, y)) { 
			_clickButton = _btnClose;
		}
		
		if(_clickButton != null && _playSoundEffect)
			_sfClick.play();
	}
}
