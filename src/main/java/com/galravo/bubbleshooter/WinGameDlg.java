/*
 * Shows the level-complete dialog and records the win. The constructor writes the results to
 * preferences: it unlocks the next level, keeps the best score, raises the star count, adds coins
 * and resets the fail count. It then reports the win through the game and builds the ranking
 * strip, either from friends' scores or as a single guest entry. Each call to render() advances a
 * state machine: In slides the dialog in, IncreasePoint counts the score up, DrawStar launches the
 * stars and may open a rate prompt, ShowScores launches the coins, and Out slides the dialog away
 * and then acts on the pressed button. The touch methods either pick a button or drag the ranking
 * strip, whose snap-back animation render() advances.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Both listener callbacks that matter here fill the parallel ranking lists lstFullName, lstTexture
 * and lstScore, which render() reads by the same index.
 */
public class WinGameDlg implements IActivityRequestHandler.App42StorageServiceListener {

	/**
	 * Normal order is In, IncreasePoint, DrawStar, optionally Rate, then ShowScores. Out is
	 * entered from any state except Rate once a pressed button's animation has finished.
	 */
	public enum State {
		In, IncreasePoint, DrawStar, ShowScores, Out, Rate
	}

	private FloatingScore fsHighScore = null;
	private boolean isHighScore;
	private FloatingScore fsCoin1 = null, fsCoin2 = null, fsCoin3 = null;
	/**
	 * True only while a press that began inside the ranking strip is being dragged; touchDown
	 * clears it on every press.
	 */
	private boolean _isClicking = false;
	
	/**
	 * X of the press that started the current drag; touchDragged measures the finger's travel from
	 * it.
	 */
	private int nDownX;
	/**
	 * Strip offset when a drag or a snap began; both the drag and the snap animation are computed
	 * relative to it.
	 */
	private float nCacheGapX;
	/**
	 * Current horizontal offset of the ranking strip, added to every slot's x in render().
	 */
	private float nGapX;
	private final int GAP_USER_WIDTH = 147;
	private boolean isGapAnim;	
	/**
	 * Distance the snap animation moves the strip, computed in touchUp.
	 */
	private float nGapLength;
	/**
	 * Index of the player in the ranking lists; it is -1 while friend scores are being fetched.
	 */
	private int nCurrentUserIndex;
	
	private RateDlg rateDlg;
	
	private State _state;
	private StateGame _stateGame;
	/**
	 * animTime is shared by every timed state and reset to 0 at each transition; animTotalTime is
	 * the one-second length of the slides and of the count-up.
	 */
	private double animTime, animTotalTime, gapAnimTime;
	private TextureRegion _trBackground, _trDialog, _trLevelBg, _trFacePos1, _trUserDefault, _trComplete, _trScore, _trHighScore, _trReward, _trCoin,
			_trNewHighScore, _trLine, _trHighScoreBg, _trCharacter;
	private TextureAtlas _atAll, _atFirework, _atCharacter;
	private BitmapFont _fntScore, _fntLevel, _fntUserName, _fntUserScore, _fntUserPos;
	private List<FloatingScore> _lstFloating;
	private PikachuApp _game;
	private Button _btnRetry, _btnNext, _btnClose, _btnShare, _clickButton;
	private Sound _sfVictory, _sfClick;

	private Preferences prefs;
	private boolean _playSoundEffect;

	/**
	 * _points and _totalScore hold the same value; _highScore becomes the best score including
	 * this round.
	 */
	private int _points, _totalScore, _highScore;
	private boolean _isHighScore;
	private LevelInfo _lvInfo;
	private int _numberStar;
	private Coord initPos;	
	private final int CONST_X;
	private FloatingScore fsScore1, fsScore2, fsScore3;

	private ArrayList<String> lstFullName;
	private ArrayList<WebTexture> lstTexture;
	private List<Integer> lstScore;
	private ImageSprite isFirework;

