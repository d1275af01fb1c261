/*
 * Splash and asset-loading screen. The constructor loads the logo atlas with blocking
 * finishLoading, so the splash art is ready for the first frame. load only queues every game
 * atlas, sound, texture and font on the shared asset manager. update advances a two-second timer,
 * drawn as a progress bar, while polling the manager. After loading ends it switches to StateMenu
 * once two seconds in total have passed, and unload releases the logo atlas.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class StateSplash extends com.galravo.bubbleshooter.State {

	// //////////////////////////////////////////
	// / CONST & DEFINE
	// //////////////////////////////////////////

	private enum State {
		Loading, Active
	}

	// //////////////////////////////////////////
	// / MEMBERS
	// //////////////////////////////////////////

	private TextureRegion _imgBackground;
	/**
	 * Centres the splash on a 640-wide layout with integer division, e.g. a region 500 wide gives
	 * x = 70.
	 */
	private Vector2 _loadingImagePos;

	/**
	 * Seconds elapsed, clamped to _animTotalTime while loading so the bar never overflows; it only
	 * drives the bar and the delay before the menu.
	 */
	private double _animTime;
	private double _animTotalTime;
	private TextureRegion _loadingBg;
	private TextureRegion _loadingActive;
	private State _state;

	// //////////////////////////////////////////
	// / COMMON FUNCTIONS
	// //////////////////////////////////////////

	public StateSplash(PikachuApp mainApp) {
		super(mainApp);

		AssetManager assetManager = _parent.getAssetManager();

		// Atlases here and in load are flipped vertically, like the fonts below.
		TextureAtlasLoader.TextureAtlasParameter atPara = new TextureAtlasLoader.TextureAtlasParameter();
		atPara.flip = true;

		assetManager.load("logo.pak", TextureAtlas.class, atPara);
		// Blocks until the logo atlas is ready, because render draws its regions on the very first
		// frame.
		assetManager.finishLoading();

		TextureAtlas atLogo = assetManager.get("logo.pak", TextureAtlas.class);

		_imgBackground = atLogo.findRegion("splash");
		_loadingBg = atLogo.findRegion("loading_bg");
		_loadingActive = atLogo.findRegion("loading_fg");
		_loadingImagePos = new Vector2((640 - _imgBackground.getRegionWidth()) / 2,
				200);

		_animTime = 0;
		_animTotalTime = 2;

		_state = State.Loading;
	}
	
	@Override
	public void load() {
		AssetManager assetManager = _parent.getAssetManager();

		TextureAtlasLoader.TextureAtlasParameter atPara = new TextureAtlasLoader.TextureAtlasParameter();
		atPara.flip = true;
		// StateMenu reads icon.pak, all.pak, break.pak and character.pak with AssetManager.get, so
		// they must stay queued here.
		assetManager.load("icon.pak", TextureAtlas.class, atPara);
		assetManager.load("all.pak", TextureAtlas.class, atPara);
		assetManager.load("sprite.pak", TextureAtlas.class, atPara);
		assetManager.load("break.pak", TextureAtlas.class, atPara);
		assetManager.load("character.pak", TextureAtlas.class, atPara);
		assetManager.load("fairy.pak", TextureAtlas.class, atPara);
		assetManager.load("eggwin.pak", TextureAtlas.class, atPara);
		assetManager.load("firework.pak", TextureAtlas.class, atPara);
		assetManager.load("dragondancebg.pak", TextureAtlas.class, atPara);
		assetManager.load("dragondance.pak", TextureAtlas.class, atPara);
		assetManager.load("dragonfail.pak", TextureAtlas.class, atPara);
		assetManager.load("dragonfailbg.pak", TextureAtlas.class, atPara);
		assetManager.load("map.pak", TextureAtlas.class, atPara);
		assetManager.load("dragonwinblue.pak", TextureAtlas.class, atPara);
		assetManager.load("dragonwingreen.pak", TextureAtlas.class, atPara);

		assetManager.load("sounds/background.ogg", Music.class);
		assetManager.load("sounds/menu_background.ogg", Music.class);

		assetManager.load("sounds/pop.ogg", Sound.class);
		assetManager.load("sounds/shoot.ogg", Sound.class);
		assetManager.load("sounds/win.ogg", Sound.class);
		assetManager.load("sounds/game_over.ogg", Sound.class);
		assetManager.load("sounds/stretch.ogg", Sound.class);

		assetManager.load("sounds/click.ogg", Sound.class);
		assetManager.load("sounds/thunder.ogg", Sound.class);
		assetManager.load("sounds/explosion.ogg", Sound.class);
		assetManager.load("sounds/complete.ogg", Sound.class);
		assetManager.load("sounds/coin.ogg", Sound.class);
		assetManager.load("sounds/let_go.ogg", Sound.class);

		assetManager.load("sounds/break.ogg", Sound.class);
		assetManager.load("sounds/fail.ogg", Sound.class);
		assetManager.load("sounds/monster_fail.ogg", Sound.class);
		assetManager.load("sounds/target_achieved.ogg", Sound.class);

		TextureLoader.TextureParameter ttLoader = new TextureLoader.TextureParameter();
		// Linear filtering smooths these textures when drawn scaled.
		ttLoader.minFilter = Texture.TextureFilter.Linear;
		ttLoader.magFilter = Texture.TextureFilter.Linear;
		assetManager.load("backgrounds/home_bg.jpg", Texture.class, ttLoader);
		
		// Queues level_bg_1.jpg through level_bg_5.jpg.
		for (int i = 1; i <= 5; i++) {
			assetManager.load("backgrounds/level_bg_" + i + ".jpg", Texture.class, ttLoader);
		}

		assetManager.load("backgrounds/title.png", Texture.class, ttLoader);
		assetManager.load("backgrounds/high_score_bg.png", Texture.class,
				ttLoader);
		assetManager.load("backgrounds/play_bg.jpg", Texture.class, ttLoader);
		assetManager.load("backgrounds/play_bg_snow.jpg", Texture.class, ttLoader);
		assetManager.load("backgrounds/play_bg_night.jpg", Texture.class, ttLoader);
		assetManager
				.load("backgrounds/dialog_bg.jpg", Texture.class, ttLoader);

		BitmapFontLoader.BitmapFontParameter fontParameters = new BitmapFontLoader.BitmapFontParameter();
		fontParameters.flip = true;

		fontParameters.minFilter = Texture.TextureFilter.Linear;
		fontParameters.maxFilter = Texture.TextureFilter.Linear;

		assetManager.load("fonts/score.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score1.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score2.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score3.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score4.fnt", BitmapFont.class, fontParameters);

		assetManager.load("fonts/Type.fnt", BitmapFont.class, fontParameters);
		assetManager
				.load("fonts/mission.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/level.fnt", BitmapFont.class, fontParameters);

		assetManager.load("fonts/face2.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/face3.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/fpos.fnt", BitmapFont.class, fontParameters);
	}

	@Override
	public void unload() {
		_imgBackground = null;
		_loadingBg = null;
		_loadingActive = null;

		// Releases the logo atlas after its regions are cleared; the splash cannot render after
		// this.
		_parent.getAssetManager().unload("logo.pak");
	}

	@Override
	public void assignResources() {
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void update(double deltaT) {
		if (_state == State.Loading) {
			_animTime += deltaT;

			// The clamp fills the bar once two seconds pass even if loading continues.
			if (_animTime >= _animTotalTime) {
				_animTime = _animTotalTime;
			}

			AssetManager assetManager = _parent.getAssetManager();
			// Non-blocking: each call loads a slice and returns true when the queue is empty.
			boolean isFinishLoad = assetManager.update();

			if (isFinishLoad) {
				assignResources();

				_state = State.Active;
			}
		} else if (_state == State.Active) {
			_animTime += deltaT;

			// If loading took under two seconds, the timer keeps running to two; if it took
			// longer, _animTime is already clamped to 2 and the switch happens on the first Active
			// frame.
			if (_animTime >= _animTotalTime) {
				_parent.changeState("StateMenu");
			}
		}
	}

	@Override
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		Gdx.gl.glClearColor(1, 1, 1, 1);

		// The bar shows elapsed time, not the asset manager's progress.
		if (_state == State.Loading) {
			batch.draw(_imgBackground, _loadingImagePos.x, _loadingImagePos.y);

			// Progress bar width follows the elapsed splash time
			double rate_w = _animTime / _animTotalTime;
			batch.draw(_loadingBg, 125, 600, 390, 26);

			// Cropped from the region's own place on the atlas page. It is loaded flipped, so its
			// region y is its bottom edge and a negative height keeps the flip.
			_loadingActive.setRegion(_loadingActive.getRegionX(), _loadingActive.getRegionY(), (int) (rate_w * 390), -26);
			// At 1 of 2 seconds rate_w is 0.5, so 195 of the 390 pixels are filled.
			batch.draw(_loadingActive, 125, 600, (int) (rate_w * 390), 26);
		} else {
			batch.draw(_imgBackground, _loadingImagePos.x, _loadingImagePos.y);
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// The splash handles no input; all events pass through unconsumed.
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public void resume() {
		// Returns to Loading so update polls the manager again and assignResources reregisters
		// input.
		_state = State.Loading;
	}

}
