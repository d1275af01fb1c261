/*
 * Runs the whole game as a libGDX ApplicationListener that owns one AssetManager, one SpriteBatch
 * and a y-down camera over a 640x960 virtual screen. Screens are named State objects built in
 * create; changeState only records the target, and the end of render swaps it in and unloads the
 * previous one a frame later. resize fits the virtual screen into the window, and render and
 * unproject use that viewport. The remaining public methods pass platform services such as ads,
 * scores, achievements and Facebook straight to the IActivityRequestHandler given to the
 * constructor.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;

public class PikachuApp implements ApplicationListener {
	public static final int VIRTUAL_WIDTH = 640;
	public static final int VIRTUAL_HEIGHT = 960;
	/**
	 * Close to 640/960 (0.667); a 640x960 window therefore falls into the "narrower" branch of
	 * resize with scale 1 and no crop.
	 */
	private static final float ASPECT_RATIO = 0.67F;
	
	public enum Platform{
		Desktop,
		Android,
		Web
	}
	public static Platform platform = Platform.Desktop;
	public static String PRE_EMAIL = "pikachu_";
	public static int MAX_DAY = 1;
	public static int LAUNCH_COUNT = 3;
	/**
	 * All four screens are created once in create and kept for the app's lifetime; switching only
	 * loads and unloads their assets.
	 */
	private HashMap<String, State> _states = null;
	private State _currentState = null;// Current (active) state
	private State _nextState = null;// Next state to switch to
	private State _oldState = null;
	private AssetManager _assetManager = null;
	private SpriteBatch _batch = null;
	private OrthographicCamera _camera = null;
	private Rectangle _viewport = null;
	private TextureRegion _imgMouse = null;
	private Vector3 _mousePos = null; // Reused temp vector

	private IActivityRequestHandler myRequestHandler;
	public PikachuApp(IActivityRequestHandler handler){
		myRequestHandler = handler;
	}
	
	@Override
	public void create() {
		_mousePos = new Vector3();
		_assetManager = new AssetManager();
		_states = new HashMap<String, State>();
		// The hand cursor is loaded synchronously and flipped for the y-down camera; it is loaded
		// only off Android, matching the check in render.
		Animation.init();
		if (PikachuApp.platform != PikachuApp.Platform.Android){
			_assetManager.load("handCursor.png", Texture.class);
			_assetManager.finishLoading();
			_imgMouse = new TextureRegion(
					_assetManager.get("handCursor.png", Texture.class));
			_imgMouse.flip(false, true);
		}
		
		_batch = new SpriteBatch();
		_camera = new OrthographicCamera(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		// y grows downward in the virtual screen, which is why textures across the game are
		// flipped vertically.
		_camera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		Gdx.input.setCursorCatched(true); // Hide system cursor

		_states.put("StateSplash", new StateSplash(this));
		_states.put("StateLevel",  new StateLevel(this));
		_states.put("StateGame",   new StateGame(this));
		_states.put("StateMenu",   new StateMenu(this));
		
		// Only queued; StateSplash becomes current at the end of the first render call.
		changeState("StateSplash"); // Switch to first state

	}

	@Override
	public void dispose() {
		// Disposing the manager releases every asset loaded through it.
		_assetManager.dispose();
		_batch.dispose();
	}

	@Override
	public void pause() {
		// Lifecycle pauses go to pauseEvent; the state's own pause() is reserved for screen
		// switches.
		if (_currentState != null)
			_currentState.pauseEvent();
	}

	@Override
	public void render() {
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		// Render current state
		_batch.begin();
		// First pass covers the whole window with blending off for the opaque backgrounds; from
		// the second frame on the batch still holds the camera projection, so the 640x960
		// background is stretched over the letterbox bars too.
		_batch.disableBlending();
		if (_currentState != null)
		{
			if (_currentState._trMainBg != null)
				_batch.draw(_currentState._trMainBg, 0, 0, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
			_currentState.renderBg();
		}
		_batch.enableBlending();
		if (_currentState != null)
		_currentState.renderBg1();
		_batch.end();
		
		// Second pass is limited to the letterboxed viewport computed in resize, which must
		// therefore have run before render.
		Gdx.gl.glViewport((int)_viewport.x, (int)_viewport.y,
				(int)_viewport.width, (int)_viewport.height);
		
		_camera.update();
		_batch.setProjectionMatrix(_camera.combined);
		
		_batch.begin();
		if (_currentState != null){
			// The state is updated inside the open batch, just before drawing; _isRenderDetail
			// picks the full screen or only its dialog.
			_currentState.update(Gdx.graphics.getDeltaTime());
			if (_currentState._isRenderDetail)
			_currentState.render();
			else
				_currentState.renderDialog();
		}
		if (PikachuApp.platform != PikachuApp.Platform.Android){
			_mousePos.x = Gdx.input.getX();
			_mousePos.y = Gdx.input.getY();
			// Window pixels are mapped into virtual coordinates so the cursor image lines up with
			// the scaled game.
			unproject(_mousePos);
			_batch.draw(_imgMouse, _mousePos.x, _mousePos.y);
		}
		_batch.end();

		// Unloading runs before the swap, so an old state is unloaded one frame after the switch,
		// once the new state has rendered.
		performPendingAssetsUnloading(); // Clean up unneeded assets
		performPendingStateChange(); // Look for pending state changes
	}

	@Override
	public void resize(int width, int height) {
		float aspectRatio = (float) width / (float) height;
		float scale = 1f;

		Vector2 crop = new Vector2(0f, 0f);
		// Wider than the target: height fills the window and the side gap is split; a 1280x800
		// window gives scale 0.833, width 533 and crop.x 373 on each side.
		if (aspectRatio > ASPECT_RATIO) {
			scale = (float) height / (float) VIRTUAL_HEIGHT;
			crop.x = (width - VIRTUAL_WIDTH * scale) / 2f;
		} else if (aspectRatio < ASPECT_RATIO) {
			scale = (float) width / (float) VIRTUAL_WIDTH;
			// Narrower: width fills the window and the whole leftover height becomes the y offset;
			// 1080x1920 gives scale 1.6875, height 1620 and crop.y 300, so with GL's bottom-up
			// viewport the gap sits below the game.
			crop.y = (height - VIRTUAL_HEIGHT * scale);
		} else {
			scale = (float) width / (float) VIRTUAL_WIDTH;
		}

		float w = VIRTUAL_WIDTH * scale;
		float h = VIRTUAL_HEIGHT * scale;
		_viewport = new Rectangle(crop.x, crop.y, w, h);

	}

	@Override
	public void resume() {
		if (_currentState != null)
			_currentState.resumeEvent();

	}

	// Change state at the start of the next render call
	public boolean changeState(String stateName) {
		// For "StateQuit" exit is requested, then the lookup still runs.
		if (stateName.equals("StateQuit"))
			Gdx.app.exit();
				
		// An unregistered name stores null, which drops any change queued earlier in the same
		// frame, and returns false.
		_nextState = _states.get(stateName);
		return (_nextState != null);
	}

	public AssetManager getAssetManager() {
		return _assetManager;
	}

	public SpriteBatch getSpriteBatch() {
		return _batch;
	}

	public OrthographicCamera getCamera() {
		return _camera;
	}

	public void unproject(Vector3 mousePos) {
		_camera.unproject(mousePos, _viewport.x, _viewport.y, _viewport.width,
				_viewport.height);
	}

	private void performPendingStateChange() {
		if (_nextState != null) {
			if (_currentState != null)
				_currentState.pause();
			
			// The old state's processor is detached so it receives no input after the switch.
			Gdx.input.setInputProcessor(null); // Clear old input processor
			
			_oldState = _currentState;
			_currentState = _nextState;
			// load must come before resume, so assets are in place when the state becomes active.
			_currentState.load(); // Let the state load assets etc.
			_nextState = null;
			_currentState.resume();

			// Catch the back key for the new state
			Gdx.input.setCatchBackKey(true);
		}
	}

	private void performPendingAssetsUnloading() {
		// Skipped when the state was switched to itself, so the current state is never unloaded.
		if (_oldState != null && _oldState != _currentState) {
			// Clean up unused/old state
			_oldState.unload();
			_oldState = null;
		}
	}
	/**
	 * From here on each method forwards its arguments unchanged to the handler; showAdv and
	 * hideAdv differ only in passing true or false to showAds.
	 */
	public void showAdv()
	{
		myRequestHandler.showAds(true);
	}
	public void hideAdv()
	{
		myRequestHandler.showAds(false);
	}
	public void gotoApp()
	{
		myRequestHandler.gotoApp();
	}
	public void moreApp()
	{
		myRequestHandler.moreApp();
	}
	
	public void submitScore(int score, int level, boolean isLastLevel, int star, IActivityRequestHandler.App42StorageServiceListener handler)
	{
		myRequestHandler.submitScore(score, level, isLastLevel, star, handler);
	}
	public void getFriendBestScore(int level, IActivityRequestHandler.App42StorageServiceListener handler)
	{
		myRequestHandler.getFriendBestScore(level, handler);
	}
	public void getListFriendLastLevel(IActivityRequestHandler.App42StorageServiceListener handler)
	{
		myRequestHandler.getListFriendLastLevel(handler);
	}
	public void showRateDialog()
	{
		myRequestHandler.showRateDialog();
	}
	public void showSmartWall()
	{
		myRequestHandler.showSmartWall();
	}
	public String readUpdateLevel(int level)
	{
		return myRequestHandler.readUpdateLevel(level);
	}
	
	public void submitWin(int level, int move, int score, int fail)
	{
		myRequestHandler.submitWin(level, move, score, fail);
	}
	
	public void submitFail(int level, int item)
	{
		myRequestHandler.submitFail(level, item);
	}

	public void postOnFacebook(int score, int mode, int level, int star)
	{
		myRequestHandler.postOnFacebook(score, mode, level, star);
	}
	
	public boolean onFacebookLogin(IActivityRequestHandler.App42SocialServiceListener callBack)
	{
		return myRequestHandler.onFacebookLogin(callBack);
	}
	
	public void onFacebookLogout()
	{
		myRequestHandler.onFacebookLogout();
	}
	
	public boolean isFacebookLogin()
	{
		return myRequestHandler.isFacebookLogin();
	}
	
	public void synScoreServerToLocal(IActivityRequestHandler.App42SocialServiceListener callBack)
	{
		myRequestHandler.synScoreServerToLocal(callBack);
	}
	
	public void linkUserFacebookAccount(IActivityRequestHandler.App42SocialServiceListener callBack)
	{
		myRequestHandler.linkUserFacebookAccount(callBack);
	}
	
	public void showAchivementBoard()
	{
		myRequestHandler.showAchivementBoard();
	}
	public void showLeaderboard(){
		myRequestHandler.showLeaderboard();
	}
	
	public void submitScoreGamePlayServices(int score, int mode){
		myRequestHandler.submitScoreGamePlayServices(score, mode);
	}
	
	public void increaseKillMonter(){
		myRequestHandler.increaseKillMonter();
	}
	
	public void increaseCollect(){
		myRequestHandler.increaseCollect();
	}
	
	public void unlockAchieveCombo(int combo){
		myRequestHandler.unlockAchieveCombo(combo);
	}
	
	public void unlockAchievePlayer(int level){
		myRequestHandler.unlockAchievePlayer(level);
	}
	public void postOnFacebookHome(){
		myRequestHandler.postOnFacebookHome();
	}
}