	public WinGameDlg(PikachuApp game, int points, LevelInfo lvInfo, StateGame _gameState) {
		_state = State.In;
		animTime = 0;
		animTotalTime = 1;

		_game = game;
		_points = points;
		_lvInfo = lvInfo;
		_stateGame = _gameState;

		AssetManager assetManager = _game.getAssetManager();

		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atFirework = assetManager.get("firework.pak", TextureAtlas.class);
		_atCharacter = assetManager.get("character.pak", TextureAtlas.class);
		
		// Resting x of the dialog, 98; the In slide ends here and the Out slide starts here.
		CONST_X = 26 + 72;
		initPos = new Coord(CONST_X, 210);

		_trCharacter = _atCharacter.findRegion("character_win");
		
		_trHighScoreBg = StateGame.loadTexture(assetManager, "backgrounds/high_score_bg.png");
		// Each background is cropped and then flipped vertically to match the y-down coordinates
		// used by this class's draw calls and touch checks.
		_trHighScoreBg.setRegion(0, 0, 512, 186);
		_trHighScoreBg.flip(false, true);
		_trBackground = StateGame.loadTexture(assetManager, "backgrounds/dialog_bg.jpg");
		_trBackground.setRegion(0, 0, 512, 768);
		_trBackground.flip(false, true);

		_trDialog = _atAll.findRegion("dialog_bg");
		_trLevelBg = _atAll.findRegion("dialog_level");
		_trFacePos1 = _atAll.findRegion("face_posbg");
		_trUserDefault = _atAll.findRegion("fb_user");
		_fntUserName = assetManager.get("fonts/face2.fnt", BitmapFont.class);
		_fntUserScore = assetManager.get("fonts/face3.fnt", BitmapFont.class);
		_fntUserPos = assetManager.get("fonts/fpos.fnt", BitmapFont.class);
		_trComplete = _atAll.findRegion("txt_completed");
		_trScore = _atAll.findRegion("txt_score");
		
		_trHighScore = _atAll.findRegion("txt_high_score");
		_trReward = _atAll.findRegion("txt_reward");
		_trCoin = _atAll.findRegion("coin");
		_trNewHighScore = _atAll.findRegion("high_score");
		_trLine = _atAll.findRegion("dialog_line");

		_fntScore = assetManager.get("fonts/score2.fnt", BitmapFont.class);
		_fntLevel = assetManager.get("fonts/score4.fnt", BitmapFont.class);
		_lstFloating = new ArrayList<FloatingScore>();

		_sfVictory = assetManager.get("sounds/win.ogg", Sound.class);
		_sfClick = assetManager.get("sounds/click.ogg", Sound.class);

		TextureRegion icTemp = _atAll.findRegion("btn_retry");
		_btnRetry = new Button(_game, 0, 0, 0);
		_btnRetry.setBackground(icTemp);

		icTemp = _atAll.findRegion("btn_next");
		_btnNext = new Button(_game, 0, 0, 0);
		_btnNext.setBackground(icTemp);

		icTemp = _atAll.findRegion("btn_close");
		_btnClose = new Button(_game, 0, 0, 0);
		_btnClose.setBackground(icTemp);

		icTemp = _atAll.findRegion("fshare");
		_btnShare = new Button(_game, 0, 0, 0);
		_btnShare.setBackground(icTemp);
		
		if (_lvInfo.level == StateLevel.MAX_LEVEL)
			_btnNext.setPosition(-100, -100);
		
		_clickButton = null;

		// Check level mo khoa
		prefs = _gameState.prefs;
		_playSoundEffect = prefs.getBoolean("Effect", true);
		boolean isSubmitLastLevel = false;
		// isSubmitLastLevel is true only when this win unlocks the next level for the first time,
		// and it is passed on to submitScore.
		if (_lvInfo.level < StateLevel.MAX_LEVEL && !prefs.getBoolean("Active" + (_lvInfo.level + 1))) {
			isSubmitLastLevel = true;
			prefs.putBoolean("Active" + (_lvInfo.level + 1), true);
		}
		
		// Diem so
		_totalScore = points;
		_highScore = prefs.getInteger("Score" + _lvInfo.level, 0);
				
		_isHighScore = false;
		// The comparison is strict, so matching the stored best is not a new high score and the
		// share button stays off-screen.
		if (_totalScore > _highScore) {
			_isHighScore = true;
			_highScore = _totalScore;
			prefs.putInteger("Score" + _lvInfo.level, _totalScore);
		} else {
			_btnShare.setPosition(-960, -960);
		}
		
		// Xep hang sao
		_numberStar = 1;
		// At least one star is always awarded. For example, with nStar2 = 1000 and nStar3 = 2000,
		// a score of 1500 earns 2 stars and a score of 500 earns 1.
		if (_totalScore >= _lvInfo.nStar3) 
			_numberStar = 3;
		else if (_totalScore >= _lvInfo.nStar2)
			_numberStar = 2;
		
		// The victory jingle follows the "Music" preference, while click sounds follow "Effect".
		if (prefs.getBoolean("Music", true))
			_sfVictory.play();

		// Neu chua luu so sao
		if (prefs.getInteger("Star" + _lvInfo.level, 0) < _numberStar) {
			prefs.putInteger("Star" + _lvInfo.level, _numberStar);
		}
		
		// The fail count is read before it is reset to 0 so that the value can still be reported
		// to submitWin below.
		int fail = prefs.getInteger("Fail" + lvInfo.level, 0);
		prefs.putInteger("Fail" + lvInfo.level, 0);
		
		prefs.flush();
		
		lstFullName = new ArrayList<String>();
		lstScore = new ArrayList<Integer>();
		lstTexture = new ArrayList<WebTexture>();

		// Each star adds one collect step and one coin; a 3-star win adds 3 coins.
		for (int i = 1; i <= _numberStar; i++) {
			game.increaseCollect();
		}
		
		prefs.putInteger("Coin", (prefs.getInteger("Coin") + _numberStar));
		prefs.flush();
		
		// Only a logged-in player with a new high score submits it; in every other case the
		// ranking is set up at once through onSaveUserScoreSuccess.
		if (_stateGame._isFacebookLogin) {
			if (_isHighScore) {
				_game.submitScore(_totalScore, lvInfo.level, isSubmitLastLevel, _numberStar, this);
			} else {
				onSaveUserScoreSuccess();	
			}			
		} else
			onSaveUserScoreSuccess();				
		
		isFirework = new ImageSprite(game, _atFirework, "firework", 0, 0, 0.1f, 3, null);
		isFirework.setSize(640, 586);
		_game.submitWin(lvInfo.level, _lvInfo.remainMove, _totalScore, fail);
		
		// dong bo diem can do tren BXH Google
		int totalStar = 0;
		// The sum runs over every level and includes this level's star count, which was updated
		// above.
		for (int i = 1; i <= StateLevel.MAX_LEVEL; i++) {
			totalStar += prefs.getInteger("Star" + i, 0);
		}
		_game.submitScoreGamePlayServices(totalStar, 0);
		
		_state = State.In;
		
		_game.unlockAchievePlayer(lvInfo.level);
	}
	
