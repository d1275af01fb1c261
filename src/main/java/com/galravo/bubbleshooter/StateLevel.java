/*
 * Shows the level-select map. The player scrolls a stacked background by dragging and sees level
 * buttons with star ratings and numbers, animated effect sprites, and avatars of the user and
 * friends beside the level each last reached. load() reads assets and preferences, builds the
 * buttons and requests friend levels. update() polls the asset manager while Loading, then calls
 * assignResources(), eases through TransitionLevel and settles in Wait. Touch handlers only record
 * a pressed button in _btnClicked; update() acts on it once its animation ends, going to StateMenu
 * or writing CurrentLevel and going to StateGame. Friend avatars arrive through
 * onGetLastLevelOfFriendsSuccess into _levelAvatars, keyed by level number.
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
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class StateLevel extends com.galravo.bubbleshooter.State
		implements IActivityRequestHandler.App42StorageServiceListener {
	public enum State
	{
		Loading,
		Wait,
		Fall,
		StarFade,
		Map,
		TransitionLevel
	}

	/**
	 * Drawn height of the fifth background, which render places just past the four full 1280-unit
	 * pages.
	 */
	private static final int	LAST_FILE_HEIGHT	= 1019;
	/**
	 * Upper clamp for _pageX while dragging; -320 is the lower clamp.
	 */
	private int					MAX_Y				= 4859;

	/**
	 * Number of full-height pages drawn; after assignResources the list holds one more, the
	 * cropped fifth image.
	 */
	public static final int		NUMBER_FILE			= 4;
	public static final int		MAX_LEVEL			= 120;

	private State				_state				= State.Loading;

	private TextureAtlas		_atlasHome;
	private TextureAtlas		_atMap;

	private TextureRegion		_imgBackground		= null;

	private BitmapFont			_fontLevel			= null;

	private Button				_btnHome			= new Button(_parent,
															12, 3,
															0);						// button
																					// Home
																					// level

	private Vector3				_mousePos			= new Vector3();

	private Sound				_selectSFX;

	private Preferences			prefs;

	/**
	 * Set only when a touch-down in Wait misses the home button; dragging and tap detection depend
	 * on it.
	 */
	private boolean				_isClicked;
	private float				_downY;

	// Background
	private int					_pageX;
	/**
	 * Scroll offset at the start of a drag; touchUp compares against it to tell a tap from a drag.
	 */
	private int					_pageXCache;
	private int					_gapY;

	private double				_animTime;
	private double				_animTotalTime		= 0.6f;
	private boolean				_playSoundEffect;
	private Music				_song;
	/**
	 * Button whose press is waiting for its animation to finish; while non-null, new touch-downs
	 * are ignored.
	 */
	private Button				_btnClicked;

	/**
	 * Parallel to lstPos: entry i of each belongs together, and render positions effect i from
	 * lstPos i every frame.
	 */
	private List<IActivityRequestHandler.IEffect>	lstEffect	= new ArrayList<IActivityRequestHandler.IEffect>();
	private List<Coord>			lstPos				= new ArrayList<Coord>();
	private ArrayList<TextureRegion>	lstBackground	= new ArrayList<TextureRegion>();
	private List<Button>		_lstButton			= new ArrayList<Button>();
	private List<LevelInfo.LevelItem>	lstItem;
	/**
	 * Star count per level in button order, -1 for a locked level.
	 */
	private List<Integer>		lstStar				= new ArrayList<Integer>(12);

	private TextureRegion		_iconStarActive;
	private TextureRegion		_iconStar;

	// User Profile
	private TextureRegion		_trFBUser;
	private TextureRegion		_trFrameUser;
	private boolean				_isFacebookLogin;
	private WebTexture			_wrUser;
	private TextureRegion		_trFrameFriend;
	private ArrayList<WebTexture> lstFriendWebTexture;
	/**
	 * Level number mapped to the avatars drawn around that level's button.
	 */
	private Hashtable<Integer, ArrayList<WebTexture>> _levelAvatars;
	/**
	 * Highest level whose Active flag is set, found by initLevel; the user's own avatar is stored
	 * under it.
	 */
	private int					lastLevel;

	public StateLevel(PikachuApp pikaApp)
	{
		super(pikaApp);

	}

	@Override
	public void load()
	{
		AssetManager manager = _parent.getAssetManager();

		_atlasHome = manager.get("all.pak", TextureAtlas.class);
		_atMap = manager.get("map.pak", TextureAtlas.class);

		_imgBackground = loadTexture(manager, "backgrounds/level_bg_1.jpg");
		lstBackground.add(_imgBackground);
		// Starts at the lower drag clamp, so the map opens at that end.
		_pageX = -320;
		_pageXCache = -320;
		_downY = 0;

		_fontLevel = manager.get("fonts/level.fnt", BitmapFont.class);

		_selectSFX = manager.get("sounds/click.ogg", Sound.class);
		_song = manager.get("sounds/menu_background.ogg", Music.class);

		prefs = Gdx.app.getPreferences("Settings");
		// Level 1 is always marked active, so lastLevel is at least 1 and that level is always
		// playable.
		prefs.putBoolean("Active1", true);
		prefs.flush();

		_btnClicked = null;

		if (prefs.getBoolean("Music", true))
		{
			if (!_song.isPlaying())
			{
				_song.setLooping(true);
				_song.play();
			}
		}
		else
		{
			if (_song.isPlaying())
				_song.stop();
		}

		_playSoundEffect = prefs.getBoolean("Effect", true);

		_iconStarActive = _atlasHome.findRegion("star_active");
		_iconStar = _atlasHome.findRegion("star_grey");

		_trFBUser = _atlasHome.findRegion("fb_user");
		_trFrameUser = _atlasHome.findRegion("frame");
		_trFrameFriend = _atlasHome.findRegion("frame_friend");

		_btnHome.setBackground(_atlasHome.findRegion("button-home"));

		lstEffect.clear();
		lstEffect.add(new ImageSprite(_parent, _atMap, "rain", 16, 733,
				0.1f));
		lstPos.add(new Coord(16, 733));

		lstEffect.add(new ImageSprite(_parent, _atMap, "waterfall", 37,
				1088, 0.1f));
		lstPos.add(new Coord(37, 1088));

		lstEffect.add(new ImageSprite(_parent, _atMap, "lava", 3, 3196,
				0.1f));
		// Only lstPos gets the extra 6 and 8 units; the position passed to the constructor is
		// replaced each frame in render.
		lstPos.add(new Coord(3, 3196 + 6));
		lstEffect.add(new ImageSprite(_parent, _atMap, "lava", 563,
				3118, 0.1f));
		lstPos.add(new Coord(563, 3118 + 8));

		lstEffect.add(new ImageSprite(_parent, _atMap, "snow", 46, 3665,
				0.1f));
		lstPos.add(new Coord(46, 3665));
		lstEffect.add(new ImageSprite(_parent, _atMap, "waterfall", 30,
				5050, 0.1f));
		lstPos.add(new Coord(30, 5050));

		lstEffect.add(new ImageSprite(_parent, _atMap, "fall2", 19,
				5667, 0.1f));
		lstPos.add(new Coord(19, 5667));

		// initLevel reads prefs and _atlasHome, so both must already be set at this point.
		lstItem = new LevelInfo().loadListLevel();
		initLevel();

		_levelAvatars = new Hashtable<Integer, ArrayList<WebTexture>>();

		_isFacebookLogin = _parent.isFacebookLogin();
		if (_isFacebookLogin)
		{
			// Level Friend
			_parent.getListFriendLastLevel(this);
			String userName = prefs.getString("UserName");
			_wrUser = new WebTexture(userName, _trFBUser);

			// The limit of -1 keeps empty entries; these are skipped when building
			// lstFriendWebTexture.
			String[] lstFriendUserId = prefs.getString("ListFriend").split(",", -1);
			lstFriendWebTexture = new ArrayList<WebTexture>();

			for (int i = 0; i < lstFriendUserId.length; i++)
			{
				if (!lstFriendUserId[i].equals(""))
				{
					lstFriendWebTexture.add(new WebTexture(lstFriendUserId[i], _trFBUser));
				}
			}
		}
		else
		{
			_wrUser = new WebTexture("", _trFBUser);
		}

		ArrayList<WebTexture> lstVal = new ArrayList<WebTexture>();
		lstVal.add(_wrUser);

		// The user's avatar starts the list for lastLevel; the friend callback appends to this
		// same list when a friend is on that level.
		_levelAvatars.put(lastLevel, lstVal);
	}

	@Override
	public void unload()
	{
		// Drops references and empties the lists so that the next load() builds buttons, stars and
		// backgrounds afresh.
		_fontLevel = null;

		_selectSFX = null;
		_song = null;
		_btnHome.setBackground(null);

		_iconStarActive = null;
		_lstButton.clear();
		lstStar.clear();
		lstItem.clear();
		lstBackground.clear();
	}

	@Override
	public void assignResources()
	{
		AssetManager manager = _parent.getAssetManager();

		TextureRegion tmpImg = null;
		// Pages 2 to 4 follow page 1 from load(), filling indices 0 to 3.
		for (int i = 2; i <= 4; i++)
		{
			tmpImg = loadTexture(manager, "backgrounds/level_bg_" + i + ".jpg");
			lstBackground.add(tmpImg);
		}
		tmpImg = loadTexture(manager, "backgrounds/level_bg_5.jpg");
		// The fifth image is cropped to 512x815 and flipped vertically; render draws it 1019 tall
		// at index 4.
		tmpImg.setRegion(0, 0, 512, 815);
		tmpImg.flip(false, true);
		lstBackground.add(tmpImg);

		// Input is routed here only after the assets are ready.
		Gdx.input.setInputProcessor(this);

		_parent.showAdv();
	}

	/**
	 * Init all level before show level
	 */
	private void initLevel()
	{
		int nSize = lstItem.size();
		lastLevel = 1;

		for (int i = 0; i < nSize && i < MAX_LEVEL; i++)
		{
			Coord pos = lstItem.get(i).pos;
			// The y given here is a placeholder; render repositions every button each frame.
			Button btnTemp = new Button(_parent, pos.x, _pageX - pos.y, 0);
			btnTemp.setExtraEdge(10);

			_lstButton.add(btnTemp);
			boolean isLevelActive = prefs.getBoolean("Active" + (i + 1), false);
			if (isLevelActive)
			{
				lastLevel = i + 1;
				// Zero-based indexes 10-14, 22-59 and 74-119, that is levels 11-15, 23-60 and
				// 75-120, use the second icon style.
				if ((i >= 10 && i < 15)
						|| (i >= 22 && i < 60)
						|| (i > 73 && i < MAX_LEVEL))
					btnTemp.setBackground(_atlasHome.findRegion("level_icon2_active"));
				else
					btnTemp.setBackground(_atlasHome.findRegion("level_icon1_active"));

				lstStar.add(prefs.getInteger("Star" + (i + 1), 0));

			}
			else
			{
				if ((i >= 10 && i < 15)
						|| (i >= 22 && i < 60)
						|| (i > 73 && i < MAX_LEVEL))
					btnTemp.setBackground(_atlasHome.findRegion("level_icon2"));
				else
					btnTemp.setBackground(_atlasHome.findRegion("level_icon1"));

				lstStar.add(-1);
			}
		}
	}

	/**
	 * Play sound when select button
	 */
	private void playSoundSelected()
	{
		if (_playSoundEffect)
		{
			_selectSFX.play();
		}
	}

	@Override
	public void update(double deltaT)
	{
		if (_state == State.Loading)
		{
			AssetManager manager = _parent.getAssetManager();
			// AssetManager.update() returns true once every queued asset has loaded.
			if (manager.update())
			{
				assignResources();

				if (_pageXCache + _gapY < -320)
				{
					_gapY = -320 - _pageXCache;
				}
				else if (_pageX > MAX_Y)
				{
					_gapY = MAX_Y - _pageXCache;
				}
				_gapY = 0;
				_animTime = 0;
				_state = State.TransitionLevel;
			}
		}
		else
		{
			if (_state == State.TransitionLevel)
			{
				// _pageX eases from _pageXCache by _gapY over _animTotalTime, and is snapped
				// exactly to the end value when time runs out.
				_animTime += deltaT;

				if (_animTime >= _animTotalTime)
				{
					_state = State.Wait;
					_animTime = 0;
					_parent.showSmartWall();

					_pageX = _pageXCache + _gapY;
				}
				else
				{
					_pageX = (int) Animation.easeInOutQuad(_animTime,
							_pageXCache, _gapY, _animTotalTime);
				}
			}

			// Clicks take effect only after the button's own animation finishes, so the press
			// feedback is shown first.
			if (_btnClicked != null && _btnClicked.isAnimFinish())
			{
				if (_btnClicked == _btnHome)
				{
					if (_song.isPlaying())
						_song.stop();
					_parent.changeState("StateMenu");
				}
				else
				{
					// The level number is the button index plus one; a locked level leaves the
					// state unchanged, but the click is still cleared.
					int nLvl = _lstButton.indexOf(_btnClicked) + 1;
					if (prefs.getBoolean("Active" + nLvl, false))
					{
						prefs.putInteger("CurrentLevel", nLvl);
						prefs.flush();

						if (_song.isPlaying())
							_song.stop();
						_parent.changeState("StateGame");
					}

				}
				_btnClicked = null;

			}
		}
	}

	@Override
	public void renderBg()
	{

	}

	@Override
	public void render()
	{
		SpriteBatch g2d = _parent.getSpriteBatch();

		// Backgrounds are opaque, so blending is switched off for them and restored before sprites
		// and buttons.
		g2d.disableBlending();
		int size = lstBackground.size();
		for (int i = 0; i < size && i < NUMBER_FILE; i++)
		{
			// Page i is 1280 tall and drawn at _pageX - i*1280; with _pageX -320, page 0 spans
			// -320 to 960 and page 1 spans -1600 to -320.
			g2d.draw(lstBackground.get(i), 0, _pageX - i * (640 * 2), 640, 640 * 2);
		}

		// Runs only once assignResources has added the fifth image (size 5); it is drawn at _pageX
		// - 3*1280 - 1019, adjoining page 3.
		if (size - 1 == NUMBER_FILE)
		{
			g2d.draw(lstBackground.get(size - 1), 0, _pageX - (size - 2) * (640 * 2) - LAST_FILE_HEIGHT,
					640, LAST_FILE_HEIGHT);
		}
		g2d.enableBlending();

		size = lstEffect.size();
		for (int i = 0; i < size; i++)
		{
			// Map coordinates are subtracted from _pageX + 1280, the far edge of page 0, so they
			// scroll with the background.
			lstEffect.get(i).setPosition(lstPos.get(i).x,
					(_pageX + 1280 - lstPos.get(i).y));
			lstEffect.get(i).render();
		}

		size = _lstButton.size();
		int rotate = 0;
		int disX = 0;
		int disY = 0;
		for(Map.Entry<Integer, ArrayList<WebTexture>> entry : _levelAvatars.entrySet())
		{
			int level = entry.getKey();

			ArrayList<WebTexture> lstTexture = entry.getValue();
			Coord pos = lstItem.get(level - 1).pos;

			boolean canDrawBottom = true;
			boolean canDrawTop = true;
			boolean canDrawRight = true;
			boolean canDrawLeft = true;
			// Slots around a button are two left, two right, one bottom and one top; a button near
			// either side edge loses that side's two.
			int max = 6;

			// For example, pos.x 40 gives -10 and drops the left slots; pos.x 530 gives 655 > 640
			// and drops the right ones.
			if (pos.x - 50 < 0)
			{
				canDrawLeft = false;
				max -= 2;
			}
			else if (pos.x + 70 + 55 > 640)
			{
				canDrawRight = false;
				max -= 2;
			}

			int count = lstTexture.size();
			for(int i = 0; i < count && i < max; i++)
			{
				int x = -1;
				int y = -1;
				if(canDrawLeft)
				{
					rotate = 180;
					disX = 0;
					disY = -1;
					// A lone last avatar of an odd count, or any avatar when the count is 2, is
					// centred; otherwise a pair is placed 47 apart.
					if((count - i < 2 && count % 2 != 0) || count == 2)
					{
						x = pos.x - 53;
						y = (_pageX + 1280 - pos.y - 6);
					}
					else
					{
						x = pos.x - 53;
						y = (_pageX + 1280 - pos.y - 30 +  47 * (i % 2));
					}

					// With count 2 the left side closes after one avatar, so the second goes
					// right. Count 3: i=0 and i=1 go left, and i=2 is centred on the right.
					if(i % 2 == 1 || count == 2)
					{
						canDrawLeft = false;
					}
				}
				else if(canDrawRight)
				{
					rotate = 0;
					disX = -14;
					disY = -1;
					if((count - i < 2 && count % 2 != 0)
							|| (count == 2 && i == 1 && max == 6))
					{
						x = pos.x + 70;
						y = (_pageX + 1280 - pos.y - 5);
					}
					else
					{
						x = pos.x + 70;
						y = (_pageX + 1280 - pos.y - 30 +  47 * (i % 2));
					}

					if(i % 2 == 1)
					{
						canDrawRight = false;
					}
				}
				else if(canDrawBottom)
				{
					rotate = 90;
					x = pos.x + 10;
					y = (_pageX + 1280 - pos.y + 75);
					disX = -9;
					disY = -9;
					canDrawBottom = false;
				}
				else if(canDrawTop)
				{
					rotate = -90;
					disX = -9;
					disY = 4;
					x = pos.x + 10;
					y = (_pageX + 1280 - pos.y - 66);
					canDrawTop = false;
				}

				// x stays -1 when no branch matched, and then nothing is drawn.
				if(x != -1)
				{
					g2d.draw(lstTexture.get(i).getTexture(), x, y, 42, 42);
					//check user
					if(lstTexture.get(i).equals(_wrUser))
					{
						// The 58x45 frame rotates about its centre (29, 22.5); disX and disY align
						// it with the 42x42 picture for each side.
						g2d.draw(_trFrameUser, x + disX, y + disY, 29, 22.5f,
								58, 45, 1.0f, 1.0f, rotate);
					}
					else
					{
						g2d.draw(_trFrameFriend, x + disX, y + disY, 29, 22.5f,
								58, 45, 1.0f, 1.0f, rotate);
					}
				}
			}
		}
		for (int i = 0; i < size; i++)
		{
			Coord pos = lstItem.get(i).pos;
			Button btnTemp = _lstButton.get(i);
			btnTemp.setPosition(pos.x, _pageX + 1280 - pos.y);
			btnTemp.render();

			int dx = btnTemp.getX() - 7;
			final int SPACE = 18;
			int dy = btnTemp.getY() + btnTemp.getHeight() - 7;
			int nStar = lstStar.get(i);

			// Unlocked levels get three stars: outer stars 1 and 3 tilted 30 and -25 degrees, then
			// star 2 upright between them. With nStar 2, stars 1 and 2 are active and star 3 is
			// grey, at x offsets 0, 18 and 36.
			if (nStar >= 0)
			{
				for (int l = 1; l <= 3; l += 2)
				{
					TextureRegion trTmp = null;
					if (nStar >= l)
					{
						trTmp = _iconStarActive;
					}
					else
					{
						trTmp = _iconStar;
					}

					float angle = 0;
					float starY = 0;
					if (l == 1)
					{
						angle = 30;
						starY = 7;
					}
					else if (l == 3)
					{
						angle = -25;
						starY = 2;
					}

					g2d.draw(trTmp, dx + SPACE * (l - 1), dy - starY, 14, 13.5f,
							38, 37, 1.0f, 1.0f, angle);
				}
				int l = 2;
				TextureRegion trTmp = null;
				if (nStar >= l)
					trTmp = _iconStarActive;
				else
					trTmp = _iconStar;
				float angle = 0;
				float starY = 0;
				if (l == 1)
				{
					angle = 30;
					starY = 5;
				}
				else if (l == 3)
				{
					angle = -30;
					starY = 5;
				}
				g2d.draw(trTmp, dx + SPACE * (l - 1), dy - starY, 14, 13.5f, 38,
						37, 1.0f, 1.0f, angle);
			}

			// Draw number
			dy = btnTemp.getY();

			// The number is centred within a 74-unit span starting at dx.
			BitmapFont.TextBounds bound = _fontLevel.getBounds("" + (i + 1));
			_fontLevel.draw(g2d, "" + (i + 1), dx + (74 - bound.width) / 2, dy - 36);
		}

		_btnHome.render();

	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		// Ignored while loading or while a previous click is still pending.
		if (button == Buttons.LEFT && _btnClicked == null &&
				_state != State.Loading)
		{
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.unproject(_mousePos);

			if (_state == State.Wait || _state == State.Loading)
			{
				_isClicked = false;
				if (_btnHome.isClicked((int) _mousePos.x, (int) _mousePos.y))
				{
					playSoundSelected();
					_btnClicked = _btnHome;

				}
				else
				{
					// Begins a possible drag from the current offset.
					_pageXCache = _pageX;
					_isClicked = true;
					_downY = _mousePos.y;
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		if (button == Buttons.LEFT && _isClicked)
		{
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.unproject(_mousePos);

			// Movement under 20 units since touch-down counts as a tap on a level button.
			if (Math.abs(_pageX - _pageXCache) < 20)
			{
				for (int i = 0; i < _lstButton.size(); i++)
				{
					if (_lstButton.get(i).isClicked((int) _mousePos.x, (int) _mousePos.y))
					{
						_btnClicked = _lstButton.get(i);
						return false;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		_mousePos.x = screenX;
		_mousePos.y = screenY;
		_parent.unproject(_mousePos);

		if (_isClicked)
		{

			// The offset follows the finger: cache 100, down at y 200, now at y 260 gives 160,
			// which is then clamped to the range -320 to MAX_Y.
			_pageX = (int) (_pageXCache + _mousePos.y - _downY);
			if (_pageX < -320)
			{
				_pageX = -320;
			}
			else if (_pageX > MAX_Y)
			{
				_pageX = MAX_Y;
			}
		}
		return false;
	}

	/**
	 * When user press BACK button, switch back to State Menu
	 */
	@Override
	public boolean keyDown(int keycode)
	{
		if (keycode == Keys.BACK)
		{
			// Leaves without waiting for the home button animation.
			_state = State.Wait;
			_parent.changeState("StateMenu");
		}
		return false;
	}

	@Override
	public void resume()
	{
		// Returning to Loading makes update() poll the asset manager again, rerun assignResources
		// and replay the transition.
		_state = State.Loading;

		if (prefs != null)
			if (prefs.getBoolean("Music", true))
			{
				if (_song != null)
				{
					if (!_song.isPlaying())
					{
						_song.setLooping(true);
						_song.play();
					}
				}
			}
	}

	@Override
	public void pause()
	{
		if (_song != null)
		{
			if (_song.isPlaying())
			{
				_song.stop();
			}
		}
	}

	@Override
	public void onGetTopNRankersFromFacebookSuccess(
			List<String> lstFacebookId, List<Integer> scores) {


	}

	@Override
	public void onGetLastLevelOfFriendsSuccess(
			List<String> lstFacebookId, List<Integer> lstLevel) {

		if (prefs != null)
		{
			// lstFacebookId and lstLevel are parallel: entry i of each describes the same friend.
			String[] lstFriendUserId = prefs.getString("ListFriend").split(",", -1);

			for (int i = 0; i < lstLevel.size(); i++) {
				int level = lstLevel.get(i);

				ArrayList<WebTexture> lstTexture;
				// The avatar list for a level is created on its first use.
				if (_levelAvatars.containsKey(level)) {
					lstTexture = _levelAvatars.get(level);
				}
				else {
					lstTexture = new ArrayList<WebTexture>();
					_levelAvatars.put(level, lstTexture);
				}

				boolean result = false;
				// A friend found in the ListFriend preference reuses the texture at the same
				// index; any other id gets a new texture.
				for (int j = 0; j < lstFriendUserId.length; j++) {
					if (lstFriendUserId[j].equals(lstFacebookId.get(i))) {
						lstTexture.add(lstFriendWebTexture.get(j));
						result = true;
						break;
					}
				}

				if (!result) {
					lstTexture.add(new WebTexture(lstFacebookId.get(i), _trFBUser));
				}
			}
		}
	}

	@Override
	public void onSaveUserScoreSuccess() {

	}

}
