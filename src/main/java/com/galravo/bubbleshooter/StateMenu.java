/*
 * Main menu screen. Its state stays in Loading while update polls the shared asset manager each
 * frame. When loading finishes, assignResources runs once: it fetches sounds, the font and atlas
 * regions, builds the sprites, applies the saved music and effect settings and registers this
 * object for input, and the state becomes Active. touchDown toggles music and effects at once, but
 * for the other buttons it only records _clickButton. render then runs that button's action after
 * its press animation ends. As the social-service listener, it merges server scores into the saved
 * preferences after Facebook sign-in and submits local scores that beat the server's.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class StateMenu extends com.galravo.bubbleshooter.State
		implements IActivityRequestHandler.App42SocialServiceListener {

	// //////////////////////////////////////////
	// / CONST & DEFINE
	// //////////////////////////////////////////

	public enum State {
		Loading, TransitionIn, Active, RateGame, Help
	}

	// //////////////////////////////////////////
	// / MEMBERS
	// //////////////////////////////////////////

	private List<FloatingScore> lstFloating = new ArrayList<FloatingScore>();

	private TextureRegion _imgBackground;

	private TextureRegion _trTitle;
	private TextureRegion _trEgg;
	private BitmapFont _fntMission;

	private boolean _playSoundEffect;

	private Sound _selectSFX;
	private Sound _sfCoin;
	private Music _song;

	private Button _btnPlay;

	private Button _btnAchievement;

	private Button _btnLeaderboard;

	private Button _btnShare;

	/**
	 * Button whose action waits for its press animation to finish; while it is non-null, touchDown
	 * ignores further presses, so one press yields one action.
	 */
	private Button _clickButton;

	private TextureRegion iconMusic;
	private TextureRegion iconSound;
	private TextureRegion iconMusicMute;
	private TextureRegion iconSoundMute;

	private Button _btnMusic;
	private Button _btnEffect;

	private State _state;

	private TextureAtlas _atIcon;
	private TextureAtlas _atAll;
	private TextureAtlas _atCharacter;
	private TextureAtlas _atBreak;
	private ImageSprite _isDragon;
	private ImageSprite _isEggBg;
	private ImageSprite _isDragon1;
	private ImageSprite _isDragon2;
	private ImageSprite _isMonster;
	private ImageSprite _isMonsterBg;

	/**
	 * Set only in assignResources, so it is null until the first load completes, which is why
	 * resume checks it.
	 */
	private Preferences prefs;

	private Vector3 _mousePos;
	
	private Button _btnFacebook;
	
	private boolean isFacebookLogin;

	// //////////////////////////////////////////
	// / COMMON FUNCTIONS
	// //////////////////////////////////////////

	public StateMenu(PikachuApp pikaApp) {
		super(pikaApp);

		// Stays Loading until update sees the asset manager finish, so resources are assigned
		// after every queued asset exists.
		_state = State.Loading;

		_btnPlay = new Button(_parent, 215, 464, 0);
		_btnPlay.autoZoom();

		_btnAchievement = new Button(_parent, 547, 9, 0);

		_btnLeaderboard = new Button(_parent, 439, 9, 0);

		_btnShare = new Button(_parent, 330, 9, 0);

		_clickButton = null;

		_btnMusic = new Button(_parent, 128, 9, 0);
		_btnEffect = new Button(_parent, 17, 9, 0);
		// Starts at the logged-out position; assignResources moves it to 163,380 with the
		// disconnect image when already signed in.
		_btnFacebook = new Button(_parent, 151, 354, 0);

		_mousePos = new Vector3();
	}

	@Override
	public void load() {
		// AssetManager.get throws for assets that are not yet loaded, so this needs the
		// background, title and the four atlases already finished in the shared manager.
		AssetManager assetManager = _parent.getAssetManager();

		_imgBackground = loadTexture(assetManager, "backgrounds/home_bg.jpg");
		_imgBackground.setRegion(0, 0, 512, 768); // Cat anh cho quay dung
		_imgBackground.flip(false, true); // Quay dung lai anh
		_trMainBg = _imgBackground;

		_trTitle = loadTexture(assetManager, "backgrounds/title.png");

		_atIcon = assetManager.get("icon.pak", TextureAtlas.class);
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atBreak = assetManager.get("break.pak", TextureAtlas.class);
		_atCharacter = assetManager.get("character.pak", TextureAtlas.class);
	}

	@Override
	public void unload() {
		// Only references are dropped; the sounds, music and regions stay owned by the asset
		// manager.
		_selectSFX = null;
		_song = null;

		iconMusic = null;
		iconMusicMute = null;
		iconSound = null;
		iconSoundMute = null;

		_btnEffect.setBackground(null);
		_btnMusic.setBackground(null);

		_btnPlay.setBackground(null);
		_btnAchievement.setBackground(null);
	}

	@Override
	public void assignResources() {
		// Clears any press left pending, so a button pressed before the menu was left cannot fire
		// when it is shown again.
		_clickButton = null;

		AssetManager assetManager = _parent.getAssetManager();

		_selectSFX = assetManager.get("sounds/click.ogg", Sound.class);
		_sfCoin = assetManager.get("sounds/coin.ogg", Sound.class);
		_song = assetManager.get("sounds/menu_background.ogg", Music.class);

		// This store holds every key used here: Music, Effect, IsSyn, PlusCoin, Coin and the
		// per-level ActiveN, ScoreN and StarN.
		prefs = Gdx.app.getPreferences("Settings");

		_fntMission = assetManager
				.get("fonts/mission.fnt", BitmapFont.class);

		_trEgg = _atAll.findRegion("egg_home");

		isFacebookLogin = _parent.isFacebookLogin();
		
		// The connect and disconnect images each have their own position; render and
		// onLinkUserFacebookAccountSuccess swap the same two pairs.
		if (isFacebookLogin) {
			_btnFacebook.setBackground(_atAll.findRegion("fdisconnect"));
			_btnFacebook.setPosition(163, 380);
		} else {
			_btnFacebook.setBackground(_atAll.findRegion("fconnect"));
			_btnFacebook.setPosition(151, 354);
		}
		
		_isDragon = new ImageSprite(_parent, _atCharacter, "dragon_home", 463,
				388, 0.3f);

		_isDragon1 = new ImageSprite(_parent, _atIcon, "dragon2", 271, 124,
				0.2f);
		_isDragon1.setSize(78, 78);

		_isDragon2 = new ImageSprite(_parent, _atIcon, "dragon1", 369, 127,
				0.2f);
		_isDragon2.setSize(78, 78);

		_isMonster = new ImageSprite(_parent, _atIcon, "monster1", 127, 790,
				0.5f);
		_isMonster.setSize(72, 72);

		_isMonsterBg = new ImageSprite(_parent, _atBreak, "monsterbg", 112,
				775, 0.3f);
		_isMonsterBg.setSize(102, 102);

		_isEggBg = new ImageSprite(_parent, _atBreak, "egg_home", 57, 520, 0.1f);
		_isEggBg.setSize(102, 102);

		iconMusic = _atAll.findRegion("home-music");
		iconSound = _atAll.findRegion("home-sound");
		iconMusicMute = _atAll.findRegion("home-music-mute");
		iconSoundMute = _atAll.findRegion("home-sound-mute");

		_btnPlay.setBackground(_atAll.findRegion("btn_play2"));

		_btnAchievement.setBackground(_atAll.findRegion("btn_achieve"));

		_btnShare.setBackground(_atAll.findRegion("btn_share"));

		_btnLeaderboard.setBackground(_atAll.findRegion("btn_leaderboard"));

		// Music defaults to on; the song starts only if it is not already playing, so coming back
		// to the menu does not restart it.
		if (prefs.getBoolean("Music", true)) {
			_btnMusic.setBackground(iconMusic);

			if (!_song.isPlaying()) {
				_song.setLooping(true);
				_song.play();
			}

		} else {
			_btnMusic.setBackground(iconMusicMute);

			if (_song.isPlaying()) {
				_song.stop();
			}
		}

		_playSoundEffect = prefs.getBoolean("Effect", true);
		if (_playSoundEffect) {
			_btnEffect.setBackground(iconSound);
		} else {
			_btnEffect.setBackground(iconSoundMute);
		}

		// One-time sync: the flag is stored as soon as the request is sent, before
		// onSynScoreServerToLocalSuccess gets the server scores.
		if (isFacebookLogin && !prefs.getBoolean("IsSyn", false)) {
			_parent.synScoreServerToLocal(this);
			prefs.putBoolean("IsSyn", true);
			prefs.flush();
		}
		
		// Makes touchDown and keyDown receive events; it must be redone on each assign because
		// other states take the input processor.
		Gdx.input.setInputProcessor(this);

		_parent.showAdv();
	}

	@Override
	public void update(double deltaT) {
		if (_state == State.Loading) {
			AssetManager assetManager = _parent.getAssetManager();
			// True only when nothing queued is left to load, including assets queued by other
			// states.
			boolean isFinishLoad = assetManager.update();

			if (isFinishLoad) {
				// Runs once per Loading phase, because the state leaves Loading on the same frame.
				assignResources();

				_parent.showSmartWall();

				_state = State.Active;
			}
		} else {
			removeEndedFloatingScores();
		}
	}

	@Override
	public void renderBg1() {
		if (_state != State.Loading) {
			_isMonsterBg.render();
			_isMonster.render();
		}
	}

	@Override
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();

		Gdx.gl.glClearColor(0, 0, 0, 1);
		batch.disableBlending();

		// Nothing is drawn while assets are still loading.
		if (_state == State.Loading) {
		} else {
			batch.enableBlending();

			batch.draw(_trTitle, 32, 53);

			batch.draw(_trEgg, 44, 525);

			_isEggBg.render();

			_btnPlay.render();
			_btnShare.render();
			_btnLeaderboard.render();
			_btnAchievement.render();
			_btnFacebook.render();
			_btnEffect.render();
			_btnMusic.render();

			_isDragon.render();
			_isDragon1.render();
			_isDragon2.render();
			_isDragon.render();

			int numScores = lstFloating.size();
			for (int i = 0; i < numScores; i++) {
				lstFloating.get(i).draw();
			}

			// Run the clicked button's action once its press animation is done
			if (_clickButton != null && _clickButton.isAnimFinish()) {
				if (_clickButton == _btnPlay) {
					_parent.changeState("StateLevel");
				} else if (_clickButton == _btnAchievement) {
					_parent.showAchivementBoard();
				} else if (_clickButton == _btnShare) {
					_parent.postOnFacebookHome();
				} else if (_clickButton == _btnLeaderboard) {
					_parent.showLeaderboard();
				} else if (_clickButton == _btnFacebook) {
					// Sign-in is asynchronous, and the button is updated in
					// onLinkUserFacebookAccountSuccess; sign-out resets the flag and the button
					// here at once.
					if (!isFacebookLogin) {
						_parent.onFacebookLogin(this);
					} else {
						_parent.onFacebookLogout();
						isFacebookLogin = false;
						_btnFacebook
								.setBackground(_atAll.findRegion("fconnect"));
						_btnFacebook.setPosition(151, 354);
					}
				}

				// Cleared so the action runs once and touchDown accepts presses again.
				_clickButton = null;
			}
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Only the left button counts; any other press is passed on unhandled.
		if (button != Buttons.LEFT) {
			return false;
		}

		_mousePos.x = screenX;
		_mousePos.y = screenY;

		// The parent's unproject turns screen coordinates into world coordinates in place, in the
		// same space as the button positions.
		_parent.unproject(_mousePos);

		// The chain is checked in order and the first button hit wins; the music and effect
		// toggles act at once and never set _clickButton.
		if (_clickButton == null) {
			if (_btnMusic.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				// The toggle follows whether the song is playing, not the saved flag, and then
				// writes the new value back.
				if (_song.isPlaying()) {
					prefs.putBoolean("Music", false);
					prefs.flush();

					_btnMusic.setBackground(iconMusicMute);

					_song.stop();
				} else {
					prefs.putBoolean("Music", true);
					prefs.flush();

					_btnMusic.setBackground(iconMusic);

					_song.setLooping(true);
					_song.play();
				}
			} else if (_btnEffect.isClicked((int) _mousePos.x,
					(int) _mousePos.y)) {
				_playSoundEffect = !_playSoundEffect;
				prefs.putBoolean("Effect", _playSoundEffect);
				prefs.flush();

				if (_playSoundEffect) {
					_btnEffect.setBackground(iconSound);
				} else {
					_btnEffect.setBackground(iconSoundMute);
				}
			} else if (_btnPlay.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				_clickButton = _btnPlay;
			} else if (_btnAchievement.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				_clickButton = _btnAchievement;
			} else if (_btnShare
					.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				_clickButton = _btnShare;
			} else if (_btnLeaderboard.isClicked((int) _mousePos.x,
					(int) _mousePos.y)) {
				_clickButton = _btnLeaderboard;
			} else if (_btnFacebook.isClicked((int) _mousePos.x,
					(int) _mousePos.y)) {
				_clickButton = _btnFacebook;
			}

			// The click sound plays only when an action button was picked, not for the two
			// toggles.
			if (_clickButton != null && _playSoundEffect) {
				_selectSFX.play();
			}
		}

		// Always false, so the event stays unconsumed even when a button was hit.
		return false;
	}

	private void showRateDialog() {
		_parent.showRateDialog();
	}

	@Override
	public boolean keyDown(int keycode) {
		// The Back key opens the rate dialog instead of leaving the menu.
		if (keycode == Keys.BACK) {
			showRateDialog();
		}

		return false;
	}

	@Override
	public void resume() {
		// Back to Loading, so the next update polls the asset manager again and runs
		// assignResources once it is done.
		_state = State.Loading;
		if (prefs != null) {
			if (prefs.getBoolean("Music", true) && _song != null
					&& !_song.isPlaying()) {
				_song.setLooping(true);
				_song.play();
			}
		}
	}

	@Override
	public void pauseEvent() {

	}

	@Override
	public void onLinkUserFacebookAccountSuccess() {
		// Reads the login state back from the parent rather than assuming success.
		isFacebookLogin = _parent.isFacebookLogin();
		_btnFacebook.setBackground(_atAll.findRegion("fdisconnect"));
		_btnFacebook.setPosition(163, 380);
		prefs.putBoolean("IsSyn", true);
		prefs.flush();
		_parent.synScoreServerToLocal(this);
	}

	@Override
	public void onSynScoreServerToLocalSuccess(ArrayList<Integer> lstScore) {
		// The 40-coin bonus is given once, guarded by the PlusCoin flag.
		if (isFacebookLogin && !prefs.getBoolean("PlusCoin", false)) {
			prefs.putInteger("Coin", prefs.getInteger("Coin", 0) + 40);
			prefs.putBoolean("PlusCoin", true);
			prefs.flush();

			if (_playSoundEffect) {
				_sfCoin.play();
			}
		}

		// Keep the higher of the local and server scores; local scores that
		// beat the server's are submitted again
		ArrayList<Integer> lstNotSubmit = new ArrayList<Integer>();
		// The index i-1 of lstScore holds level i's server score. Example: server [500, 0, 300],
		// level 1 active with local 700, level 2 active, level 3 inactive. Level 1: 700 > 500, so
		// level 1 is resubmitted and maxLevel becomes 2. Level 2: no server score but active, so
		// it is resubmitted. Level 3: 300 is stored and maxLevel becomes 4.
		int maxLevel = 1;
		for (int i = 1; i <= StateLevel.MAX_LEVEL; i++) {
			if (lstScore.size() >= i && lstScore.get(i - 1) > 0) {
				if (prefs.getBoolean("Active" + i, false)) {
					if (prefs.getInteger("Score" + i, 0) > lstScore.get(i - 1)) {
						lstNotSubmit.add(i);
					} else {
						prefs.putInteger("Score" + i, lstScore.get(i - 1));
					}
				} else {
					prefs.putInteger("Score" + i, lstScore.get(i - 1));
				}
				// One past the last level with a server score, so the next level is unlocked too;
				// it can reach MAX_LEVEL + 1.
				maxLevel = i + 1;
			} else {
				if (prefs.getBoolean("Active" + i, false)) {
					lstNotSubmit.add(i);
				}
			}
		}

		// Unlocks levels 1 through maxLevel; level 1 is always unlocked, even with no server
		// scores.
		for (int i = 1; i <= maxLevel; i++) {
			prefs.putBoolean("Active" + i, true);
		}
		prefs.flush();

		// Each pick sends the stored local score and star count for that level.
		for (int i = 0; i < lstNotSubmit.size(); i++) {
			_parent.submitScore(
					prefs.getInteger("Score" + String.valueOf(lstNotSubmit.get(i)), 0),
					lstNotSubmit.get(i), false, prefs.getInteger("Star"
							+ String.valueOf(lstNotSubmit.get(i)), 0), null);
		}
	}

	@Override
	public void pause() {
		// Music.stop rewinds the track, so resume starts it from the beginning.
		if (_song != null && _song.isPlaying()) {
			_song.stop();
		}
	}

	private void removeEndedFloatingScores() {
		int numScores = lstFloating.size();

		// Walks backwards so that removing index i does not shift entries not yet checked.
		for (int i = numScores - 1; i >= 0; i--) {
			FloatingScore curScore = lstFloating.get(i);

			if (curScore.isFinished()) {
				lstFloating.remove(i);
			}
		}
	}
}