	public void renderBg(SpriteBatch batch) {
		batch.draw(_trBackground, 0, 0, 640, 960);
	}
	
	/**
	 * Must be called once per frame, because every timer here advances by the frame's delta time.
	 */
	public void render() {
		SpriteBatch batch = _game.getSpriteBatch();
		
		if (_state == State.In) {
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime) {
				initPos.x = CONST_X;
				animTime = 0;
				_state = State.IncreasePoint;
			} else {
				// With a start of -640 and a change of CONST_X + 640 = 738, the dialog slides in
				// from the left toward x = 98. The branch above then sets it exactly.
				initPos.x = (int) Animation.easeOutQuad(animTime, -640, CONST_X + 640, animTotalTime);
			}
			updatePosition();
		} else if (_state == State.Out) {
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime) {
				initPos.x = 640;
				// The button's action runs only after the slide-out ends. _clickButton is cleared
				// afterwards so the action fires once.
				if (_clickButton == _btnNext) {
					if (_lvInfo.level == StateLevel.MAX_LEVEL)
						_game.changeState("StateMenu");
					else {
						prefs.putInteger("CurrentLevel", (_lvInfo.level + 1));
						prefs.flush();
						_stateGame.resetGame();
					}
					_game.showSmartWall();
				} else if (_clickButton == _btnRetry) {
					_stateGame.resetGame();
					_game.showSmartWall();
				} else if (_clickButton == _btnClose) {
					_game.changeState("StateMenu");
				}
				_clickButton = null;
			} else {
				initPos.x = (int) Animation.easeOutQuad(animTime, CONST_X, 640, animTotalTime);
			}
			updatePosition();
		}
			
		// The firework plays from the end of the slide-in until its animation finishes.
		if (_state != State.In && !isFirework.isFinish())
			isFirework.render();
		
		batch.draw(_trCharacter, 23 + 480, 490 + 63);
		batch.draw(_trDialog, initPos.x, initPos.y);
		batch.draw(_trHighScoreBg, 0 ,640, 640, 233);
		
		batch.draw(_trLevelBg, 206, -39);
		BitmapFont.TextBounds bound = _fntLevel.getBounds("Level " + _lvInfo.level);
		_fntLevel.draw(batch, "Level " + _lvInfo.level, 239 + (184 - bound.width)/2, 83 - 41);
		
		batch.draw(_trComplete, 126 + 124, 236 - 141);
		
		//Danh sach xep hang
		for (int i = 0; i < lstScore.size(); i++) {
			float dx, dy;
			// Slots are 147 wide, starting at 28 plus the drag offset; for example, slot 2 at
			// offset 0 sits at x = 322.
			dx = i * GAP_USER_WIDTH + 28 + nGapX;
			dy = 710;		
			
			if (i == nCurrentUserIndex) {
				batch.draw(_trFacePos1, dx, dy);
			} else {
				batch.draw(_trFacePos1, dx, dy);
			}
			batch.draw(lstTexture.get(i).getTexture(), dx + 52, dy + 6, 40, 40);
			String fullName = lstFullName.get(i);
			// Names of 12 or more characters are cut to their first 10 characters plus "...", so a
			// 14-character name is shown as 13 characters.
			if (fullName.length() >= 12) {
				fullName = fullName.substring(0, 10) + "...";
			}
			
			bound = _fntUserName.getBounds(fullName);			
			_fntUserName.draw(batch, fullName, dx + (141 - bound.width) / 2, dy + 45 + 2);
			
			bound = _fntUserScore.getBounds("" + lstScore.get(i));
			_fntUserScore.draw(batch, "" + lstScore.get(i), dx + (141 - bound.width) / 2, dy + 64 + 2);
			
			bound = _fntUserPos.getBounds("" + (i + 1));
			_fntUserPos.draw(batch, "" + (i + 1), dx + 52 + (48 - bound.width) / 2, dy + 98);
		}
		
		int point;
		if (_state == State.IncreasePoint) {
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime) {
				point = _points;
				animTime = 0;
				_state = State.DrawStar;

				// sao 1
				if (_numberStar >= 1)
					fsScore1 = new FloatingScore(_game, _atAll.findRegion("star1"), initPos.x + 106 + 39, (int) (initPos.y - 19 + 45.5), FloatingScore.AnimType.ZoomStar, null);
				else
					fsScore1 = new FloatingScore(_game, _atAll.findRegion("star1"), initPos.x + 106 + 39, (int) (initPos.y - 19 + 45.5), FloatingScore.AnimType.ZoomStar, null);
				_lstFloating.add(fsScore1);

				// sao 2
				if (_numberStar >= 2)
					fsScore2 = new FloatingScore(_game, _atAll.findRegion("star2"), initPos.x + 182 + 43, initPos.y - 45 + 58, FloatingScore.AnimType.ZoomStar, null);
				else
					fsScore2 = new FloatingScore(_game, _atAll.findRegion("star2_grey"), initPos.x + 182 + 43, initPos.y - 45 + 58, FloatingScore.AnimType.ZoomStar, null);
				// Stars 2 and 3 get wait times of -0.4 and -0.8, while star 1 keeps its default,
				// so their animations are staggered.
				fsScore2.setWaitTime(-0.4f);
				_lstFloating.add(fsScore2);

				// sao 3
				if (_numberStar >= 3)
					fsScore3 = new FloatingScore(_game, _atAll.findRegion("star3"), initPos.x + 266 + 39, (int) (initPos.y - 19 + 45.5), FloatingScore.AnimType.ZoomStar, null);
				else
					fsScore3 = new FloatingScore(_game, _atAll.findRegion("star3_grey"), initPos.x + 266 + 39, (int) (initPos.y - 19 + 45.5), FloatingScore.AnimType.ZoomStar, null);
				fsScore3.setWaitTime(-0.8f);
				_lstFloating.add(fsScore3);

				
				if (_isHighScore) {
					fsHighScore = new FloatingScore(_game, _trNewHighScore, initPos.x + 360 + 51, initPos.y + 70 + 51, FloatingScore.AnimType.ZoomStar, new IActivityRequestHandler.ICompleted() {

						@Override
						public void onCompleted(float x, float y) {
							if (_totalScore > _highScore)
								_highScore = _totalScore;
						}
					});
					fsHighScore.setWaitTime(-0.3f);
					_lstFloating.add(fsHighScore);
				}
				
			} else {
				// The score counts up in step with the elapsed time; for example, 3000 points at
				// animTime 0.5 shows 1500.
				point = (int) Math.round(animTime * _points / animTotalTime);
			}
		} else {
			if (_state == State.In)
				point = 0;
			else
				point = _points;
		}
		batch.draw(_trScore, initPos.x + 126, initPos.y + 97);
		batch.draw(_trHighScore, initPos.x + 90, initPos.y + 135);
		
		_fntScore.draw(batch, "" + point, initPos.x + 126 + 100, initPos.y + 90);
		_fntScore.draw(batch, "" + _highScore, initPos.x + 90 + 180, initPos.y + 129);
		batch.draw(_trLine, initPos.x + 93, initPos.y + 174);
		batch.draw(_trReward, initPos.x + 158, initPos.y + 197);

		if (_state == State.DrawStar) {
			animTime += Gdx.graphics.getDeltaTime();
			// The stars get 1.2 seconds. The rate prompt appears only past level 2, when
			// "dontshowagain" is unset, and at least 86,400,000 ms (one day) after
			// date_firstlaunch.
			if (animTime >= 1.2f) {
				animTime = 0;
				if (_lvInfo.level > 2 && !prefs.getBoolean("dontshowagain") && 
						System.currentTimeMillis() >= prefs.getLong("date_firstlaunch", 0) + 1 * 24 * 3600 * 1000) {
					_state = State.Rate;

					rateDlg = new RateDlg(_game, new IActivityRequestHandler.IConfirmHandler() {
						
						@Override
						public void yes() {
							_state = State.ShowScores;
							rateDlg = null;
							_game.gotoApp();
						}
						
						@Override
						public void no() {
							// Declining stores the current time, which delays the next prompt by
							// another day.
							prefs.putLong("date_firstlaunch", System.currentTimeMillis());
							prefs.flush();
							_state = State.ShowScores;
							rateDlg = null;
						}
					});				
				} else			
					_state = State.ShowScores;
			}
		}
		if (_state == State.ShowScores) {
			// The null check makes the coins spawn only once. The row's start x centres 1, 2 or 3
			// coins placed 97 apart.
			if (fsCoin1 == null && _numberStar >= 1) {				
				
				int x;
				if (_numberStar == 1) x = initPos.x + 192;
				else if (_numberStar == 2) x = initPos.x + 144;
				else x = initPos.x + 98;
				
				fsCoin1 = new FloatingScore(_game, _trCoin, x + 0 + 24, initPos.y + 235 + 24, FloatingScore.AnimType.ZoomStar, null);
				_lstFloating.add(fsCoin1);
				if (_numberStar >= 2) {
					fsCoin2 = new FloatingScore(_game, _trCoin, x + 97 + 24, initPos.y + 235 + 24, FloatingScore.AnimType.ZoomStar, null);
					fsCoin2.setWaitTime(-0.4f);
					_lstFloating.add(fsCoin2);
				}
				if (_numberStar >= 3) {
					fsCoin3 = new FloatingScore(_game, _trCoin, x + 194 + 24, initPos.y + 235 + 24, FloatingScore.AnimType.ZoomStar, null);
					fsCoin3.setWaitTime(-0.8f);
					_lstFloating.add(fsCoin3);
				}
			}
		}
		
		_btnNext.render();
		_btnRetry.render();
		_btnClose.render();
		_btnShare.render();
		// After a removal, both the index and the count are decreased so that the element which
		// shifted into slot i is not skipped.
		int numScores = _lstFloating.size();
		for (int i = 0; i < numScores; i++) {
			if (_lstFloating.get(i).isFinished()) {
				_lstFloating.remove(i);
				numScores--;
				i--;
			} else
				_lstFloating.get(i).draw();
		}
		
		if (isGapAnim) {
			gapAnimTime += Gdx.graphics.getDeltaTime();
			// The snap lasts 0.3 seconds; on completion the offset is set to its exact target
			// rather than to the last eased value.
			if (gapAnimTime > 0.3) {
				isGapAnim = false;
				nGapX = nCacheGapX + nGapLength;
			} else {
				nGapX = Animation.easeOutQuad(gapAnimTime, nCacheGapX, nGapLength, 0.3);					
			}
		}

		// Leaving waits for the pressed button's own animation to finish, and animTime is reset so
		// the slide-out starts from 0.
		if (_clickButton != null && _clickButton.isAnimFinish() && _state != State.Out) {
			animTime = 0;
			_state = State.Out;
		}

		// The rate dialog is drawn last so that it covers everything else.
		if (_state == State.Rate) {
			if (rateDlg != null) {
				rateDlg.render();
			}
		}
	}

	/**
	 * Called only during the In and Out slides, so the buttons and the floating stars, coins and
	 * badge move with the dialog. The coin x repeats the centring rule from ShowScores.
	 */
	private void updatePosition() {
		_btnClose.setPosition(initPos.x + 397, initPos.y + 4);
		_btnRetry.setPosition(initPos.x + 54, initPos.y + 307);
		_btnNext.setPosition(initPos.x + 289, initPos.y + 309);
		_btnShare.setPosition(-960, -960);
		
		if (fsScore1 != null)
			fsScore1.setPosition(initPos.x + 160 + 0, initPos.y + 100);
		if (fsScore2 != null)
			fsScore2.setPosition(initPos.x + 160 + 90, initPos.y + 100);
		if (fsScore3 != null)
			fsScore3.setPosition(initPos.x + 160 + 180, initPos.y + 100);
		
		int x;
		if (_numberStar == 1) x = initPos.x + 192;
		else if (_numberStar == 2) x = initPos.x + 144;
		else x = initPos.x + 98;
		
		if (fsCoin1 != null)
			fsCoin1.setPosition(x + 0 + 24, initPos.y + 235 + 23);
		if (fsCoin2 != null)
			fsCoin2.setPosition(x + 97 + 24, initPos.y + 235 + 23);
		if (fsCoin3 != null)
			fsCoin3.setPosition(x + 194 + 24, initPos.y + 235 + 23);

		if (fsHighScore != null)
			fsHighScore.setPosition(initPos.x + 360 + 51, initPos.y + 70 + 51);
	}

	public void touchDown(int x, int y) {
		// A drag lasts from a press in the strip to its release; any other press starts none.
		_isClicking = false;
		// While the rate prompt is open, every press goes to it. Otherwise a button can be chosen
		// only once, until the Out state acts on it.
		if (_state == State.Rate) {
			rateDlg.touchDown(x, y);
		} else				
		if (_clickButton == null) {
			if (_btnNext.isClicked(x, y))
				_clickButton = _btnNext;
			else if (_btnRetry.isClicked(x, y))
				_clickButton = _btnRetry;
			else if (_btnClose.isClicked(x, y))
				_clickButton = _btnClose;
			else if (_btnShare.isClicked(x, y)) {
				// Share does not set _clickButton, so the dialog stays open after posting.
				_game.postOnFacebook(_totalScore, 1, _lvInfo.level, _numberStar);
				if (_playSoundEffect)
					_sfClick.play();
			} else if ( _stateGame._isFacebookLogin) {			
				// A press inside this band starts a drag and saves the strip's current offset as
				// the base.
				if (x >= 0 && x <= 640 && y >= 747 && y <= 945) {
					_isClicking = true;
					nDownX = x;
					nCacheGapX = nGapX;
				}
			}
			if (_clickButton != null && _playSoundEffect)
				_sfClick.play();
		}
	}

	public void touchDragged(int x, int y) {
		if (_isClicking && _stateGame._isFacebookLogin) {
			// The strip follows the finger; for example, a drag from x = 300 to x = 250 moves it
			// 50 to the left of where it started.
			nGapX = nCacheGapX + x - nDownX;
		}
	};

	public void touchUp(int x, int y) {
		if (_isClicking && _stateGame._isFacebookLogin) {			

			// On release the strip snaps back. A drag right past 0 animates back to 0. If the
			// right end leaves less than three slots (3*147 = 441) filled, it aligns the last
			// three. For example, with 5 users the target is -(5-3)*147 = -294; with three or fewer
			// it is 0, the resting offset.
			if (nGapX > 0) {
				nCacheGapX = nGapX;
				nGapLength = - nGapX;
				gapAnimTime = 0;
				isGapAnim = true;
			} else if (nGapX + (lstScore.size() * GAP_USER_WIDTH) < 147 * 3) {
				
				nCacheGapX = nGapX;
				nGapLength  = Math.min(0, - ((lstScore.size() - 3) * GAP_USER_WIDTH)) - nCacheGapX;
				gapAnimTime = 0;
				isGapAnim = true;
			}
		}
	};

	@Override
	public void onGetTopNRankersFromFacebookSuccess(List<String> lstFacebookId, List<Integer> scores) {
		lstScore.clear();
		lstFullName.clear();
		lstTexture.clear();
		
		String userName = prefs.getString("UserName");
		// An empty ranking still shows the player, with the stored best score.
		if (lstFacebookId.size() == 0) {
			lstFacebookId.add(userName);
			scores.add(_highScore);
		}

		// Ids are split on "," and names on "##" into parallel arrays, both with the player first.
		// The -1 limit keeps empty trailing entries, so the indexes stay aligned.
		String [] lstUserId = (userName + "," + prefs.getString("ListFriend")).split(",", -1);
		String [] tempListFullName = (prefs.getString("FullName") + "##" + prefs.getString("ListFullName")).split("##", -1);
		
		for (int i = 0; i < lstFacebookId.size(); i++) {
			// If the player's id is not in the result, nCurrentUserIndex keeps its previous value.
			if (lstFacebookId.get(i).equals(userName))
				nCurrentUserIndex = i;
			
			boolean named = false;
			for (int j = 0; j < lstUserId.length; j++) {
				if (lstUserId[j].equals(lstFacebookId.get(i))) {
					lstFullName.add(tempListFullName[j]);
					named = true;
					break;
				}
			}
			// An id missing from the local list gets an empty name, keeping names in step.
			if (!named)
				lstFullName.add("");
			
			lstTexture.add(new WebTexture(lstFacebookId.get(i), _trUserDefault));
		}
		// The score list is replaced by the callback's own list, which lines up by index with the
		// names and textures built above.
		lstScore = scores;
	}

	@Override
	public void onGetLastLevelOfFriendsSuccess(List<String> lstFacebookId, List<Integer> lstLevel) {
	}

	@Override
	public void onSaveUserScoreSuccess() {
		// A logged-in player gets friends' scores for this level, with this object as the
		// listener, and the strip is reset to offset 0. Otherwise a single "Guest" entry shows the
		// stored best score.
		if (_stateGame._isFacebookLogin) {
			nCurrentUserIndex = -1;
			_game.getFriendBestScore(_lvInfo.level, this);
			nDownX = 0;
			nGapX = 0;
		} else {
			lstFullName.add("Guest");
			lstScore.add(prefs.getInteger("Score" + _lvInfo.level, 0));
			nCurrentUserIndex = 0;
			lstTexture.add(new WebTexture("", _trUserDefault));
		}
		
	}
}
