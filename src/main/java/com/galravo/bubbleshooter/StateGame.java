/*
 * Runs one level of a hex-grid bubble shooter on libGDX. It loads atlases, fonts and sounds, turns
 * touch drags into an aim angle, moves the shot bubble on each update, snaps it into the board and
 * resolves matches, falling cells, boosters, eggs and monsters. update() advances a state machine
 * kept in _state. render() draws the board, the HUD and the effect lists from the same fields,
 * while the input callbacks only change those fields or open dialogs. The board's screen origin is
 * the static gemsInitial and the cell size is CELL_W/CELL_H, both recomputed by resetGame() after
 * the board is generated, so every pixel-to-cell conversion depends on that order. Dialogs call
 * back into the public methods to change state, coins and boosters, and coins and tutorial flags
 * persist through the "Settings" preferences.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class StateGame extends com.galravo.bubbleshooter.State {
    /**
     * Phases of the frame loop. A state with no branch in update(), such as Wait, Mission or
     * EggFall1, holds until input, a dialog or a completion callback assigns the next one.
     */
    public enum State {
        Loading, InitialGame, PrepareInitialGame, Wait, PrepareDisappear, PrepareDisappear2, DisappearingBubble, DisappearingEffect,
        SpecialEffect, FallingCell, TimeFinished, FinishGame, PauseGame, RefreshBoard, RefreshBoardOut, GameOver, AutoMove, AutoMove1, AutoMove2, AutoMove3, Mission, MovingBubble, ChangingBubble, Shop, EggFall1, PrepareGameOver, PrepareGameOver2
    }

    /**
     * Tells deleteOneCell how a cell goes. Normal cracks ice on the cell's neighbours and always
     * scores 15 + 5 * multiplier. Thunder and Boom score by the kind of cell and only chip one ice
     * level off a cell that still has ice.
     */
    public enum DelType {
        Normal, Thunder, Boom
    }

    /**
     * Selects the clip in playEffectSound. None has no case there, so it plays nothing.
     */
    public enum SoundType {
        None, Click, Pop, Stretch, Explostion, Thunder, Complete, Break, Coin, LetGo,
        Shoot, Fail, Monster_Fail, DragonWin
    }

    /**
     * Pixel width of one cell. It is static and resetGame recomputes it from the board's column
     * count, so the initializer only holds until the first reset. Every cell position, hit circle
     * and bound is derived from it.
     */
    public static int CELL_W = 67;
    /**
     * Only its length is read: it sets the four-step cycle of _animShakeIndex in update.
     */
    private static final int[] arShake = new int[]{0, 2, 0, -2};
    // Per-frame offsets used to buzz a bubble in place
    private static final int[] arShakeX = new int[]{1, 0, -1, 0};
    /**
     * Paired with arShakeX by index. The four pairs step a buzzing cell through (1,0), (0,1),
     * (-1,0) and (0,-1) around its rest position.
     */
    private static final int[] arShakeY = new int[]{0, 1, 0, -1};
    private final int LOWER_TIME = 10;
    /**
     * Highest index of the row of white stars. render draws indices 0 through 31, so 32 stars, and
     * update wraps idxStarWhite to 0 once it passes this value.
     */
    private final int STAR_WHITE = 31;
    /**
     * Selects which stars pulse. update advances it every animStarWhiteTotalTime, which is 0.15 s.
     */
    private int idxStarWhite = 0;
    private double animStarWhiteTime = 0;
    private double animStarWhiteTotalTime = 0.15f;
    private Vector3 _mousePos = null;
    /**
     * Top-left where load() builds the BubbleLauncher. renderLine also takes its y as the base of
     * the aiming dots.
     */
    private Coord _launcherPos = new Coord(218, 700);
    /**
     * Collision circle of the flying bubble, set on every update with radius CELL_W/2 - 6.
     * rectTemp is reused for each neighbour tested against it, so no circle is allocated per
     * frame.
     */
    private Circle rectMove = new Circle();
    private Circle rectTemp = new Circle();
    /**
     * True during the 0.5 s arc that carries the next bubble from the second slot to the launcher
     * slot.
     */
    private boolean startMovingBubble2 = false;
    private double animStartMovingBubbleTime = 0;
    /**
     * Vertical step between row tops. resetGame sets it to CELL_W - 9 so the hex rows overlap, for
     * example 58 when CELL_W is 67.
     */
    public int CELL_H = 67;
    private double animFireTime = 0;
    /**
     * Points gained since the board last sat in Wait with no help panel shown. update zeroes it
     * there, and every scoring path adds to it alongside _points.
     */
    private int nScoreInOne = 0;

    public boolean _isFacebookLogin = false;

    /**
     * Cell where the shot bubble was placed, or (-1,-1) before placement. PrepareDisappear uses it
     * as the centre for neighbour bumps, hazards, matching and the Boom.
     */
    private Coord _tBubble = new Coord(-1, -1);
    /**
     * Pixels the shot moves per update() call along its path. changeLauncherDirection sets it
     * between 5 and 20 while in Wait.
     */
    private int MAX_BUBBLE_SPEED = 20;
    /**
     * Pixel size of each aiming dot. It is rescaled with the pull strength and also insets the
     * bounce bounds used by renderLine.
     */
    private int LINE_WIDTH = 34;
    /**
     * Number of rows the board keeps in view. Scrolling, the intro animation and closeMissionDlg
     * compare _board.nLastRow against it.
     */
    private int MAX_ROW_IN_SCREEN = 7;
    /**
     * Base y that falling bubbles fly to. A random 0..95 is added per bubble so they do not land
     * in a line.
     */
    private int DESTROY_BUBBLE_Y = 785;
    /**
     * Full pull distance, 46. It clamps the launcher frame during flight and is the full-strength
     * value of _strenthDistance.
     */
    private final int DAY_CUNG_DIS = 46;
    /**
     * Starts at 999, above _animStarTotal, so update never advances this timer unless something
     * sets it below 1.
     */
    private double _animTargetTime = 999;
    /**
     * Coin balance. It is loaded from the "Coin" preference in resetGame and written back on every
     * gain or purchase.
     */
    private int nCoin = 0;
    private float LEFT_BOUND_LINE;
    private float RIGHT_BOUND_LINE;
    /**
     * Largest x the flying bubble's top-left may reach before it bounces. resetGame replaces this
     * value with 640 - gemsInitial.x - CELL_W.
     */
    private int RIGHT_BOUND = (int) (640 - gemsInitial.x);
    private double MIN_DISTANCE;
    /**
     * True from a touch in Wait that starts aiming until touchUp. It gates drag aiming, the aiming
     * dots and the launch itself.
     */
    private boolean isClickLauncher = false;

    /**
     * Frame of the dragon fire animation. A non-zero value also marks the feed sequence as running
     * and stops the eye blink timer.
     */
    private int _idxDragon = 0;
    /**
     * Frame of the fire sprite drawn behind the flying bubble.
     */
    private int _idxFire = 0;
    private double _animFireTime = 0;

    private boolean isRenderEye = false;
    private boolean isPlayStretchSound = false;
    private double animResetLauncherTime = 0;
    /**
     * Starts a 0.3 s ease of the launcher back to 0 degrees after a cancelled pull or during a
     * feed.
     */
    private boolean isResetLauncher;
    /**
     * Frame time carried toward the next step of the aiming-dot highlight.
     */
    private double animZoomLine = 0;
    /**
     * 1-based index of the highlighted aiming dot.
     */
    private int curIndexLine = 1;
    /**
     * Hides the second waiting bubble (alpha 0) after a queue shift until its slide-in has run for
     * 0.1 s.
     */
    private boolean bubble2Alpha = false;
    /**
     * Rows at or beyond this index are hidden or grown in during the intro. resetGame sets it to
     * 695 / CELL_H - 1.
     */
    private int MAX_ROW_INIT;
    private State _state = State.Loading;
    /**
     * Sprites and overlays rendered every frame and dropped by update once they report finished.
     */
    private List<IActivityRequestHandler.IEffect> _lstEffects = new ArrayList<IActivityRequestHandler.IEffect>();
    /**
     * Animations that act on the board, such as boom and thunder. PrepareDisappear2 waits until
     * this list is empty before it looks for falling cells.
     */
    private List<IActivityRequestHandler.IEffect> lstAnim = new ArrayList<IActivityRequestHandler.IEffect>();
    private Coord _preMouse = new Coord();
    private double animEyeTime;
    /**
     * Duration, 1 s, of each star's pop zoom in drawProgressbar.
     */
    private double _animStarTotal = 1;
    private double _animArrowTime = 0;
    private double _animShakeTime = 0;
    private int _animShakeIndex = 0;
    private float xCenterWait;
    private float yCenterWait;
    private float xCenterBubble2;
    private float yCenterBubble2;
    /**
     * Period of the shake index step and of the red pulse on the moves counter.
     */
    private double _animShakeTimeTotalTime = 0.3f;
    private double _animColorRotateTime = 0;
    /**
     * One full turn of a rainbow bubble takes 0.4 s.
     */
    private double _animColorRotateTotalTime = 0.4f;
    private Button _btnPause = new Button(_parent, 570, 5, 0);
    private Button _btnCart = new Button(_parent, 508, 752, 0);


    private Board _board = new Board(this);
    /**
     * Cells that lost their connection in the current shot. decreaseIce skips them so a falling
     * cell does not crack.
     */
    private Match mFallBubbles = new Match();
    /**
     * Cells popped by the current shot. It is rebuilt in PrepareDisappear and cleared in
     * DisappearingEffect.
     */
    private Match mMatchBubbles = new Match();
    private TextureRegion _loadingActive;
    private TextureRegion _loadingBg;
    private TextureRegion _trHelpBg;
    private TextureRegion _trMoveBg;
    private TextureRegion _trMoveBgSnow;
    private TextureRegion _trCoinBg;
    private TextureRegion _btnShopSnow;
    private TextureRegion _trScore;
    private TextureRegion _trOneStar;
    private TextureRegion _trOneStarGrey;
    private TextureRegion _trTwoStar;
    private TextureRegion _trTwoStarGrey;
    private TextureRegion _trThreeStar;
    private TextureRegion _trThreeStarGrey;
    private TextureRegion _trLevelBg;
    private TextureRegion _trWhiteStar;
    private TextureRegion _trTapContinue;
    private TextureRegion _trHeader;
    private TextureRegion _trFooter;
    private TextureRegion _blurBg;
    private BitmapFont _fontScore;
    private BitmapFont _fontScore2;
    private BitmapFont _fontScore3;
    private BitmapFont _fntMission;
    /**
     * _points is the real score. _drawPoint is the shown score, and update moves it toward _points
     * every frame.
     */
    private int _points;
    public int _remainMoves;
    private double _remainingTime;
    private boolean _useTime;
    private int _drawPoint;
    /**
     * Texts and images flying across the screen. Many carry a completion callback that applies
     * points, coins or lost moves when they arrive.
     */
    private ArrayList<FloatingScore> _floatingScores = new ArrayList<FloatingScore>();
    private ArrayList<ParticleEffect> _effects = new ArrayList<ParticleEffect>();
    private PauseGameDlg _pauseGameDlg;
    private MissionDlg _missionDlg;
    private WinGameDlg _winGameDlg;
    private GameOverDlg _gameOverDlg;
    private ShopDlg _shopDlg;
    private Sound _sfPop;
    private Sound _sfShoot;
    private Sound _sfClick;
    private Sound _sfStretch;
    private Sound _sfExplosion;
    private Sound _sfThunder;
    private Sound _sfComplete;
    private Sound _sfBreak;
    private Sound _sfCoin;
    private Sound _sfLetGo;
    private Sound _sfFail;
    private Sound _sfMonsterFail;
    private Sound _sfDragonWin;
    private Music _song;
    private static final int INIT_GEM_Y = 105;
    /**
     * Static top-left of cell (0,0). x stays 1.75 while y scrolls: it starts at INIT_GEM_Y and
     * moves toward smaller y when the board runs past MAX_ROW_IN_SCREEN rows.
     */
    public static Vector2 gemsInitial = new Vector2(1.75f, INIT_GEM_Y);
    /**
     * Reloaded from the "Effect" preference in resetGame and resumeGame. playEffectSound checks it
     * before every clip.
     */
    private boolean _playSoundEffect;
    /**
     * Top-left of the flying bubble. The code adds CELL_W/2 wherever it needs the centre.
     */
    private float xCenter;
    private float yCenter;
    /**
     * Per-call velocity of the flying bubble. moveX changes sign on each wall bounce.
     */
    private double moveX;
    private double moveY;
    /**
     * Only one of these board scroll flags is acted on at a time. While either is set, the
     * end-game branches of update wait.
     */
    private boolean isBoardUp;
    private boolean isBoardDown;
    /**
     * gemsInitial.y when a scroll started, used as the easing start.
     */
    private int _preGemsY;
    private double _animBoardTime = 0;
    private double _animBoardTotalTime = 1.0;
    /**
     * Kind of the bubble in flight. It is copied from the first waiting slot at launch.
     */
    private Square.Type _tMoveBubble;
    /**
     * The loaded bubble and the next one. sqEmpty means the slot is empty, which happens when few
     * moves remain.
     */
    private Square.Type _tWaitBubble1;
    private Square.Type _tWaitBubble2;
    /**
     * _isMoveBubble1 runs the dragon fire feed sequence, and _isMoveBubble2 marks that the second
     * bubble's slide has been triggered for it.
     */
    private boolean _isMoveBubble1;
    private boolean _isMoveBubble2;
    /**
     * Either +1 or -1. It flips on each wall bounce so the fire sprite's rotation, dir *
     * dirChange, mirrors with the path.
     */
    private int dirChange;
    private float previousDir;
    /**
     * Launcher angle in degrees, clamped to -75..75. A positive angle points toward larger x.
     */
    private float dir;
    private double radians;
    private double _animTotalTime;
    private double _animTotalInitTime;
    private double _animHeart;
    private double _animStar1;
    private double _animStar2;
    private double _animStar3;
    /**
     * Set once the level is decided by an egg or by running out of moves. Checked to stop
     * PrepareDisappear early.
     */
    private boolean _isFinish;
    /**
     * Set when the win or fail animation starts. It hides the launcher, the moves counter and the
     * HUD text in render.
     */
    private boolean isRenderWin;
    public Preferences prefs;
    private boolean isMoreBubble;
    private boolean isLongLine;
    /**
     * Pull strength. A launch needs more than 15, and renderLine draws only above 15.
     */
    private double _strenthDistance;
    /**
     * Looping dragon sprite added after an Egg win. AutoMove2 removes it before the dance starts.
     */
    private ImageSprite isEggDragon;
    public LevelInfo _levelInfo = new LevelInfo();
    private BubbleLauncher _launcher;
    private ImageSprite isEye = null;
    /**
     * State to return to from pause, saved by pauseGame.
     */
    private State _oldState;
    /**
     * State to return to when the shop closes.
     */
    private State _stateBeforeShop;
    /**
     * Top-left slots for the loaded bubble, the second waiting bubble and the point the third
     * bubble slides in from. ReCalculateBubbleInit keeps the first slot in line with the aim.
     */
    private Coord cBubble1Pos;
    private Coord cBubble2Pos;
    private Coord cBubble3Pos;
    private TextureAtlas _atIcon;
    private TextureAtlas _atAll, _atBreak, _atSprite, _atFairy, _atEggWin;
    private TextureAtlas _atDragonDance, _atDragonDanceBg, _atDragonFail, _atDragonFailBg, _atDragonWinBlue, _atDragonWinGreen;
    private Array<Sprite> _lstDragonFire, _lstFire;
    private Match _mHint;
    private double _animTime;
    private ParticleEffect _efSnow;
    private ParticleEffect _efFall;
    private ParticleEffect _efSky;
    /**
     * The weather particle effect resetGame picked at random. It is drawn under everything else.
     */
    private ParticleEffect _efCurrent;
    /**
     * Tutorial prompts already shown. They are persisted so each prompt appears once across
     * levels.
     */
    private boolean isDisplayBoom;
    private boolean isDisplayRainbow;
    private boolean isSnow;
    private boolean isDisplayShop;
    /**
     * Images keyed by type name, for example "Type3", "ice1" or "point_Boom". A missing key yields
     * null, and the code then falls back to a cell's sprite.
     */
    Hashtable<String, TextureRegion> _imgHash = new Hashtable<String, TextureRegion>();
    Hashtable<String, BitmapFont> _htFont = new Hashtable<String, BitmapFont>();

    /**
     * Only sets up scratch input and timers. Textures arrive later through load() and
     * assignResources(), and the game starts in State.Loading.
     */
    public StateGame(PikachuApp mainApp) {
        super(mainApp);
        _mousePos = new Vector3();
        _playSoundEffect = true;
        initGame();
    }

    @Override
    public void load() {
        AssetManager assetManager = _parent.getAssetManager();
        _imgBackground = loadTexture(assetManager, "backgrounds/play_bg.jpg");
        // Only a 512x768 region is used. It is flipped vertically to match the y-down drawing used
        // throughout, where row 0 sits at the smallest y.
        _imgBackground.setRegion(0, 0, 512, 768);
        _imgBackground.flip(false, true);
        _trMainBg = _imgBackground;
        _atIcon = assetManager.get("icon.pak", TextureAtlas.class);
        _atAll = assetManager.get("all.pak", TextureAtlas.class);
        _atBreak = assetManager.get("break.pak", TextureAtlas.class);
        _atSprite = assetManager.get("sprite.pak", TextureAtlas.class);
        _atFairy = assetManager.get("fairy.pak", TextureAtlas.class);
        _atEggWin = assetManager.get("eggwin.pak", TextureAtlas.class);
        _atDragonDance = assetManager.get("dragondance.pak", TextureAtlas.class);
        _atDragonDanceBg = assetManager.get("dragondancebg.pak", TextureAtlas.class);
        _atDragonFail = assetManager.get("dragonfail.pak", TextureAtlas.class);
        _atDragonFailBg = assetManager.get("dragonfailbg.pak", TextureAtlas.class);
        _atDragonWinBlue = assetManager.get("dragonwinblue.pak", TextureAtlas.class);
        _atDragonWinGreen = assetManager.get("dragonwingreen.pak", TextureAtlas.class);
        _launcher = new BubbleLauncher(new Coord(_launcherPos), _atAll);
        // CELL_W / 2 is integer division, 33 when CELL_W is 67, so the slot sits on whole pixels.
        cBubble1Pos = new Coord(_launcher.getRealCenterX() - CELL_W / 2, _launcher.getRealCenterY() - CELL_W / 2);
        cBubble2Pos = new Coord(19, 767);
        cBubble3Pos = new Coord(59, 820);

        _imgHash.clear();
        _htFont.clear();
    }

    @Override
    public void unload() {
        _fontScore = null;
        _winGameDlg = null;
        _gameOverDlg = null;
        _pauseGameDlg = null;
        _sfPop = null;
        _sfShoot = null;
        _sfClick = null;
        _song = null;
        _blurBg = null;
        _btnPause.setBackground(null);
    }

    @Override
    public void assignResources() {
        super.assignResources();
        _isFacebookLogin = _parent.isFacebookLogin();
        AssetManager assetManager = _parent.getAssetManager();
        _fontScore = assetManager.get("fonts/score.fnt", BitmapFont.class);
        _fontScore2 = assetManager.get("fonts/score1.fnt", BitmapFont.class);
        _fontScore3 = assetManager.get("fonts/score3.fnt", BitmapFont.class);
        _fntMission = assetManager.get("fonts/mission.fnt", BitmapFont.class);

        // These keys double as atlas region names and as Square.getStringType() results, so render
        // can look a cell's image up by its type string.
        List<String> lstType = Arrays.asList("Type1", "Type2", "Type3", "Type4", "Type5", "Type6",
                "Type1Special", "Type2Special", "Type3Special", "Type4Special", "Type5Special", "Type6Special",
                "ice1", "ice2", "locker1", "locker2", "Boom", "Color", "Coin", "Transparent");
        for (String strType : lstType) {
            _imgHash.put(strType, _atIcon.findRegion(strType));
        }

        // point_ regions are the aiming dots. renderLine looks them up with the loaded bubble's
        // type.
        lstType = Arrays.asList("point_Type1", "point_Type2", "point_Type3",
                "point_Type4", "point_Type5", "point_Type6", "point_Boom", "point_Color");
        for (String strType : lstType) {
            _imgHash.put(strType, _atAll.findRegion(strType));
        }

        _htFont.put("Type", assetManager.get("fonts/Type.fnt", BitmapFont.class));

        // Frames of the dragon fire that feeds the next bubble. The feed sequence ends when
        // _idxDragon reaches the frame count.
        _lstDragonFire = _atAll.createSprites("dragonfire");
        _idxDragon = 0;
        _lstFire = _atBreak.createSprites("fire");
        _idxFire = 0;
        isEye = new ImageSprite(_parent, _atAll, "eye", 27, 672, 0.1f, 1, null);

        // Three weather effects. resetGame starts one of them at random as _efCurrent.
        _efSnow = new ParticleEffect();
        _efSnow.load(Gdx.files.internal("effects/snow.p"), _atAll);
        _efSnow.setPosition(320, 0);

        _efSky = new ParticleEffect();
        _efSky.load(Gdx.files.internal("effects/sky.p"), _atAll);
        _efSky.setPosition(0, 0);

        _efFall = new ParticleEffect();
        _efFall.load(Gdx.files.internal("effects/fall.p"), _atAll);
        _efFall.setPosition(0, 0);

        _loadingActive = _atAll.findRegion("star_bg_active");
        _loadingBg = _atAll.findRegion("star_bg");
        _trHelpBg = _atAll.findRegion("help_bg");
        _trMoveBg = _atAll.findRegion("move_bg");
        _trCoinBg = _atAll.findRegion("coin_bg");
        _trScore = _atAll.findRegion("score_bg");
        _trOneStar = _atAll.findRegion("one_star");
        _trOneStarGrey = _atAll.findRegion("one_star_grey");
        _trTwoStar = _atAll.findRegion("two_star");
        _trTwoStarGrey = _atAll.findRegion("two_star_grey");
        _trThreeStar = _atAll.findRegion("three_star");
        _trThreeStarGrey = _atAll.findRegion("three_star_grey");
        _trLevelBg = _atAll.findRegion("level_bg");
        _trWhiteStar = _atAll.findRegion("star_white");
        _trTapContinue = _atAll.findRegion("tap_to_continue");
        _trHeader = _atAll.findRegion("header");
        _trFooter = _atAll.findRegion("footer");
        _btnPause.setBackground(_atAll.findRegion("btn_pause"));

        _btnCart.setBackground(_atAll.findRegion("btn_cart"));

        _blurBg = _atAll.findRegion("blur");

        _song = assetManager.get("sounds/background.ogg", Music.class);
        _sfPop = assetManager.get("sounds/pop.ogg", Sound.class);
        _sfShoot = assetManager.get("sounds/shoot.ogg", Sound.class);
        _sfClick = assetManager.get("sounds/click.ogg", Sound.class);
        _sfStretch = assetManager.get("sounds/stretch.ogg", Sound.class);
        _sfExplosion = assetManager.get("sounds/explosion.ogg", Sound.class);
        _sfThunder = assetManager.get("sounds/thunder.ogg", Sound.class);
        _sfComplete = assetManager.get("sounds/complete.ogg", Sound.class);
        _sfCoin = assetManager.get("sounds/coin.ogg", Sound.class);
        _sfLetGo = assetManager.get("sounds/let_go.ogg", Sound.class);
        _sfBreak = assetManager.get("sounds/break.ogg", Sound.class);
        _sfFail = assetManager.get("sounds/fail.ogg", Sound.class);
        _sfMonsterFail = assetManager.get("sounds/monster_fail.ogg", Sound.class);
        _sfDragonWin = assetManager.get("sounds/target_achieved.ogg", Sound.class);
        // Must run after every asset field above is set, because resetGame swaps the background,
        // header and footer and draws the wait bubbles from these tables.
        resetGame();
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Ignores the type and returns the font stored under "Type".
     */
    private BitmapFont getFont(Square.Type t) {
        return _htFont.get("Type");
    }

    @Override
    public void update(double deltaT) {
        _mousePos.x = Gdx.input.getX();
        _mousePos.y = Gdx.input.getY();
        // Converts the pointer into world coordinates each frame, so render's hover logic sees the
        // same space as the touch handlers.
        _parent.unproject(_mousePos);
        if (_state == State.Loading) {
            AssetManager assetManager = _parent.getAssetManager();
            // AssetManager.update() returns true once the queue is done. assignResources then
            // resets the level, and displayMissionDlg moves the state to Mission.
            if (assetManager.update()) {
                assignResources();
                displayMissionDlg();
            }
            return;
        }

        int numParticles = _effects.size();
        // Particle effects advance by the graphics frame time rather than by deltaT.
        for (int i = 0; i < numParticles; ++i) {
            _effects.get(i).update(Gdx.graphics.getDeltaTime());
        }
        removeEndedFloatingScores();
        removeEndedParticles();

        // Intro scroll. With nLastRow 12 and CELL_H 58 the board eases from 105 to 105 - 5 * 58 =
        // -185 over _animTotalInitTime = 0.3 * 5 = 1.5 s, then the state becomes Wait.
        if (_state == State.InitialGame) {
            _animTime += deltaT;
            if (_animTime >= _animTotalInitTime) {
                if (_board.nLastRow >= MAX_ROW_IN_SCREEN) {
                    gemsInitial.y = INIT_GEM_Y - (_board.nLastRow - MAX_ROW_IN_SCREEN) * CELL_H;
                }
                _state = State.Wait;
                _animTime = 0;
            } else {
                if (_board.nLastRow >= MAX_ROW_IN_SCREEN) {
                    gemsInitial.y = Animation.easeLinear(_animTime, INIT_GEM_Y, -(_board.nLastRow - MAX_ROW_IN_SCREEN) * CELL_H, _animTotalInitTime);
                }
            }
        } else if (_state == State.PrepareInitialGame) {
            // One-second pause after the mission dialog before the intro scroll starts.
            _animTime += deltaT;
            if (_animTime >= 1.0) {
                _animTime = 0;
                _state = State.InitialGame;
            }
        }

        if (!_levelInfo.bDisplayHelp && _state == State.Wait) {
            nScoreInOne = 0;
        }

        List<Coord> lstNeighbor;
        // The shot moves by (moveX, moveY) per call, independent of deltaT, so its speed follows
        // the frame rate.
        if (_state == State.MovingBubble) {
            xCenter += moveX;
            // A wall hit clamps x onto the bound and reverses both moveX and dirChange. For
            // example, xCenter 1 against a left bound of 1.75 becomes 1.75 and heads the other
            // way.
            if (xCenter <= gemsInitial.x) {
                xCenter += gemsInitial.x - xCenter;
                moveX = -moveX;
                dirChange = -dirChange;
            } else if (xCenter >= RIGHT_BOUND) {
                xCenter += RIGHT_BOUND - xCenter;
                moveX = -moveX;
                dirChange = -dirChange;
            }
            yCenter += moveY;
            // While the bubble is still level with or below the loading slot, the launcher frame
            // follows its distance from the launcher centre: distance minus CELL_W/2, clamped to
            // 0..46, divided by 5. A distance of 23 gives frame round(4.6) = 5.
            if ((yCenter) >= cBubble1Pos.y) {
                double distance = Math.sqrt((yCenter + CELL_W / 2 - _launcher.getRealCenterY()) * (yCenter + CELL_W / 2 - _launcher.getRealCenterY())
                        + (xCenter + CELL_W / 2 - _launcher.getRealCenterX()) * (xCenter + CELL_W / 2 - _launcher.getRealCenterX())) - CELL_W / 2.0f;
                if (distance > DAY_CUNG_DIS)
                    distance = DAY_CUNG_DIS;
                if (distance < 0)
                    distance = 0;
                _launcher.setIdx((int) Math.round(distance / 5));
            } else {
                // Once the bubble has risen past the slot, the launcher relaxes to frame 0. If a
                // next bubble still sits left of the slot and no feed is running, the dragon fire
                // feed starts and the launcher eases back.
                _launcher.setIdx(0);
                if (!_isMoveBubble1 && xCenterWait < cBubble1Pos.x && !startMovingBubble2 && _tWaitBubble1 != Square.Type.sqEmpty) {
                    _isMoveBubble1 = true;
                    bubble2Alpha = true;
                    _isMoveBubble2 = false;
                    animFireTime = 0;
                    animResetLauncherTime = 0;
                    isResetLauncher = true;
                }
            }
            // Fire frames step every 0.1 s. After the last frame they loop from frame 3, so the
            // opening frames play only once per shot.
            _animFireTime += deltaT;
            if (_animFireTime >= 0.1) {
                ++_idxFire;
                if (_idxFire >= (_lstFire.size)) {
                    _idxFire = 3;
                }
                _animFireTime = 0;
            }

            // Built from the centre, CELL_W/2 past the top-left, and shrunk by 6 so the shot can
            // graze bubbles.
            rectMove.set(xCenter + CELL_W / 2, yCenter + CELL_W / 2, CELL_W / 2 - 6);
            // getCurrentPosition maps the bubble's centre to a cell, or to (-1,-1) outside the
            // grid. In that case nothing below runs and the bubble keeps flying.
            Coord pos = getCurrentPosition();
            if (pos.y != -1) {
                // The bubble already overlaps a filled cell, so it goes into whichever empty
                // neighbour of that cell is nearest by squared pixel distance.
                if (!_board.getSquare(pos.x, pos.y).isEmpty()) {
                    List<Coord> lstNeighbor1 = _board.getNeighbor(pos);
                    int preIndex = 0;
                    float distanceMin = Float.MAX_VALUE;
                    for (int i = 0; i < lstNeighbor1.size(); i++) {
                        if (_board.getSquare(lstNeighbor1.get(i).x, lstNeighbor1.get(i).y).isEmpty()) {
                            float imgX = (gemsInitial.x + lstNeighbor1.get(i).x * CELL_W + (lstNeighbor1.get(i).y % 2) * CELL_W / 2);
                            float imgY = (gemsInitial.y + lstNeighbor1.get(i).y * CELL_H);
                            float disX = Math.abs(xCenter - CELL_W / 2 - imgX);
                            float disY = Math.abs(yCenter - CELL_W / 2 - imgY);
                            float distance = disX * disX + disY * disY;
                            if (distanceMin > distance) {
                                distanceMin = distance;
                                preIndex = i;
                            }
                        }
                    }
                    _tBubble.x = lstNeighbor1.get(preIndex).x;
                    _tBubble.y = lstNeighbor1.get(preIndex).y;
                    _board.setType(_tBubble, _tMoveBubble);
                    _animTime = 0;
                    _state = State.PrepareDisappear;
                    System.out.println("Map state 2");
                } else if (yCenter - CELL_W / 2 < gemsInitial.y && pos.y == 0) {
                    if (!_board.getSquare(pos.x, pos.y).isEmpty()) {
                        List<Coord> lstNeighbor1 = _board.getNeighbor(pos);
                        int preIndex = 0;
                        float distanceMin = Float.MAX_VALUE;
                        for (int i = 0; i < lstNeighbor1.size(); i++) {
                            if (_board.getSquare(lstNeighbor1.get(i).x, lstNeighbor1.get(i).y).isEmpty()) {
                                float imgX = (gemsInitial.x + lstNeighbor1.get(i).x * CELL_W + (lstNeighbor1.get(i).y % 2) * CELL_W / 2);
                                float imgY = (gemsInitial.y + lstNeighbor1.get(i).y * CELL_H);
                                float disX = Math.abs(xCenter - CELL_W / 2 - imgX);
                                float disY = Math.abs(yCenter - CELL_W / 2 - imgY);
                                float distance = disX * disX + disY * disY;
                                if (distanceMin > distance) {
                                    distanceMin = distance;
                                    preIndex = i;
                                }
                            }
                        }
                        _tBubble.x = lstNeighbor1.get(preIndex).x;
                        _tBubble.y = lstNeighbor1.get(preIndex).y;
                        _board.setType(_tBubble, _tMoveBubble);
                        _animTime = 0;
                        _state = State.PrepareDisappear;

                    } else {
                        _tBubble.x = pos.x;
                        _tBubble.y = pos.y;
                        _board.setType(_tBubble, _tMoveBubble);

                        _animTime = 0;
                        _state = State.PrepareDisappear;
                        System.out.println("Map state 1: y" + pos.y);
                    }
                } else {
                    // The cell is free and below the top, so the code looks for a touching filled
                    // neighbour. Egg, Transparent and Coin neighbours use their full radius and
                    // others are shrunk by 6, so ordinary bubbles need a closer hit than these
                    // targets.
                    lstNeighbor = _board.getNeighbor(pos);
                    for (int i = 0; i < lstNeighbor.size(); i++) {
                        if (!_board.getSquare(lstNeighbor.get(i).x, lstNeighbor.get(i).y).isEmpty()) {
                            float imgX = (gemsInitial.x + lstNeighbor.get(i).x * CELL_W + (lstNeighbor.get(i).y % 2) * CELL_W / 2);
                            float imgY = (gemsInitial.y + lstNeighbor.get(i).y * CELL_H);
                            Square.Type neighborType = _board.getSquare(lstNeighbor.get(i).x, lstNeighbor.get(i).y).getType();
                            if (!Square.isEggType(neighborType)
                                    && neighborType != Square.Type.Transparent
                                    && neighborType != Square.Type.Coin) {
                                rectTemp.set(CELL_W / 2 + imgX, CELL_W / 2 + imgY, CELL_W / 2 - 6);
                            } else {
                                rectTemp.set(CELL_W / 2 + imgX, CELL_W / 2 + imgY, CELL_W / 2);
                            }
                            if (rectMove.overlaps(rectTemp)) {
                                // A Transparent neighbour pops with a break effect and is removed.
                                // The shot keeps flying.
                                if (neighborType == Square.Type.Transparent) {
                                    ImageSprite dis = new ImageSprite(_parent, _atBreak, "Transparent", (int) (CELL_W / 2 + imgX - 45),
                                            (int) (CELL_W / 2 + imgY - 44), 0.02857f, 1, null);
                                    _lstEffects.add(dis);
                                    _board.del(lstNeighbor.get(i).x, lstNeighbor.get(i).y);
                                } else if (neighborType == Square.Type.Coin) {
                                    ImageSprite dis = new ImageSprite(_parent, _atBreak, "Transparent", (int) ((CELL_W - 90) / 2 + imgX),
                                            (int) ((CELL_W - 88) / 2 + imgY), 0.02857f, 1, null);
                                    _lstEffects.add(dis);
                                    FloatingScore fs = new FloatingScore(_parent, _atAll.findRegion("coin"), (int) (CELL_W / 2 + imgX), (int) (CELL_W / 2 + imgY), 440, 36,
                                            Square.Type.sqEmpty, 1.0f, FloatingScore.AnimType.Transition, new IActivityRequestHandler.ICompleted() {

                                        @Override
                                        public void onCompleted(float x, float y) {
                                            ++nCoin;
                                            _parent.increaseCollect();
                                            prefs.putInteger("Coin", nCoin);
                                            prefs.flush();
                                        }
                                    });
                                    _floatingScores.add(fs);
                                    playEffectSound(SoundType.Coin);

                                    _board.del(lstNeighbor.get(i).x, lstNeighbor.get(i).y);
                                } else {
                                    _tBubble.x = pos.x;
                                    _tBubble.y = pos.y;
                                    _board.setType(_tBubble, _tMoveBubble);
                                    _animTime = 0;
                                    _state = State.PrepareDisappear;

                                    break;
                                }
                            } else if ((lstNeighbor.get(i).x == 0 && pos.x == 0 && lstNeighbor.get(i).y % 2 == 1)
                                    || (lstNeighbor.get(i).x == _board.col - 1 && pos.x == _board.col - 1 && lstNeighbor.get(i).y % 2 == 0)) {
                                _tBubble.x = pos.x;
                                _tBubble.y = pos.y;
                                _board.setType(_tBubble, _tMoveBubble);
                                _animTime = 0;
                                _state = State.PrepareDisappear;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Runs once per placed bubble. It bumps the neighbours, applies hazards and boosters, and
        // then gathers the matching group.
        if (_state == State.PrepareDisappear) {
            playEffectSound(SoundType.Pop);
            mMatchBubbles = new Match();
            boolean isBreak = false;
            lstNeighbor = _board.getNeighbor(_tBubble);
            for (Coord c : lstNeighbor) {
                // Each neighbour is pushed 5 px per index step away from the new bubble. The
                // neighbour one row up gets dy = -5, and render eases it out and back over its
                // buzz time.
                _board.getSquare(c.x, c.y).dy = (c.y - _tBubble.y) * 5;
                _board.getSquare(c.x, c.y).dx = (c.x - _tBubble.x) * 5;
                _board.getSquare(c.x, c.y).animTime = 0;
                _board.getSquare(c.x, c.y).isFire = true;
            }

            // Scans the neighbours in order. The first Hole, monster2 or egg ends the scan, while
            // a thunder gift on an ice-free neighbour fires and the scan goes on.
            if (_tMoveBubble != Square.Type.Boom) {
                for (Coord c : lstNeighbor) {
                    // A Hole swallows the shot: its image slides into the hole and the placed cell
                    // is cleared, so no match is looked for.
                    if (_board.getSquare(c.x, c.y).equals(Square.Type.Hole)) {
                        float srcX = gemsInitial.x + _tBubble.x * CELL_W + (_tBubble.y % 2) * CELL_W / 2 + CELL_W / 2;
                        float srcY = gemsInitial.y + _tBubble.y * CELL_H + CELL_W / 2;
                        float desX = gemsInitial.x +
                                c.x * CELL_W + (c.y % 2) * CELL_W / 2 + CELL_W / 2;
                        float desY = gemsInitial.y + c.y * CELL_H + CELL_W / 2;
                        FloatingScore fs = new FloatingScore(_parent, _imgHash.get(_board.getSquare(_tBubble.x, _tBubble.y).getStringType()), srcX, srcY, desX, desY,
                                Square.Type.sqEmpty, 1.0f, FloatingScore.AnimType.Hole, null);
                        _floatingScores.add(fs);
                        _board.del(_tBubble.x, _tBubble.y);
                        isBreak = true;
                        break;
                    } else if (_board.getSquare(c.x, c.y).equals(Square.Type.monster2)) {
                        playEffectSound(SoundType.Monster_Fail);
                        FloatingScore fs = new FloatingScore(_parent, _fntMission, "-1 move", gemsInitial.x +
                                c.x * CELL_W + (c.y % 2) * CELL_W / 2 + CELL_W / 2, gemsInitial.y + c.y * CELL_H + CELL_W / 2, 165, 700, Square.Type.sqEmpty,
                                new IActivityRequestHandler.ICompleted() {
                                    @Override
                                    public void onCompleted(float x, float y) {
                                        _remainMoves--;
                                        if (_remainMoves <= 0) {
                                            _isFinish = true;
                                            playEffectSound(SoundType.Fail);
                                            _animTime = 0;
                                            _state = State.PrepareGameOver;
                                        }
                                    }
                                });
                        _floatingScores.add(fs);
                        float desX = MathUtils.random(320, 700);
                        float desY = MathUtils.random(800, 1000);

                        FloatingScore fs1 = new FloatingScore(_parent, _imgHash.get(_board.getSquare(_tBubble.x, _tBubble.y).getStringType()), gemsInitial.x +
                                c.x * CELL_W + (c.y % 2) * CELL_W / 2 + CELL_W / 2, gemsInitial.y + c.y * CELL_H + CELL_W / 2, desX, desY,
                                Square.Type.sqEmpty, 1, FloatingScore.AnimType.Transition, null);
                        _floatingScores.add(fs1);

                        _board.del(_tBubble.x, _tBubble.y);
                        isBreak = true;
                        break;
                    } else if (_board.getSquare(c.x, c.y).nIceLevel == 0 && _board.getSquare(c.x, c.y).gift == Square.Gift.ThunderH) {
                        createThunder(c);
                    } else if (_board.getSquare(c.x, c.y).isEggType()) {
                        fireEggTarget(c);
                        isBreak = true;
                        break;
                    }
                }
                // With no hazard hit, the first special neighbour converts itself, the shot and
                // every ice-free normal cell around it to its normal colour, so the match search
                // below finds one large group.
                if (!isBreak) {
                    for (Coord c : lstNeighbor) {
                        if (Square.isSepcialCell(_board.getSquare(c.x, c.y).getType())) {
                            Square.Type specialType = Board.getNormalTypeOfSpecial(_board.getSquare(c.x, c.y).getType());
                            for (Coord nb : _board.getNeighbor(c)) {
                                if (Square.isNormalCell(_board.getSquare(nb.x, nb.y).getType()) && _board.getSquare(nb.x, nb.y).nIceLevel == 0) {
                                    _board.setType(nb, specialType);
                                }
                            }
                            _board.setType(c, specialType);
                            _board.setType(_tBubble, specialType);
                            isBreak = true;
                            break;
                        }
                    }
                    // A monster neighbour costs a move through the same delayed label, and only
                    // the first one found counts. This check runs even after a special conversion.
                    for (Coord c : lstNeighbor) {
                        if (_board.getSquare(c.x, c.y).isMonsterType()) {
                            playEffectSound(SoundType.Monster_Fail);
                            FloatingScore fs = new FloatingScore(_parent, _fntMission, "-1 move", gemsInitial.x +
                                    c.x * CELL_W + (c.y % 2) * CELL_W / 2 + CELL_W / 2, gemsInitial.y +
                                    c.y * CELL_H + CELL_W / 2, 165, 700, Square.Type.sqEmpty,
                                    new IActivityRequestHandler.ICompleted() {
                                        @Override
                                        public void onCompleted(float x, float y) {
                                            _remainMoves--;
                                            if (_remainMoves <= 0) {
                                                _isFinish = true;
                                                playEffectSound(SoundType.Fail);
                                                _animTime = 0;
                                                _state = State.PrepareGameOver;
                                            }
                                        }
                                    });
                            _floatingScores.add(fs);
                            break;
                        }
                    }
                }
            } else {
                // A Boom shot skips hazards and matching here. createBoom starts the animation and
                // pushes nearby cells, and PrepareDisappear2 then waits for that animation.
                createBoom(_tBubble);
            }
            // fireEggTarget has already moved the state to EggFall1. Returning keeps the code
            // below from overwriting it.
            if (_isFinish) return;
            if (!isBreak) {
                // A rainbow shot that is still on the board gathers every neighbouring normal
                // group of two or more. It also gathers a single neighbour when another ice-free
                // neighbour of the shot is equal to it by Square.equals.
                if (_tMoveBubble == Square.Type.Color && !_board.getSquare(_tBubble.x, _tBubble.y).isEmpty()) {
                    lstNeighbor = _board.getNeighbor(_tBubble);
                    mMatchBubbles.add(new Coord(_tBubble));
                    _board.getSquare(_tBubble.x, _tBubble.y).isProccess = true;
                    for (Coord c : lstNeighbor) {
                        if (Square.isNormalCell(_board.getSquare(c.x, c.y).getType())) {
                            Match result = _board.findJumBubble(c);
                            if (result.size() >= 2) {
                                mMatchBubbles.addAll(result);
                            } else {
                                boolean isAdded = false;
                                for (Coord cc : lstNeighbor) {
                                    if (!cc.equals(c) && _board.getSquare(cc.x, cc.y).nIceLevel == 0 && _board.getSquare(cc.x, cc.y).equals(_board.getSquare(c.x, c.y))) {
                                        mMatchBubbles.add(c);
                                        isAdded = true;
                                        break;
                                    }
                                }
                                if (!isAdded) {
                                    _board.getSquare(c.x, c.y).isProccess = false;
                                }
                            }
                        }
                    }
                } else if (_tMoveBubble != Square.Type.Boom) {
                    // findJumBubble returns the group connected to the shot cell. Fewer than 3
                    // cells means nothing pops.
                    mMatchBubbles = _board.findJumBubble(_tBubble);
                }

                // Each consecutive popping shot raises _multiplier, and cell value is 15 + 5 *
                // multiplier: the first pop scores 20 per cell, and the second scores 25 with a
                // combo banner and achievement level 1. A rainbow that gathers fewer than 3 cells
                // resets the multiplier but still deletes what it gathered.
                if (mMatchBubbles.size() >= 3 || _tMoveBubble == Square.Type.Color) {
                    if (mMatchBubbles.size() >= 3) {
                        ++_multiplier;
                        if (_multiplier >= 2) {
                            FairyNotify notify = new FairyNotify(_parent, _atFairy, "notifybg", _atAll.findRegion("txt_combo"), 228, 500, _multiplier, _fntMission);
                            _lstEffects.add(notify);

                            _parent.unlockAchieveCombo(_multiplier - 1);
                        }
                    } else _multiplier = 0;
                    for (Coord c : mMatchBubbles) {
                        deleteOneCell(c, DelType.Normal);
                    }
                } else if (_tMoveBubble != Square.Type.Boom) {
                    // A normal shot that pops nothing breaks the combo. A Boom leaves the
                    // multiplier as it is.
                    _multiplier = 0;
                }
                _animTime = 0;
                _state = State.PrepareDisappear2;
            } else {
                // A hazard or booster path skips matching and always breaks the combo.
                _animTime = 0;
                _multiplier = 0;
                _state = State.PrepareDisappear2;
            }
        } else if (_state == State.PrepareDisappear2) {
            // Boom and thunder animations must finish first, because they remove cells that decide
            // what is left hanging.
            if (lstAnim.size() == 0) {
                // Each cell findFallBubble reports becomes a falling image toward
                // DESTROY_BUBBLE_Y, drifting 30..100 px left or right, and is removed from the
                // board now. Its points arrive on landing through createEffectForOneBubble.
                mFallBubbles = _board.findFallBubble();
                for (Coord c : mFallBubbles) {
                    float imgX = (gemsInitial.x + c.x * CELL_W + (c.y % 2) * CELL_W / 2);
                    float imgY = (gemsInitial.y + c.y * CELL_H);
                    float extraX = MathUtils.random(30, 100);
                    if (MathUtils.randomBoolean()) {
                        extraX = -extraX;
                    }
                    Square s = _board.getSquare(c.x, c.y);
                    final Square.Type type = s.getType();
                    int point;
                    // Normal, Transparent and Coin cells are worth 15 + 5 * multiplier and
                    // anything else 50. The value is copied into a final local because the
                    // anonymous callback needs it.
                    if (Square.isNormalCell(type) || s.equals(Square.Type.Transparent) || s.equals(Square.Type.Coin)) {
                        point = 15 + _multiplier * 5;
                    } else {
                        point = 50;
                    }
                    TextureRegion tmpRegion = _imgHash.get(s.getStringType());
                    // A cell still under ice falls as the ice image.
                    if (_board.getSquare(c.x, c.y).nIceLevel > 0) {
                        tmpRegion = _imgHash.get("ice1");
                    }

                    final int finalPoint = point;
                    FloatingScore fs = new FloatingScore(_parent, tmpRegion, imgX, imgY, imgX + extraX, DESTROY_BUBBLE_Y + MathUtils.random(95),
                            Square.Type.sqEmpty, 1.0f, FloatingScore.AnimType.Fall, new IActivityRequestHandler.ICompleted() {

                        @Override
                        public void onCompleted(float x, float y) {
                            StateGame.this.createEffectForOneBubble(x, y, type, finalPoint);
                        }
                    });
                    // A cell drawn by a sprite falls as that sprite. A cell with neither an image
                    // nor a sprite gets no faller, so its points are never added.
                    if (tmpRegion == null) {
                        fs.setImageSprite(s.spSprite);
                    }
                    if (tmpRegion != null || s.spSprite != null) {
                        _floatingScores.add(fs);
                    }
                    increaseKillMonster(c);
                    _board.del(c.x, c.y);
                }
                if (_isFinish) return;
                _animTime = 0;
                _state = State.DisappearingEffect;
            }
        } else if (_state == State.DisappearingEffect) {
            mFallBubbles.clear();
            mMatchBubbles.clear();
            _board.endAnimation();
            _board.resizeBoard();
            _animTime = 0;
            if (_remainMoves <= 0) {
                playEffectSound(SoundType.Fail);
                _state = State.PrepareGameOver;
            } else {
                _animTime = 0;
                // Scroll up when the bottom of the last row passes 7 * CELL_H + INIT_GEM_Y. With
                // CELL_H 58 the limit is 511, and nLastRow 9 at y 105 reaches 105 + 10 * 58 = 685.
                if (gemsInitial.y + ((_board.nLastRow + 1)) * CELL_H > MAX_ROW_IN_SCREEN * CELL_H + INIT_GEM_Y) {
                    _preGemsY = (int) gemsInitial.y;
                    _animBoardTime = 0;
                    isBoardUp = true;
                } else if (gemsInitial.y + _board.nLastRow * CELL_H < MAX_ROW_IN_SCREEN * CELL_H + INIT_GEM_Y && gemsInitial.y < INIT_GEM_Y) {
                    _preGemsY = (int) gemsInitial.y;
                    _animBoardTime = 0;
                    isBoardDown = true;
                }
                // Aims at (320, 0), which resets the pull strength to 0 and returns the launcher
                // and loaded bubble to rest.
                changeLauncherDirection(320, 0);
                // Passes each current waiting kind to _board.randomBubble, which chooses the
                // replacement. Empty slots stay empty.
                if (_tWaitBubble1 != Square.Type.sqEmpty) {
                    _tWaitBubble1 = _board.randomBubble(_tWaitBubble1);
                }
                if (_tWaitBubble2 != Square.Type.sqEmpty) {
                    _tWaitBubble2 = _board.randomBubble(_tWaitBubble2);
                }
                _state = State.Wait;
            }
        }
        // Board scrolling takes over the else-if chain, so TimeFinished, AutoMove and the
        // game-over phases wait out the 1 s scroll.
        if (isBoardDown) {
            _animBoardTime += deltaT;
            if (_animBoardTime >= _animBoardTotalTime) {
                isBoardDown = false;
                // Scroll down ends with the last row's top at 511 but never below INIT_GEM_Y.
                // nLastRow 5 with CELL_H 58 gives 511 - 290 = 221, which is clamped to 105.
                float tempY = _preGemsY + INIT_GEM_Y + MAX_ROW_IN_SCREEN * CELL_H - (_preGemsY + _board.nLastRow * CELL_H);
                if (tempY > INIT_GEM_Y) tempY = INIT_GEM_Y;
                gemsInitial.y = tempY;
            } else {
                float tempY = Animation.easeLinear(_animBoardTime, _preGemsY, MAX_ROW_IN_SCREEN * CELL_H + INIT_GEM_Y - (_preGemsY + _board.nLastRow * CELL_H), _animBoardTotalTime);
                if (tempY > INIT_GEM_Y) tempY = INIT_GEM_Y;
                gemsInitial.y = tempY;
            }
        } else if (isBoardUp) {
            _animBoardTime += deltaT;
            if (_animBoardTime >= _animBoardTotalTime) {
                isBoardUp = false;
                // Scroll up ends with the last row's top at 511. nLastRow 9 gives 511 - 9 * 58 =
                // -11.
                gemsInitial.y = _preGemsY + (MAX_ROW_IN_SCREEN * CELL_H + INIT_GEM_Y) - (_preGemsY + _board.nLastRow * CELL_H);
            } else {
                float tempY = Animation.easeLinear(_animBoardTime, _preGemsY, MAX_ROW_IN_SCREEN * CELL_H + INIT_GEM_Y - (_preGemsY + _board.nLastRow * CELL_H), _animBoardTotalTime);
                gemsInitial.y = tempY;
            }
        } else if (_state == State.TimeFinished) {
            gameOver();
        } else if (_state == State.AutoMove) {
            _animTime += deltaT;
            if (_animTime >= 0.5) {
                _animTime = 0;
                _state = State.AutoMove1;
            }
        } else if (_state == State.AutoMove1) {
            // Spends the leftover moves as a bonus. Every 0.4 s one move throws the loaded bubble
            // off the bottom, or a random normal kind 1..6 once the queue is empty, and each lands
            // for 50 points. With 3 moves left, AutoMove2 comes after four steps, 1.6 s.
            _animTime += deltaT;
            if (_animTime >= 0.4f) {
                _animTime = 0;
                if (_remainMoves > 0) {
                    --_remainMoves;
                    Square.Type randomType;
                    TextureRegion tempRegion;
                    if (_tWaitBubble1 != Square.Type.sqEmpty) {
                        randomType = _tWaitBubble1;
                        _tWaitBubble1 = Square.Type.sqEmpty;
                        // Board.htType maps some kinds to another key whose string names the image
                        // to show.
                        if (Board.htType.containsKey(randomType)) {
                            tempRegion = _imgHash.get(Board.htType.get(randomType).toString());
                        } else {
                            tempRegion = _imgHash.get(randomType.toString());
                        }
                    } else {
                        // Random
                        randomType = Square.numToType(MathUtils.random(1, 6));
                        tempRegion = _imgHash.get(randomType.toString());
                    }
                    float desX = MathUtils.random(50, 150);
                    if (MathUtils.randomBoolean()) {
                        desX = -desX;
                    }
                    // The throw starts from the loaded bubble's slot, and xCenter is reused as its
                    // start point.
                    xCenter = xCenterWait + CELL_W / 2;
                    yCenter = yCenterWait + CELL_W / 2;
                    final Square.Type type1 = randomType;
                    FloatingScore fs = new FloatingScore(_parent, tempRegion, xCenter, yCenter, xCenter + desX,
                            DESTROY_BUBBLE_Y + MathUtils.random(95), Square.Type.sqEmpty, 1.0f, FloatingScore.AnimType.FallEnd, new IActivityRequestHandler.ICompleted() {

                        @Override
                        public void onCompleted(float x, float y) {
                            StateGame.this.createEffectForOneBubble(x, y, type1, 50);
                        }
                    });
                    _floatingScores.add(fs);
                    playEffectSound(SoundType.Shoot);
                } else {
                    _state = State.AutoMove2;
                }
            }
        } else if (_state == State.AutoMove2) {
            // After 0.5 s the dance background and dragon replace the egg dragon, and isRenderWin
            // hides the HUD.
            _animTime += deltaT;
            if (_animTime >= 0.5) {
                isRenderWin = true;
                _lstEffects.remove(isEggDragon);
                ImageSprite danceBg = new ImageSprite(_parent, _atDragonDanceBg, "dragon_dance_bg", 0, 0, 0.1f, 6, null);
                danceBg.setSize(640, 900);
                danceBg.setRepeatRange(20, -1);
                _lstEffects.add(danceBg);
                ImageSprite danceWin = new ImageSprite(_parent, _atDragonDance, "dragon_win", 0, 290, 0.1f, 6, null);
                danceWin.setSize(495, 610);
                danceWin.setRepeatRange(20, -1);
                _lstEffects.add(danceWin);
                playEffectSound(SoundType.DragonWin);
                _animTime = 0;
                _state = State.AutoMove3;
            }
        } else if (_state == State.AutoMove3) {
            // Every 2.7 s this checks whether any floating item still carries a bubbleType. Only
            // when none does is the win dialog opened by finishGame.
            _animTime += deltaT;
            if (_animTime >= 2.7f) {
                boolean isFinish = true;
                for (FloatingScore score : _floatingScores) {
                    if (score.bubbleType != Square.Type.sqEmpty) {
                        isFinish = false;
                    }
                }
                if (isFinish) {
                    finishGame();
                }
                _animTime = 0;
            }
        } else if (_state == State.PrepareGameOver) {
            // After 0.5 s the fail backdrop and dragon are added, and isRenderWin hides the HUD.
            _animTime += deltaT;
            if (_animTime >= 0.5) {
                ImageSprite failBg = new ImageSprite(_parent, _atDragonFailBg, "dragon_fail_bg", 140, 219, 0.1f, 4, null);
                failBg.setSize(498, 671);
                failBg.setRepeatRange(15, -1);
                _lstEffects.add(failBg);
                ImageSprite failDragon = new ImageSprite(_parent, _atDragonFail, "dragon_fail", -10, 499, 0.1f, 4, null);
                failDragon.setRepeatRange(11, -1);
                failDragon.setSize(289, 391);
                _lstEffects.add(failDragon);

                isRenderWin = true;
                _animTime = 0;
                _state = State.PrepareGameOver2;
            }
        } else if (_state == State.PrepareGameOver2) {
            // gameOver changes the state, so this branch runs its 2.4 s wait only once.
            _animTime += deltaT;
            if (_animTime >= 2.4f) {
                gameOver();
            }
        }

        if (_animHeart < _animTotalTime) {
            _animHeart += deltaT;
        }
        // Count score draw
        if (_drawPoint < _points) {
            // Closes 10% of the gap per frame, at least 5. From 0 toward 200 the shown score goes
            // 20, 38, and so on, and a step that would pass _points is clamped to it.
            int increase = (int) ((_points - _drawPoint) * 0.1);
            if (increase < 5) increase = 5;
            if (_drawPoint + increase <= _points) {
                _drawPoint += increase;
            } else {
                _drawPoint = _points;
            }
        }

        // Progressbar draw
        if (_animStar1 >= 0 && _animStar1 < _animStarTotal) {
            _animStar1 += deltaT;
        }

        if (_animStar2 >= 0 && _animStar2 < _animStarTotal) {
            _animStar2 += deltaT;
        }

        if (_animStar3 >= 0 && _animStar3 < _animStarTotal) {
            _animStar3 += deltaT;
        }

        if (_animTargetTime < _animStarTotal) {
            _animTargetTime += deltaT;
        }

        // Loops a 0..1 s timer, restarting at deltaT instead of 0.
        if (_animArrowTime < 1) {
            _animArrowTime += deltaT;
        } else {
            _animArrowTime = deltaT;
        }

        // Every 0.3 s the shake timer restarts and the index steps through 0..3.
        if (_animShakeTime < _animShakeTimeTotalTime) {
            _animShakeTime += deltaT;
        } else {
            _animShakeTime = 0;
            ++_animShakeIndex;
            if (_animShakeIndex >= arShake.length) {
                _animShakeIndex = 0;
            }
        }

        // Dragon feed. On each 0.05 s frame the first four frames push the loaded bubble 2 px
        // right (8 px in all), frame 5 starts the second bubble's slide, and reaching the frame
        // count rewinds to 0 and ends the sequence.
        if (_isMoveBubble1) {
            animFireTime += deltaT;
            if (animFireTime >= 0.05f) {
                animEyeTime = 0;
                isRenderEye = false;
                ++_idxDragon;
                if (_idxDragon <= 4) {
                    xCenterWait += 2;
                }
                if (_idxDragon >= 5 && !startMovingBubble2 && !_isMoveBubble2) {
                    animStartMovingBubbleTime = 0;
                    startMovingBubble2 = true;
                    _isMoveBubble2 = true;
                }
                if (_idxDragon == _lstDragonFire.size) {
                    _idxDragon = 0;
                    _isMoveBubble1 = false;
                }
                animFireTime = 0;
            }
        }

        if (startMovingBubble2) {
            // A 0.5 s arc for the new loaded bubble. For 0.2 s it rises 100 px (easeInQuad) while
            // moving 100 px right, then for 0.3 s it drops into cBubble1Pos. At the end all
            // positions snap to their slots.
            animStartMovingBubbleTime += deltaT;
            if (animStartMovingBubbleTime >= 0.5) {
                xCenterWait = cBubble1Pos.x;
                yCenterWait = cBubble1Pos.y;
                xCenterBubble2 = cBubble2Pos.x;
                yCenterBubble2 = cBubble2Pos.y;
                startMovingBubble2 = false;
            } else {
                int BW = 100;
                int BH = 100;
                if (animStartMovingBubbleTime <= 0.2f) {
                    yCenterWait = Animation.easeInQuad(animStartMovingBubbleTime, cBubble2Pos.y, -BH, 0.2);
                    xCenterWait = Animation.easeLinear(animStartMovingBubbleTime, cBubble2Pos.x, BW, 0.2);
                } else {
                    yCenterWait = Animation.easeInQuad(animStartMovingBubbleTime - 0.2, cBubble2Pos.y - BH, (cBubble1Pos.y - (cBubble2Pos.y - BH)), 0.3);
                    xCenterWait = Animation.easeLinear(animStartMovingBubbleTime - 0.2, cBubble2Pos.x + BW, cBubble1Pos.x - (cBubble2Pos.x + BW), 0.3);
                }
                if (animStartMovingBubbleTime >= 0.1f && animStartMovingBubbleTime <= 0.3f) {
                    // Between 0.1 s and 0.3 s the next bubble slides from the third point into the
                    // second slot.
                    yCenterBubble2 = Animation.easeInQuad(animStartMovingBubbleTime - 0.1f, cBubble3Pos.y, cBubble2Pos.y - cBubble3Pos.y, 0.2);
                    xCenterBubble2 = Animation.easeInQuad(animStartMovingBubbleTime - 0.1f, cBubble3Pos.x, cBubble2Pos.x - cBubble3Pos.x, 0.2);
                }
            }
        }

        if (_idxDragon == 0) {
            // The eye blinks only while the dragon is idle. The timer is set back to -1.5..-2.5,
            // so with -2.0 the next blink comes 3 s later.
            animEyeTime += deltaT;
            if (animEyeTime >= 1) {
                animEyeTime = -MathUtils.random(1.5f, 2.5f);
                isEye.reset();
                isRenderEye = true;
            }
        }

        // Hides the eye as soon as its one-shot animation reports finished.
        if (isEye.isFinish()) {
            isRenderEye = false;
        }

        if (isResetLauncher) {
            // Eases the launcher angle from dir to 0 over 0.3 s without touching dir itself. At
            // the end a Wait-state reset also zeroes the pull and restores the bubble.
            animResetLauncherTime += deltaT;
            if (animResetLauncherTime >= 0.3f) {
                if (_state == State.Wait) {
                    changeLauncherDirection(320, 0);
                }
                changeLauncherTempDirection(0);
                _strenthDistance = 0;
                isResetLauncher = false;
            } else {
                float tempDir = Animation.easeLinear(animResetLauncherTime, dir, -dir, 0.3);
                changeLauncherTempDirection(tempDir);
            }
        }

        // One tutorial prompt per frame at most, and only when no help is showing. Each prompt
        // fills _levelInfo with one page of text and writes its flag so it appears once. The shop
        // prompt comes first, at 10 coins, and highlights the cart button.
        if (!isDisplayShop && nCoin >= 10 && !_levelInfo.bDisplayHelp) {
            isDisplayShop = true;
            prefs.putBoolean("DisplayShop", true);
            prefs.flush();
            _levelInfo.nHelpIndex = 0;
            _levelInfo.fFontRatio = 1;
            _levelInfo.isShowWaitBubble = false;
            _levelInfo.lstInstruction.clear();
            _levelInfo.lstPos.clear();
            _levelInfo.lstPos.add(new Coord(-1, -1));
            ArrayList<String> intr = new ArrayList<String>();
            intr.add("Now, you can go to Shop");
            intr.add("to buy booster.");
            _levelInfo.lstInstruction.add(intr);
            _levelInfo.btnShow = _btnCart;
            _levelInfo.bDisplayHelp = true;
        } else if (!isDisplayBoom && _tWaitBubble1 == Square.Type.Boom && !_levelInfo.bDisplayHelp) {
            isDisplayBoom = true;
            prefs.putBoolean("DisplayBoom", true);
            prefs.flush();
            _levelInfo.nHelpIndex = 0;
            _levelInfo.fFontRatio = 1;
            _levelInfo.isShowWaitBubble = true;
            _levelInfo.lstInstruction.clear();
            _levelInfo.lstPos.clear();
            _levelInfo.lstPos.add(new Coord(-1, -1));
            ArrayList<String> intr = new ArrayList<String>();
            intr.add("Use Boom to destroy");
            intr.add("a block of 8 Bubbles.");
            _levelInfo.lstInstruction.add(intr);
            _levelInfo.btnShow = null;
            _levelInfo.bDisplayHelp = true;
        } else if (!isDisplayRainbow && _tWaitBubble1 == Square.Type.Color && !_levelInfo.bDisplayHelp) {
            isDisplayRainbow = true;
            prefs.putBoolean("DisplayRainBow", true);
            prefs.flush();
            _levelInfo.nHelpIndex = 0;
            _levelInfo.fFontRatio = 1;
            _levelInfo.isShowWaitBubble = true;
            _levelInfo.lstInstruction.clear();
            _levelInfo.lstPos.clear();
            _levelInfo.lstPos.add(new Coord(-1, -1));
            ArrayList<String> intr = new ArrayList<String>();
            intr.add("Use Rainbow to pop");
            intr.add("any Block Bubbles.");
            _levelInfo.lstInstruction.add(intr);
            _levelInfo.btnShow = null;
            _levelInfo.bDisplayHelp = true;
        }
        int numSprites = _lstEffects.size();
        // Removing in place shifts the rest down, so the index and count step back together.
        for (int i = 0; i < numSprites; ++i) {
            if (_lstEffects.get(i).isFinish()) {
                _lstEffects.remove(i);
                --i;
                --numSprites;
            }
        }
        numSprites = lstAnim.size();
        for (int i = 0; i < numSprites; ++i) {
            if (lstAnim.get(i).isFinish()) {
                lstAnim.remove(i);
                --i;
                --numSprites;
            }
        }
        if (_efCurrent != null) {
            _efCurrent.update((float) deltaT);
        }

        // Every 0.15 s the pulsing star index advances, wrapping from 31 to 0.
        if ((animStarWhiteTime += deltaT) >= animStarWhiteTotalTime) {
            animStarWhiteTime = 0;
            ++idxStarWhite;
            if (idxStarWhite > STAR_WHITE) {
                idxStarWhite = 0;
            }
        }

        // Restarts the 0.4 s rainbow rotation.
        if ((_animColorRotateTime += deltaT) >= _animColorRotateTotalTime) {
            _animColorRotateTime = 0;
        }
        // Lets the board advance its own cell timers, such as animTime, used by render's buzz
        // offsets.
        _board.updateTime(deltaT);
    }

    private void renderLine(SpriteBatch batch) {
        // Draws aiming dots only while the player is pulling with strength over 15. There are 8
        // dots, or 18 after the long-line booster, spaced 34 px along the aim.
        if (!isClickLauncher || (_strenthDistance <= 15)) {
            return;
        }
        double animZoomTotalLine = 0.1f;
        int totalLine = 8;
        if (isLongLine) {
            totalLine = 18;
        }
        int dis = 34;
        int center = 37;
        // At dir 0 each step is (0, -34), toward smaller y. At dir 30 it is (17, -29.4).
        float desX = (float) (dis * Math.sin(radians));
        float desY = -(float) (dis * Math.cos(radians));
        // The first dot starts 37 px from the launcher along the aim. At dir 0 with LINE_WIDTH 24
        // that is x 320 - 12 = 308, y 700.
        float initX = 320 + (float) (center * Math.sin(radians)) - LINE_WIDTH / 2;
        float initY = _launcherPos.y - (float) (center * Math.cos(radians)) + center;
        float newX = initX;
        float newY = initY;
        for (int i = 1; i <= totalLine; ++i) {
            newX += desX;
            newY += desY;
            // Dots bounce between the inset bounds the same way the shot bounces between the
            // walls.
            if (newX <= LEFT_BOUND_LINE) {
                newX += LEFT_BOUND_LINE - newX;
                desX = -desX;
            } else if (newX >= RIGHT_BOUND_LINE) {
                newX += RIGHT_BOUND_LINE - newX;
                desX = -desX;
            }
            float dw = 0;
            Coord pos = getCoord(newX, newY);
            // A dot off the grid (x -1) is still drawn. Only a filled grid cell ends the line.
            if (pos.x < 0 || _board.getSquare(pos.x, pos.y).isEmpty()) {
                // The highlighted dot grows by 3 px per side. Up to two dots on either side grow
                // by easeOutQuad of a shortened time: one step away uses 0.1 - 0.1/3 ≈ 0.067 s of
                // the 0.1 s curve.
                if (curIndexLine == i) {
                    dw = 3;
                } else if (curIndexLine - i < 3 && curIndexLine - i > 0) {
                    double newAnimTime = animZoomTotalLine - (curIndexLine - i) * animZoomTotalLine / 3;
                    if (newAnimTime < 0) {
                        newAnimTime += animZoomTotalLine;
                    }
                    dw = Animation.easeOutQuad(newAnimTime, 0, 3, animZoomTotalLine);
                } else if ((i - curIndexLine) > 0 && (i - curIndexLine) < 3) {
                    double newAnimTime = animZoomTotalLine - (i - curIndexLine) * animZoomTotalLine / 3;
                    if (newAnimTime < 0) {
                        newAnimTime += animZoomTotalLine;
                    }
                    dw = Animation.easeOutQuad(newAnimTime, 0, 3, animZoomTotalLine);
                }
                batch.draw(
                        _imgHash.get("point_" +
                                Square.getStringType(_tWaitBubble1)),
                        newX - dw, newY - dw, LINE_WIDTH + 2 * dw, LINE_WIDTH + 2 * dw);
            } else {
                break;
            }
        }
        // The highlight moves one dot every 0.1 s of frame time and wraps to dot 1 after the last.
        animZoomLine += Gdx.graphics.getDeltaTime();
        if (animZoomLine > animZoomTotalLine) {
            animZoomLine -= animZoomTotalLine;
            ++curIndexLine;
            if (curIndexLine > totalLine) {
                curIndexLine = 1;
            }
        }
    }

    private void removeEndedParticles() {
        // Same in-place removal as the effect lists, keyed on ParticleEffect.isComplete().
        int numParticles = _effects.size();

        for (int i = 0; i < numParticles; ++i) {
            if (_effects.get(i).isComplete()) {

                _effects.remove(i);
                --i;
                --numParticles;
            }
        }
    }

    private void removeEndedFloatingScores() {
        // Walks backward so a removal never shifts an entry that is still to be visited.
        final int numScores = _floatingScores.size();
        for (int i = numScores - 1; i >= 0; --i) {
            if (_floatingScores.get(i).isFinished()) {
                _floatingScores.remove(i);
            }
        }
    }

    @Override
    public void renderBg() {
        SpriteBatch batch = _parent.getSpriteBatch();
        if (_state == State.Mission) {
            _missionDlg.renderBg(batch);
        } else if (_state == State.PauseGame && _pauseGameDlg != null) {
            _pauseGameDlg.renderBg(batch);
        } else if (_state == State.FinishGame) {
            _winGameDlg.renderBg(batch);

        } else if (_state == State.GameOver) {
            _gameOverDlg.renderBg(batch);

        }
    }

    @Override
    public void renderDialog() {
        SpriteBatch batch = _parent.getSpriteBatch();
        if (_state == State.FinishGame && _winGameDlg != null) {
            _winGameDlg.render();
        } else if (_state == State.GameOver && _gameOverDlg != null) {
            _gameOverDlg.render();
        } else if (_state == State.PauseGame && _pauseGameDlg != null) {
            _pauseGameDlg.render();
        } else if (_state == State.Mission && _missionDlg != null) {
            _missionDlg.render(batch);
        }
    }

    @Override
    public void render() {
        SpriteBatch batch = _parent.getSpriteBatch();
        if (_state == State.Loading) {
            return;
        }

        if (_efCurrent != null) {
            _efCurrent.draw(batch);
        }

        batch.draw(_trFooter, 0, 784);
        // 32 stars run along the top of the board. Java's % keeps the sign, so (idx - i) % 8 == 0
        // also matches negative multiples: with idx 3, stars 3, 11, 19 and 27 pulse.
        for (int i = 0; i <= STAR_WHITE; i++) {
            if ((idxStarWhite - i) % 8 == 0) {
                float dw = Math.round(Animation.easeInOutZoom(animStarWhiteTime, 0, 4, animStarWhiteTotalTime));
                batch.draw(_trWhiteStar, i * 17 + gemsInitial.x + 30 - dw, gemsInitial.y - 20 - dw, 16 + 2 * dw, 16 + 2 * dw);
            } else {
                batch.draw(_trWhiteStar, i * 17 + gemsInitial.x + 30, gemsInitial.y - 20);
            }
        }

        renderLine(batch);
        // The launcher HUD and moves counter disappear once a win or fail animation has started.
        if (!isRenderWin) {
            batch.draw(_trMoveBg, 96, 690);
            if (isSnow) {
                batch.draw(_trMoveBgSnow, 105, 663);
            }
            _launcher.render(batch);
            _btnCart.render();
            if (isSnow) {
                batch.draw(_btnShopSnow, 507, 749);
            }

            // At 5 moves or fewer the counter turns red with a pulsing alpha. The colour is reset
            // after drawing so later text is unaffected.
            if (_remainMoves <= 5) {
                _fontScore3.setColor(1, 0, 0, Animation.easeInOutZoom(_animShakeTime, 0.5f, 0.5f, _animShakeTimeTotalTime));
            }
            // Centres the number in a 39 px box starting at x 146.
            BitmapFont.TextBounds bounds = _fontScore3.getBounds("" + _remainMoves);
            _fontScore3.draw(batch, "" + _remainMoves, 146 + (39 - bounds.width) / 2, 689);
            _fontScore3.setColor(1, 1, 1, 1);
        }

        // During the mission dialog the board is not drawn.
        if (_state != State.Mission) {
            for (int j = 0; j < _board.row; j++) {
                for (int i = 0; i < _board.col; i++) {
                    Square sq = _board.getSquare(i, j);
                    if (!sq.isEmpty()) {
                        TextureRegion img = _imgHash.get(sq.getStringType());
                        float imgX = gemsInitial.x + CELL_W * i + (j % 2) * CELL_W / 2;
                        float imgY = gemsInitial.y + CELL_H * j;
                        // Only normal and special cells get the bump or buzz offsets, and only
                        // once their animTime is at least 0.
                        if (Square.isNormalCell(sq.getType())
                                || Square.isSepcialCell(sq.getType())) {
                            if (sq.animTime >= 0) {
                                if (sq.isFire) {
                                    imgX += Animation.easeInOutZoom(sq.animTime, 0, sq.dx, sq.animBuzzTime);
                                    imgY += Animation.easeInOutZoom(sq.animTime, 0, sq.dy, sq.animBuzzTime);
                                } else if (sq.isBuzz) {
                                    // Buzz picks an offset from the time in milliseconds: animTime
                                    // 0.0126 rounds to 13, and 13 % 4 = 1 gives (0, 1).
                                    int idx = (int) (Math.round(sq.animTime * 1000) % 4);
                                    imgX += arShakeX[idx];
                                    imgY += arShakeY[idx];
                                }
                            }
                        }
                        float dw = 0;
                        Color imgColor = new Color(1, 1, 1, 1);

                        // Before the intro, rows from MAX_ROW_INIT down stay hidden.
                        if (_state == State.PrepareInitialGame) {
                            if (j >= MAX_ROW_INIT) {
                                continue;
                            }
                        } else if (_state == State.InitialGame) {
                            if (j >= MAX_ROW_INIT) {
                                if (_animTime >= (j - MAX_ROW_INIT) * _animTotalInitTime / (_board.nLastRow + 1 - MAX_ROW_IN_SCREEN)) {
                                    if (_animTime <= (j + 1 - MAX_ROW_INIT) * _animTotalInitTime / (_board.nLastRow + 1 - MAX_ROW_IN_SCREEN)) {
                                        dw = Animation.easeOutQuad(_animTime - (j - MAX_ROW_INIT) * _animTotalInitTime / (_board.nLastRow + 1 - MAX_ROW_IN_SCREEN),
                                                -CELL_W, CELL_W, _animTotalInitTime / (_board.nLastRow + 1 - MAX_ROW_IN_SCREEN));
                                        imgX += -dw / 2;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                        batch.setColor(imgColor);
                        // Image cells are scaled to the cell size. Sprite cells are positioned
                        // every frame and drawn at their own size.
                        if (img != null)
                            batch.draw(img, imgX, imgY, CELL_W + dw, CELL_W + dw);
                        else if (sq.spSprite != null) {
                            if (sq.spGiftBg != null) {
                                sq.spGiftBg.setPosition((int) imgX - 34.5f, (int) imgY - 35);
                                sq.spGiftBg.render();
                            }
                            // Egg sprites sit 6 px up and left of the cell.
                            if (sq.equals(Square.Type.Egg))
                                sq.spSprite.setPosition((int) imgX - 6, (int) imgY - 6);
                            else
                                sq.spSprite.setPosition((int) imgX, (int) imgY);
                            sq.spSprite.render();
                        }
                        // Ice is drawn over the cell at the same size as the cell image.
                        if (sq.nIceLevel > 0) {
                            batch.draw(_imgHash.get("ice" + sq.nIceLevel), imgX, imgY, CELL_W + dw, CELL_W + dw);
                        }


                        batch.setColor(new Color(1, 1, 1, 1));
                        // A gift draws its backdrop and then its icon on top of the cell.
                        if (sq.gift != Square.Gift.None) {
                            sq.spGiftBg.setPosition(imgX - 6.5f, imgY - 14.5f);
                            sq.spGiftBg.render();
                            sq.spGift.setPosition(24 + imgX, 14 + imgY);
                            sq.spGift.render();
                        }
                        if (sq.nIceLevel > 0) {
                            batch.draw(_imgHash.get("ice" + sq.nIceLevel), imgX, imgY, CELL_W + dw, CELL_W + dw);
                        }
                    }
                }
            }
        }

        // Header and pause button come after the cells so they lie on top of them.
        batch.draw(_trHeader, 0, 0);
        _btnPause.render();

        drawProgressbar(batch);
        if (!isRenderWin) {
            batch.draw(_trCoinBg, 420, 16);
            _fontScore.draw(batch, "" + nCoin, 473, 23);
            batch.draw(_trScore, 49, 20);

            _fontScore.draw(batch, "Score: " + _drawPoint, 63, 23);

            batch.draw(_trLevelBg, 225, 6);
            _fontScore2.getBounds("" + _levelInfo.level);

            _fontScore2.draw(batch, "" + _levelInfo.level, 337, 19);
            // The dragon fire frame is drawn even when idle, since frame 0 is the resting dragon.
            batch.draw(_lstDragonFire.get(_idxDragon), -80, 635);
            if (isRenderEye) {
                isEye.render();
            }
        }

        // Draw the flying bubble and the waiting bubbles
        if (_state == State.MovingBubble) {
            // The fire sprite is rotated by dir * dirChange about (49.5, 61.5), so it mirrors on
            // every bounce.
            batch.draw(_lstFire.get(_idxFire),
                    xCenter - 16, yCenter - 28,
                    49.5f, 61.5f,
                    _lstFire.get(_idxFire).getWidth(), _lstFire.get(_idxFire).getHeight(),
                    1, 1,
                    dir * dirChange);
            // Boom images are drawn at natural size, 51 px higher than a cell's top-left.
            if ((_tMoveBubble == Square.Type.Boom)) {
                batch.draw(_imgHash.get(Square.getStringType(_tMoveBubble)), xCenter, yCenter - 51);
            } else if ((_tMoveBubble == Square.Type.Color)) {
                // A rainbow spins about the cell centre once every 0.4 s.
                float angel = Animation.easeLinear(_animColorRotateTime, 0, 360, _animColorRotateTotalTime);
                batch.draw(_imgHash.get(Square.getStringType(_tMoveBubble)), xCenter, yCenter, CELL_W / 2.0f, CELL_W / 2.0f, CELL_W, CELL_W, 1, 1, angel);
            } else
                batch.draw(_imgHash.get(Square.getStringType(_tMoveBubble)), xCenter, yCenter, CELL_W, CELL_W);
        }
        if (_tWaitBubble1 != Square.Type.sqEmpty) {
            if ((_tWaitBubble1 == Square.Type.Color)) {
                float angel = Animation.easeLinear(_animColorRotateTime, 0, 360, _animColorRotateTotalTime);
                batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble1)), xCenterWait, yCenterWait, CELL_W / 2.0f, CELL_W / 2.0f, CELL_W, CELL_W, 1, 1, angel);
            } else if ((_tWaitBubble1 == Square.Type.Boom)) {
                batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble1)), xCenterWait, yCenterWait - 51);
            } else
                batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble1)), xCenterWait, yCenterWait);
        }
        if (_tWaitBubble2 != Square.Type.sqEmpty) {
            // While the slide runs, or while bubble2Alpha hides it, the second bubble fades from
            // 0.1 to 1 between 0.1 s and 0.3 s of the arc. bubble2Alpha clears once the slide
            // passes 0.1 s.
            float alpha = 1;
            float bubble2X, bubble2Y;
            if ((startMovingBubble2 && (animStartMovingBubbleTime >= 0.1f && animStartMovingBubbleTime <= 0.3f)) || bubble2Alpha) {
                bubble2X = xCenterBubble2;
                bubble2Y = yCenterBubble2;

                alpha = Animation.easeLinear(animStartMovingBubbleTime - 0.1f, 0.1f, 0.9f, 0.2f);

                if (bubble2Alpha) {
                    alpha = 0;
                }
                if (startMovingBubble2 && (animStartMovingBubbleTime >= 0.1f)) {
                    bubble2Alpha = false;
                }

                batch.setColor(new Color(1, 1, 1, alpha));
            } else {
                bubble2X = cBubble2Pos.x;
                bubble2Y = cBubble2Pos.y;
            }
            if ((_tWaitBubble2 == Square.Type.Boom)) {
                batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble2)), xCenterBubble2, yCenterBubble2 - 51);
            } else if ((_tWaitBubble2 == Square.Type.Color)) {
                float angel = Animation.easeLinear(_animColorRotateTime, 0, 360, _animColorRotateTotalTime);
                batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble2)), xCenterBubble2, yCenterBubble2, CELL_W / 2.0f, CELL_W / 2.0f, CELL_W, CELL_W, 1, 1, angel);
            } else
                batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble2)), xCenterBubble2, yCenterBubble2);
            batch.setColor(new Color(1, 1, 1, 1));
        }
        if (!isRenderWin) {
            _launcher.renderDayCung(batch);
        }

        // The help panel appears only in Wait. It dims the screen and moves up to y 360 when it
        // also shows the loaded bubble.
        if (_levelInfo.bDisplayHelp && _state == State.Wait) {
            batch.draw(_blurBg, 0, 0, 640, 960);
            Coord helpPos = new Coord(116, 460);
            if (_levelInfo.isShowWaitBubble) {
                helpPos.y = 360;
            }
            batch.draw(_trHelpBg, helpPos.x, helpPos.y);
            ArrayList<String> intr = _levelInfo.lstInstruction.get(_levelInfo.nHelpIndex);
            _fntMission.setScale(_levelInfo.fFontRatio);
            if (intr.size() == 1) {
                _fntMission.draw(batch, intr.get(0), helpPos.x + 25, helpPos.y + 89);
            } else if (intr.size() == 2) {
                _fntMission.draw(batch, intr.get(0), helpPos.x + 25, helpPos.y + 69);
                _fntMission.draw(batch, intr.get(1), helpPos.x + 25, helpPos.y + 69 + 36);
            } else {
                _fntMission.draw(batch, intr.get(0), helpPos.x + 25, helpPos.y + 50);
                _fntMission.draw(batch, intr.get(1), helpPos.x + 25, helpPos.y + 50 + 35);
                _fntMission.draw(batch, intr.get(2), helpPos.x + 25, helpPos.y + 50 + 70);
            }
            _fntMission.setScale(1);

            if (_levelInfo.btnShow != null) {
                _levelInfo.btnShow.render();
            }

            // On level 2 the dragon and the next bubble are drawn again above the dimming.
            if (_levelInfo.level == 2) {
                batch.draw(_lstDragonFire.get(_idxDragon), -80, 635);
                if (isRenderEye) {
                    isEye.render();
                }
                if (_tWaitBubble2 != Square.Type.sqEmpty) {
                    if ((_tWaitBubble2 == Square.Type.Boom)) {
                        batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble2)), xCenterBubble2, yCenterBubble2 - 51);
                    } else if ((_tWaitBubble2 == Square.Type.Color)) {
                        float angel = Animation.easeLinear(_animColorRotateTime, 0, 360, _animColorRotateTotalTime);
                        batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble2)), xCenterBubble2,
                                yCenterBubble2, CELL_W / 2.0f, CELL_W / 2.0f, CELL_W, CELL_W, 1, 1, angel);
                    } else
                        batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble2)), xCenterBubble2, yCenterBubble2);
                }
            }

            if (_levelInfo.isShowWaitBubble && _tWaitBubble1 != Square.Type.sqEmpty) {
                if ((_tWaitBubble1 == Square.Type.Color)) {
                    float angel = Animation.easeLinear(_animColorRotateTime, 0, 360, _animColorRotateTotalTime);
                    batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble1)), xCenterWait, yCenterWait, CELL_W / 2.0f, CELL_W / 2.0f, CELL_W, CELL_W, 1, 1, angel);
                } else if ((_tWaitBubble1 == Square.Type.Boom)) {
                    batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble1)), xCenterWait, yCenterWait - 51);
                } else
                    batch.draw(_imgHash.get(Square.getStringType(_tWaitBubble1)), xCenterWait, yCenterWait);
            }

            // A highlighted target cell is redrawn above the dimming. x -1 means no target.
            Coord target = _levelInfo.lstPos.get(_levelInfo.nHelpIndex);
            if (target.x != -1) {
                Square sq = _board.getSquare(target.x, target.y);
                float imgX = gemsInitial.x + target.x * CELL_W + (target.y % 2) * CELL_W / 2;
                float imgY = gemsInitial.y + target.y * CELL_H;
                TextureRegion img = _imgHash.get(sq.getStringType());
                if (img != null)
                    batch.draw(img, imgX, imgY, CELL_W, CELL_W);
                else if (sq.spSprite != null) {
                    if (sq.spGiftBg != null) {
                        sq.spGiftBg.setPosition((int) imgX - 34.5f, (int) imgY - 35);
                        sq.spGiftBg.render();
                    }
                    if (sq.equals(Square.Type.Egg))
                        sq.spSprite.setPosition((int) imgX - 6, (int) imgY - 6);
                    else
                        sq.spSprite.setPosition((int) imgX, (int) imgY);
                    sq.spSprite.render();
                }
                if (sq.nIceLevel > 0) {
                    batch.draw(_imgHash.get("ice" + sq.nIceLevel), imgX, imgY, CELL_W, CELL_W);
                }
                if (sq.gift != Square.Gift.None) {
                    sq.spGiftBg.setPosition(imgX - 6.5f, imgY - 14.5f);
                    sq.spGiftBg.render();
                    sq.spGift.setPosition(24 + imgX, 14 + imgY);
                    sq.spGift.render();
                }
            }
        }

        int numParticles = _effects.size();
        for (int i = 0; i < numParticles; ++i) {
            _effects.get(i).draw(batch);
        }

        int numScores = _floatingScores.size();
        for (int i = 0; i < numScores; i++) {
            _floatingScores.get(i).draw();
        }
        int numSprites = _lstEffects.size();
        for (int i = 0; i < numSprites; ++i) {
            _lstEffects.get(i).render();
        }
        numSprites = lstAnim.size();
        for (int i = 0; i < numSprites; ++i) {
            lstAnim.get(i).render();
        }
        if (_state == State.Shop) {
            _shopDlg.render(batch);
        }
    }

    public Coord getCurrentPosition() {
        // Maps the bubble's centre to a cell. Example: gemsInitial (1.75, 105), CELL_W 67, CELL_H
        // 58 and the bubble at (100, 200) give row (200 + 33 - 105) / 58 = 2, then column (100 +
        // 33 - 1.75) / 67 = 1.
        int y = (int) ((yCenter + CELL_W / 2 - gemsInitial.y) / CELL_H);
        int x = (int) ((xCenter + CELL_W / 2 - (y % 2) * CELL_W / 2 - (gemsInitial.x)) / CELL_W);
        if (x >= 0 && x < _board.col && y >= 0 && y < _board.row)
            return new Coord(x, y);
        else
            return new Coord(-1, -1);
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Back toggles pause. It is ignored on the mission, win and game-over dialogs.
        if (keyCode == Input.Keys.BACK) {
            if (_state == State.PauseGame) {
                resumeGame();
            } else if (_state != State.Mission && _state != State.FinishGame && _state != State.GameOver) {
                pauseGame();
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keyCode) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only the primary button is handled. Open dialogs get the touch first, in the order win,
        // game over, pause, mission, shop.
        if (button == 0) {
            _mousePos.x = screenX;
            _mousePos.y = screenY;
            _parent.unproject(_mousePos);
            if (_state == State.FinishGame && _winGameDlg != null) {
                _winGameDlg.touchDown((int) _mousePos.x, (int) _mousePos.y);
            } else if (_state == State.GameOver && _gameOverDlg != null) {
                _gameOverDlg.touchDown((int) _mousePos.x, (int) _mousePos.y);
            } else if (_state == State.PauseGame && _pauseGameDlg != null) {
                _pauseGameDlg.touchDown((int) _mousePos.x, (int) _mousePos.y);
            } else if (_state == State.Mission) {
                _missionDlg.touchDown((int) _mousePos.x, (int) _mousePos.y);
            } else if (_state == State.Shop) {
                _shopDlg.touchDown((int) _mousePos.x, (int) _mousePos.y);
            } else if (_levelInfo.bDisplayHelp && _levelInfo.bDirection) {
                ++_levelInfo.nHelpIndex;
                if (_levelInfo.nHelpIndex >= (_levelInfo.lstInstruction.size())) {
                    _levelInfo.bDisplayHelp = false;
                }
            } else if (_btnPause.isClicked((int) _mousePos.x, (int) _mousePos.y) && !_levelInfo.bDisplayHelp) {
                pauseGame();
                playEffectSound(SoundType.Click);

            } else if (_btnCart.isClicked((int) _mousePos.x, (int) _mousePos.y) && !_levelInfo.bDisplayHelp) {
                displayShopDlg();
                playEffectSound(SoundType.Click);
            } else if (_state == State.Wait) {
                // A tap on the second bubble swaps the two waiting kinds and replays the feed
                // sequence from the second slot.
                if (isClickingBubble2((int) _mousePos.x, (int) _mousePos.y)) {
                    Square.Type tmpType = _tWaitBubble1;
                    xCenterWait = cBubble2Pos.x;
                    yCenterWait = cBubble2Pos.y;
                    _tWaitBubble1 = _tWaitBubble2;
                    xCenterBubble2 = cBubble3Pos.x;
                    yCenterBubble2 = cBubble3Pos.y;
                    _tWaitBubble2 = tmpType;
                    bubble2Alpha = true;
                    _isMoveBubble1 = true;
                    _isMoveBubble2 = false;
                    animFireTime = 0;
                    isClickLauncher = false;
                } else if (!_levelInfo.bDisplayHelp) {
                    // Starting an aim sets full strength at once. The aim angle then follows drags
                    // until touchUp.
                    isClickLauncher = true;
                    changeLauncherDirection(_mousePos.x, _mousePos.y);
                    _strenthDistance = DAY_CUNG_DIS;
                    _preMouse.x = (int) _mousePos.x;
                    _preMouse.y = (int) _mousePos.y;
                }
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        _mousePos.x = screenX;
        _mousePos.y = screenY;
        _parent.unproject(_mousePos);
        if (_state == State.Mission) {
            _missionDlg.touchDragged((int) _mousePos.x, (int) _mousePos.y);
        } else if (_state == State.FinishGame) {
            _winGameDlg.touchDragged((int) _mousePos.x, (int) _mousePos.y);
        } else if (_state == State.Wait && isClickLauncher) {
            changeLauncherDirection(_mousePos.x, _mousePos.y);
        }
        return false;
    }

    /**
     * Rotates the launcher and firing slot only. dir, radians and the move vector are left
     * unchanged.
     */
    private void changeLauncherTempDirection(float direction) {
        double tempRadians = Math.toRadians(direction);
        _launcher.changeDirection(direction);
        ReCalculateBubbleInit(tempRadians);
        // While idle, this also pins the loaded bubble to the recomputed slot.
        if (_state == State.Wait && !_isMoveBubble1) {
            xCenterWait = cBubble1Pos.x;
            yCenterWait = cBubble1Pos.y;
        }
    }

    /**
     * Turns a target point into the launcher angle, the flight speed and the per-call velocity.
     */
    private void changeLauncherDirection(float x, float y) {
        double diffx = -(x - _launcher.getRealCenterX());
        double diffy = y - _launcher.getRealCenterY();
        // Angle from the vertical: asin of the horizontal offset over the distance, with the sign
        // flipped so larger x gives a positive angle. A point up and to the right at 45 degrees
        // gives dir = 45. asin cannot tell above from below, so a point below mirrors to the same
        // angle.
        dir = -(float) Math.toDegrees(Math.asin(diffx / Math.sqrt(diffx * diffx + diffy * diffy)));
        if (dir < -75) {
            dir = -75;
        } else if (dir > 75) {
            dir = 75;
        }
        // A target at 80 degrees has been clamped to 75, so the shot never goes flatter than 15
        // degrees from the wall.
        radians = Math.toRadians(dir);

        _launcher.changeDirection(dir);
        ReCalculateBubbleInit(radians);

        // Outside Wait, as at launch, only the angle and velocity change, and the speed set during
        // the last Wait-state aim is kept.
        if (_state == State.Wait) {
            _strenthDistance = Math.sqrt((y - _launcher.getRealCenterY()) * (y - _launcher.getRealCenterY()) +
                    (x - _launcher.getRealCenterX()) * (x - _launcher.getRealCenterX())) - CELL_W / 2.0f;

            // The strength used below is 0 when the point has y 0, as in the reset calls, and
            // DAY_CUNG_DIS for any touch.
            if (y == 0) {
                _strenthDistance = 0;
            } else {
                _strenthDistance = DAY_CUNG_DIS;
            }

            if (_strenthDistance > DAY_CUNG_DIS) {
                _strenthDistance = DAY_CUNG_DIS;
                if (isClickLauncher && !isPlayStretchSound) {
                    playEffectSound(SoundType.Stretch);
                    isPlayStretchSound = true;
                }
            }

            if (_strenthDistance < 15) {
                isPlayStretchSound = false;
            }
            double distance = _strenthDistance;
            // Full strength gives LINE_WIDTH 24, speed 5 + 15 = 20 and launcher frame round(46 /
            // 4.6) = 10. Zero strength gives 0, 5 and 0.
            LINE_WIDTH = (int) Math.round(24 * distance / DAY_CUNG_DIS);
            LEFT_BOUND_LINE = gemsInitial.x - LINE_WIDTH / 2 + CELL_W / 2;
            RIGHT_BOUND_LINE = RIGHT_BOUND - LINE_WIDTH / 2 + CELL_W / 2;
            MAX_BUBBLE_SPEED = (int) Math.round(5 + 15 * distance / DAY_CUNG_DIS);

            _launcher.setIdx((int) Math.round(distance / 4.6));
            // The loaded bubble is pulled back along the aim by the strength plus 5 + CELL_W/2. At
            // dir 0 and full strength that is 46 + 38.5 = 84.5 px past the launcher centre in y.
            distance += 5.0f + CELL_W / 2.0f;
            if (!_isMoveBubble1) {
                xCenterWait = (float) (_launcher.getRealCenterX() - CELL_W / 2.0f - Math.sin(radians) * distance);
                yCenterWait = (float) (_launcher.getRealCenterY() - CELL_W / 2.0f + Math.cos(radians) * distance);
            }
        }

        // At speed 20 and dir 45 the shot moves about 14.1 px right and 14.1 px toward smaller y
        // per call.
        moveX = MAX_BUBBLE_SPEED * Math.sin(radians);
        moveY = -MAX_BUBBLE_SPEED * Math.cos(radians);

        // Every new aim starts unbounced, with dirChange at +1.
        dirChange = 1;
    }

    /**
     * Wins the level from the hit egg cell. It queues a win animation whose final callback calls
     * finishTarget, then removes every remaining cell as a faller worth 50 points. Afterward the
     * state is EggFall1, which no update branch advances, so it holds until finishTarget switches
     * to AutoMove.
     */
    private void fireEggTarget(Coord target) {
        float imgX = gemsInitial.x + target.x * CELL_W + (target.y % 2) * CELL_W / 2;
        float imgY = gemsInitial.y + target.y * CELL_H;
        Square.Type t = _board.getSquare(target.x, target.y).getType();
        // A plain Egg's sprite flies to a mirrored y, 850 - (42 + imgY). On arrival it scores 100,
        // then chains the win backdrop, the hatching dragon and a looping dragon from frame 14
        // before finishTarget.
        if (t == Square.Type.Egg) {
            FloatingScore fs = new FloatingScore(_parent, null, (int) (41 + imgX), (int) (42 + imgY),
                    (int) (41 + imgX), (int) (850 - (42 + imgY)), Square.Type.sqEmpty, 1.0f, FloatingScore.AnimType.Transition, new IActivityRequestHandler.ICompleted() {

                @Override
                public void onCompleted(float x, float y) {
                    StateGame.this.createEffectForOneBubble(x, y, Square.Type.Egg, 100);
                    ImageSprite eggWinBg = new ImageSprite(_parent, _atEggWin, "egg_win_bg", 0, 0, 0.042857f, 1, new IActivityRequestHandler.ICompleted() {
                        @Override
                        public void onCompleted(float x, float y) {
                            ImageSprite eggDragon = new ImageSprite(_parent, _atEggWin, "egg_dragon", 140, 610, 0.05263f, 1, new IActivityRequestHandler.ICompleted() {
                                @Override
                                public void onCompleted(float x, float y) {
                                    isEggDragon = new ImageSprite(_parent, _atEggWin, "egg_dragon", 140, 610, 0.15f);
                                    isEggDragon.setInitFrame(14);
                                    isEggDragon.setRepeatRange(14, -1);
                                    _lstEffects.add(isEggDragon);
                                    finishTarget();
                                }
                            });
                            _lstEffects.add(eggDragon);
                            playEffectSound(SoundType.Complete);
                        }
                    });
                    _lstEffects.add(eggWinBg);
                }
            });
            fs.setImageSprite(_board.getSquare(target.x, target.y).spSprite);
            _floatingScores.add(fs);
        } else if (t == Square.Type.Egg1) {
            playEffectSound(SoundType.Complete);
            ImageSprite sprite = new ImageSprite(_parent, _atDragonWinBlue, "win",
                    (int) (gemsInitial.x + target.x * CELL_W + (target.y % 2) * CELL_W / 2 - 160),
                    (int) (gemsInitial.y + target.y * CELL_H - 40), 0.08f, 1, new IActivityRequestHandler.ICompleted() {

                @Override
                public void onCompleted(float x, float y) {
                    finishTarget();
                }
            });
            sprite.setSize(729, 196);
            _lstEffects.add(sprite);
        } else if (t == Square.Type.Egg2) {
            playEffectSound(SoundType.Complete);
            ImageSprite sprite = new ImageSprite(_parent, _atDragonWinGreen, "win",
                    (int) (gemsInitial.x + target.x * CELL_W + (target.y % 2) * CELL_W / 2 - 160),
                    (int) (gemsInitial.y + target.y * CELL_H - 40), 0.08f, 1, new IActivityRequestHandler.ICompleted() {

                @Override
                public void onCompleted(float x, float y) {
                    finishTarget();
                }
            });
            sprite.setSize(729, 196);
            _lstEffects.add(sprite);
        }
        _board.del(target.x, target.y);
        // _isFinish tells the caller to stop processing this shot.
        _isFinish = true;
        // All other cells fall with random drift. Hole cells fall as their sprite.
        for (int j = 0; j < _board.row; j++) {
            for (int i = 0; i < _board.col; i++) {
                if (!(_board.getSquare(i, j).isEmpty())) {
                    float imgX1 = gemsInitial.x + CELL_W * i + (j % 2) * CELL_W / 2;
                    float imgY1 = gemsInitial.y + CELL_H * j;
                    int extraX = MathUtils.random(30, 100);
                    if (MathUtils.randomBoolean()) {
                        extraX = -extraX;
                    }
                    final Square.Type type = _board.getSquare(i, j).getType();

                    FloatingScore fs = new FloatingScore(_parent, _imgHash.get(_board.getSquare(i, j).getStringType()), imgX1, imgY1, imgX1 + extraX,
                            DESTROY_BUBBLE_Y + MathUtils.random(95), Square.Type.sqEmpty, 1.0f, FloatingScore.AnimType.Fall, new IActivityRequestHandler.ICompleted() {

                        @Override
                        public void onCompleted(float x, float y) {
                            StateGame.this.createEffectForOneBubble(x, y, type, 50);
                        }
                    });
                    if (_board.getSquare(i, j).equals(Square.Type.Hole)) {
                        fs.setImageSprite(_board.getSquare(i, j).spSprite);
                    }
                    _floatingScores.add(fs);
                    _board.del(i, j);
                }
            }
        }
        _animTime = 0;
        _state = State.EggFall1;
    }

    private boolean isClickingBubble2(int x, int y) {
        // The hit box is widened by 20 px on both sides, 90 px above and 40 px below the second
        // slot. It never matches when that slot is empty.
        if ((_tWaitBubble2 != Square.Type.sqEmpty)
                && x >= cBubble2Pos.x - 20
                && (x <= cBubble2Pos.x + CELL_W + 20)
                && (y >= cBubble2Pos.y - 90)
                && (y <= cBubble2Pos.y + CELL_W + 40))
            return true;
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (button == 0) {
            _mousePos.x = screenX;
            _mousePos.y = screenY;
            _parent.unproject(_mousePos);
            if (_state == State.Wait) {
                if (_strenthDistance > 15 && isClickLauncher) {
                    xCenter = xCenterWait;
                    yCenter = yCenterWait;
                    _tBubble.y = _tBubble.x = -1;
                    playEffectSound(SoundType.Shoot);
                    _state = State.MovingBubble;
                    // The state changes first, so this call only sets the angle and velocity from
                    // the release point, keeping the speed chosen while aiming.
                    changeLauncherDirection(_mousePos.x, _mousePos.y);
                    _tMoveBubble = _tWaitBubble1;
                    xCenterWait = cBubble2Pos.x;
                    yCenterWait = cBubble2Pos.y;
                    xCenterBubble2 = cBubble3Pos.x;
                    yCenterBubble2 = cBubble3Pos.y;
                    // The queue shifts: the second waiting bubble becomes the loaded one and both
                    // restart their slide from the second slot.
                    _tWaitBubble1 = _tWaitBubble2;
                    previousDir = dir;

                    bubble2Alpha = true;
                    // A new random bubble is added only while more than 2 moves remain. With 3
                    // moves left the queue refills, and on the next shot, with 2 left, the second
                    // slot stays empty.
                    if (_remainMoves > 2) {
                        _tWaitBubble2 = _board.randomBubble(Square.Type.sqEmpty);
                    } else {
                        _tWaitBubble2 = Square.Type.sqEmpty;
                    }
                    _idxFire = 0;
                    _animFireTime = 0;
                    --_remainMoves;
                } else {
                    animResetLauncherTime = 0;
                    isResetLauncher = true;
                }
                isClickLauncher = false;
            }
            if (_state == State.Mission) {
                _missionDlg.touchUp((int) _mousePos.x, (int) _mousePos.y);
            } else if (_state == State.FinishGame) {
                _winGameDlg.touchUp((int) _mousePos.x, (int) _mousePos.y);
            }
        }
        return false;
    }

    private void resetBubbleAfterLaunch() {
        // Places the loaded bubble 5 + CELL_W/2 from the launcher centre along the aim, 38.5 px
        // when CELL_W is 67, and clears the placed-cell marker.
        double distance = 5.0f + CELL_W / 2.0f;

        if (!_isMoveBubble1) {
            xCenterWait = (float) (_launcher.getRealCenterX() - CELL_W / 2.0f - Math.sin(radians) * distance);
            yCenterWait = (float) (_launcher.getRealCenterY() - CELL_W / 2.0f + Math.cos(radians) * distance);
        }
        _tBubble.y = _tBubble.x = -1;
    }

    /**
     * Combo level of consecutive popping shots. Cell value is 15 + 5 times this.
     */
    private int _multiplier = 0;
    private TextureRegion _imgBackground;

    public void initGame() {
        // Sets the timing constants: 0.4 s for the heart timer and a 5 s intro default that
        // resetGame replaces.
        _animTime = 0;
        _animTotalTime = 0.4;
        _animTotalInitTime = 5.0;
        _multiplier = 0;
    }

    private Coord getCoord(float mX, float mY) {
        // Maps a pixel point, not a bubble top-left, to a cell using the same half-cell shift on
        // odd rows. It returns (-1,-1) outside the grid.
        int y = (int) ((mY - gemsInitial.y) / CELL_H);
        int x = (int) ((mX - (y % 2) * CELL_W / 2 - (gemsInitial.x)) / CELL_W);

        if (x >= 0 && x < _board.col && y >= 0 && y < _board.row)
            return new Coord(x, y);
        else
            return new Coord(-1, -1);
    }

    private void createBoom(Coord _target) {
        // Starts the boom animation and pushes every grid cell in a 7x7 index box around the
        // target. The push is 12 / offset with integer division: offsets 1, 2 and 3 give 12, 6 and
        // 4, and negative offsets push the other way. A -0.2 animTime delays the push, since
        // render applies it only from 0.
        Coord target = new Coord(_target);
        BoomAnim boom = new BoomAnim(_parent, this, _atSprite, "boom", target);
        lstAnim.add(boom);
        playEffectSound(SoundType.Explostion);

        for (int i = _target.x - 3; i <= _target.x + 3; i++) {
            for (int j = _target.y - 3; j <= _target.y + 3; j++) {
                if (i >= 0 && i < _board.col && j >= 0 && j < _board.row) {
                    if (j != _target.y) {
                        _board.getSquare(i, j).dy = 12 / (j - _target.y);
                    }
                    if (i != _target.x) {
                        _board.getSquare(i, j).dx = 12 / (i - _target.x);
                    }
                    _board.getSquare(i, j).animTime = -0.2f;
                    _board.getSquare(i, j).isFire = true;
                }
            }
        }
    }

    private void createThunder(Coord _target) {
        // Starts a 640x174 thunder animation at the target and nudges the whole row above up 5 px
        // after a 0.2 s delay. Row 0 has no row above, so nothing is nudged.
        Coord target = new Coord(_target);
        ThunderAnim thunder = new ThunderAnim(_parent, this, _atSprite, "thunder", target,
                _board.col, _board.row);
        thunder.setSize(640, 174);
        lstAnim.add(thunder);
        if (_target.y > 0) {
            for (int i = 0; i < _board.col; i++) {
                _board.getSquare(i, _target.y - 1).dy = -5;
                _board.getSquare(i, _target.y - 1).dx = 0;
                _board.getSquare(i, _target.y - 1).animTime = -0.2f;
                _board.getSquare(i, _target.y - 1).isFire = true;
            }
        }
        playEffectSound(SoundType.Thunder);
    }

    private void playEffectSound(SoundType type) {
        // Every clip is skipped when the effects preference is off.
        if (_playSoundEffect) {
            switch (type) {
                case Click:
                    _sfClick.play();
                    break;
                case Pop:
                    _sfPop.play();
                    break;
                case Stretch:
                    _sfStretch.play();
                    break;
                case Explostion:
                    _sfExplosion.play();
                    break;
                case Thunder:
                    _sfThunder.play();
                    break;
                case Complete:
                    _sfComplete.play();
                    break;
                case Break:
                    _sfBreak.play();
                    break;
                case Coin:
                    _sfCoin.play();
                    break;
                case LetGo:
                    _sfLetGo.play();
                    break;
                case Shoot:
                    _sfShoot.play();
                    break;
                case Fail:
                    _sfFail.play();
                    break;
                case Monster_Fail:
                    _sfMonsterFail.play();
                    break;
                case DragonWin:
                    _sfDragonWin.play();
                    break;
                default:
                    break;
            }
        }
    }

    private boolean _isPlaySong;

    private void playBackgroundSoud(boolean isPlay) {
        // Starts looping music only if the Music preference is on and it is not already playing.
        // Passing false stops it regardless of the preference.
        if (_isPlaySong && isPlay) {
            if (!_song.isPlaying()) {
                _song.setLooping(true);
                _song.play();
            }
        } else if (!isPlay && _song.isPlaying()) {
            _song.stop();
        }
    }

    public void resumeGame() {
        // Reloads the sound preferences, which the pause dialog may have changed, and returns to
        // the saved state. A saved PauseGame, left by pausing twice, becomes Wait so the game
        // cannot stay stuck paused.
        _isRenderDetail = true;
        _isPlaySong = prefs.getBoolean("Music", true);
        _playSoundEffect = prefs.getBoolean("Effect", true);
        playBackgroundSoud(true);
        if (_useTime && _remainingTime > 0) {
        }
        _state = _oldState;

        if (_oldState == State.PauseGame) {
            _state = State.Wait;
        }
        _pauseGameDlg = null;
    }

    private void pauseGame() {
        // Builds a fresh pause dialog, stops the music, saves the state and asks _parent to show
        // an advert.
        _pauseGameDlg = new PauseGameDlg(_parent, this, _levelInfo.level);
        _isRenderDetail = false;
        playBackgroundSoud(false);
        _oldState = _state;
        _state = State.PauseGame;
        _parent.showAdv();
    }

    private boolean isClickingLauncher() {
        // Hit box of 20 px around the loading slot.
        if (_mousePos.x >= cBubble1Pos.x - 20 && _mousePos.x <= cBubble1Pos.x + CELL_W + 20
                && _mousePos.y >= cBubble1Pos.y - 20 && _mousePos.y <= cBubble1Pos.y + CELL_W + 20) {
            return true;
        }
        return false;
    }

    /**
     * Starts the current level from scratch. The order matters: preferences and level data load
     * first, then a random style picks the background, header, footer and weather, then the board
     * is generated. Only after that are CELL_W and every bound derived from its columns, and then
     * the queue, moves, music and aim are set.
     */
    public void resetGame() {
        _pauseGameDlg = null;
        _winGameDlg = null;
        _gameOverDlg = null;
        _shopDlg = null;
        isResetLauncher = false;
        gemsInitial.y = INIT_GEM_Y;
        isLongLine = false;
        isMoreBubble = false;
        _isFinish = false;
        isRenderWin = false;
        _isRenderDetail = true;
        _multiplier = 0;

        nScoreInOne = 0;
        animEyeTime = 0;
        isRenderEye = false;
        _lstEffects.clear();
        _floatingScores.clear();
        lstAnim.clear();
        _isMoveBubble1 = false;
        _isMoveBubble2 = false;
        isClickLauncher = false;
        mFallBubbles.clear();
        mMatchBubbles.clear();
        // Coins, the level number, sound settings and tutorial flags all come from the "Settings"
        // preferences. Level 1 is the default.
        prefs = Gdx.app.getPreferences("Settings");
        nCoin = prefs.getInteger("Coin", 0);
        int level = prefs.getInteger("CurrentLevel", 1);
        _useTime = false;
        _levelInfo.Load(_parent, level);
        isSnow = false;
        _efCurrent = null;

        // Style 1 has no suffix and falling leaves, 2 is "_night" with sky particles, and 3 is
        // "_snow" with snow plus the snow overlays on the moves box and cart.
        int rand = MathUtils.random(1, 3);
        String levelStyle;
        if (rand == 1) {
            levelStyle = "";
            _efCurrent = _efFall;
        } else if (rand == 2) {
            levelStyle = "_night";
            _efCurrent = _efSky;
        } else {
            levelStyle = "_snow";
            isSnow = true;
            _efCurrent = _efSnow;
        }
        if (_efCurrent != null) {
            _efCurrent.start();
        }

        isDisplayBoom = prefs.getBoolean("DisplayBoom", false);
        isDisplayRainbow = prefs.getBoolean("DisplayRainBow", false);
        isDisplayShop = prefs.getBoolean("DisplayShop", false);

        String strBackground = "backgrounds/play_bg" + levelStyle + ".jpg";
        _imgBackground = loadTexture(_parent.getAssetManager(), strBackground);
        _imgBackground.setRegion(0, 0, 512, 768);
        _imgBackground.flip(false, true);
        _trHeader = _atAll.findRegion("header" + levelStyle);
        _trFooter = _atAll.findRegion("footer" + levelStyle);
        if (isSnow) {
            _trMoveBgSnow = _atAll.findRegion("move_bg_snow");
            _btnShopSnow = _atAll.findRegion("btn_cart_snow");
        }
        _trMainBg = _imgBackground;

        _animStar3 = -1;
        _animStar2 = -1;
        _animStar1 = -1;
        _animArrowTime = 0;
        _points = 0;
        _drawPoint = 0;
        _animTime = 0;
        _animShakeTime = 0;
        _board.generate(_levelInfo);

        // The cell width fits col + 0.5 cells, since odd rows shift by half a cell. With 9
        // columns: (640 - 3.5) / 9.5 = 67, CELL_H 58, RIGHT_BOUND (int) 571.25 = 571.
        CELL_W = (int) ((640 - gemsInitial.x * 2) / (_board.col + 0.5));
        CELL_H = CELL_W - 9;

        RIGHT_BOUND = (int) (640 - gemsInitial.x - CELL_W);
        MIN_DISTANCE = CELL_W * 0.85 * (CELL_W * 0.85);

        LEFT_BOUND_LINE = gemsInitial.x - LINE_WIDTH / 2 + CELL_W / 2;
        RIGHT_BOUND_LINE = RIGHT_BOUND - LINE_WIDTH / 2 + CELL_W / 2;

        // With CELL_H 58: 695 / 58 - 1 = 10.
        MAX_ROW_INIT = (695) / CELL_H - 1;

        // The intro scroll lasts 0.3 s per row beyond 7, so nLastRow 12 gives 1.5 s, or none for a
        // short board.
        if (_board.nLastRow >= MAX_ROW_IN_SCREEN) {
            _animTotalInitTime = 0.3 * (_board.nLastRow - MAX_ROW_IN_SCREEN);
        } else {
            _animTotalInitTime = 0;
        }
        _tWaitBubble1 = _board.randomBubble(Square.Type.sqEmpty);
        _tWaitBubble2 = _board.randomBubble(Square.Type.sqEmpty);
        _remainMoves = _levelInfo.nMove;

        // During loading, update opens the mission dialog after assignResources, so it is opened
        // here only on later restarts.
        if (_state != State.Loading) {
            displayMissionDlg();
        }
        _isPlaySong = prefs.getBoolean("Music", true);
        playBackgroundSoud(true);

        _playSoundEffect = prefs.getBoolean("Effect", true);
        _isFinish = false;

        // Aiming at (320, 0) rests the launcher straight up with zero strength before the slots
        // are set.
        changeLauncherDirection(320, 0);

        xCenterBubble2 = cBubble2Pos.x;
        yCenterBubble2 = cBubble2Pos.y;
        resetBubbleAfterLaunch();
    }

    private void drawProgressbar(SpriteBatch batch) {
        // Draws the vertical score bar and the three star markers. The fill height is _drawPoint /
        // (nStar3 / 148) + 6 using integer division, capped at 160: nStar3 3000 and 1000 points
        // give 1000 / 20 + 6 = 56, drawn from y 110 up to y 166.
        int activeX = 3;
        int activeY = 6;
        int _activeW = 160;
        int rate_w = Math.round(_drawPoint / (_levelInfo.nStar3 / 148)) + 6;
        if (rate_w > _activeW) {
            rate_w = _activeW;
        }
        _loadingActive.setRegionHeight(-rate_w);
        batch.draw(_loadingBg, 2, 6);
        batch.draw(_loadingActive, 2, 166 - rate_w);
        // A star marker sits at its threshold's share of 160 px plus a fixed offset. nStar1 1000
        // of 3000 gives 53 + 14 = 67, drawn at y 99.
        int locX = _levelInfo.nStar1 * _activeW / (_levelInfo.nStar3) + activeY + 6 + 2;
        if (_drawPoint >= _levelInfo.nStar1) {
            // On first reaching a star, its timer starts, and for 1 s the star zooms by up to 4 px
            // while keeping its aspect ratio.
            if (_animStar1 < 0) {
                _animStar1 = 0;
            }
            if (_animStar1 >= 0 && _animStar1 < 1) {
                float dx = Math.round(Animation.easeInOutZoom(_animStar1, 0, 4, _animStarTotal, 2));
                int w = _trOneStar.getRegionWidth();
                int h = Math.abs(_trOneStar.getRegionHeight());
                float dy = h * dx / w;
                batch.draw(_trOneStar, 12 - dx, 166 - locX - dy, 2 * dx + w, 2 * dy + h);
            } else {
                batch.draw(_trOneStar, 12, 166 - locX);
            }
        } else {
            batch.draw(_trOneStarGrey, 12, 166 - locX);
        }

        locX = _levelInfo.nStar2 * _activeW / (_levelInfo.nStar3) + activeX + 6 + 2;

        if (_drawPoint >= (_levelInfo.nStar2)) {
            if (_animStar2 < 0) {
                _animStar2 = 0;
            }
            if (_animStar2 >= 0 && _animStar2 < 1) {
                float dx = Math.round(Animation.easeInOutZoom(_animStar2, 0, 4, _animStarTotal, 2));
                int w = _trTwoStar.getRegionWidth();
                int h = Math.abs(_trTwoStar.getRegionHeight());
                float dy = h * dx / w;
                batch.draw(_trTwoStar, 8 - dx, 166 - locX - dy, 2 * dx + w, 2 * dy + h);
            } else {
                batch.draw(_trTwoStar, 8, 166 - locX);
            }
        } else {
            batch.draw(_trTwoStarGrey, 8, 166 - locX);
        }

        // The third star is always drawn at (1, 2), the top of the bar.
        locX = 163 - _activeW + 3;
        if (_drawPoint >= (_levelInfo.nStar3)) {
            if (_animStar3 < 0) {
                _animStar3 = 0;
            }

            if (_animStar3 >= 0 && _animStar3 < 1) {
                float dx = Math.round(Animation.easeInOutZoom(_animStar3, 0, 4, _animStarTotal, 2));
                int w = _trThreeStar.getRegionWidth();
                int h = Math.abs(_trThreeStar.getRegionHeight());
                float dy = h * dx / w;
                batch.draw(_trThreeStar, 1 - dx, 2 - dy, 2 * dx + w, 2 * dy + h);
            } else {
                batch.draw(_trThreeStar, 1, 2);
            }
        } else {
            batch.draw(_trThreeStarGrey, 1, 2);
        }
    }

    private void delUpperType(Coord target) {
        // Cracks one ice level on each iced neighbour of a popped cell.
        Match neighbor = _board.getNeighbor(target);
        for (Coord c : neighbor) {
            if (_board.getSquare(c.x, c.y).nIceLevel > 0) {
                decreaseIce(c);
            }
        }
    }

    private void decreaseIce(Coord target) {
        // Does nothing for a cell without ice, one already cracked this shot (isDelUpper) or one
        // that is falling. Otherwise it marks the cell, plays a break effect and sound, and
        // removes one ice level.
        Square s = _board.getSquare(target.x, target.y);
        if (s.nIceLevel <= 0 || s.isDelUpper || mFallBubbles.isMatched(target)) {
            return;
        }
        s.isDelUpper = true;
        BreakerEffect breaker = new BreakerEffect(_parent, _atSprite, "ice" + _board.getSquare(target.x, target.y).nIceLevel,
                (int) (gemsInitial.x + target.x * CELL_W + (target.y % 2) * CELL_W / 2), (int) (gemsInitial.y + target.y * CELL_H), true);

        _lstEffects.add(breaker);
        --_board.getSquare(target.x, target.y).nIceLevel;
        playEffectSound(SoundType.Break);
    }

    private void createDisapearEffectForBubble(Coord target) {
        // Pop visuals for a matched cell: a burst and, for normal colours, a coloured break. It
        // adds 15 + 5 * multiplier points with a floating label and removes the cell.
        Square s = _board.getSquare(target.x, target.y);
        ImageSprite dis = new ImageSprite(_parent, _atBreak, "eggbreakbg",
                (int) (gemsInitial.x + target.x * CELL_W + CELL_W / 2 + (target.y % 2) * CELL_W / 2 - 65),
                (int) (gemsInitial.y + target.y * CELL_H + CELL_W / 2 - 114), 0.02857f, 1, null);
        _lstEffects.add(dis);

        // NORMAL HITS
        if (Square.isNormalCell(s.getType())) {
            ImageSprite dis1 = new ImageSprite(_parent, _atBreak, s.getStringType(),
                    (int) (gemsInitial.x + target.x * CELL_W + CELL_W / 2 + (target.y % 2) * CELL_W / 2 - 76),
                    (int) (gemsInitial.y + target.y * CELL_H + CELL_W / 2 - 76), 0.04f, 1, null);
            _lstEffects.add(dis1);
        }

        int point = 15 + _multiplier * 5;
        FloatingScore fs = new FloatingScore(_parent, getFont(s.getType()), point + "",
                (int) (gemsInitial.x + target.x * CELL_W + CELL_W / 2 + (target.y % 2) * CELL_W / 2),
                (int) (gemsInitial.y + target.y * CELL_H + CELL_W / 2), null);
        _floatingScores.add(fs);
        _points += point;
        nScoreInOne += point;
        _board.del(target.x, target.y);
    }

    public void deleteOneCell(Coord target, DelType type) {
        // Removes one cell by DelType. An empty cell is ignored. An ice-free thunder gift fires
        // first.
        Square s = _board.getSquare(target.x, target.y);
        int point = 15 + _multiplier * 5;
        if (s.equals(Square.Type.sqEmpty)) {
            return;
        }

        if (s.nIceLevel == 0) {
            switch (s.gift) {
            case ThunderH:
                createThunder(target);
                break;
            default:
                break;
            }
        }
        // Normal deletion always scores and removes the cell, and its neighbours lose ice.
        if (type == DelType.Normal) {
            delUpperType(target);
            createDisapearEffectForBubble(target);
        } else {
            // Thunder and Boom value normal, Transparent and Coin cells at 15 + 5 * multiplier and
            // anything else at 50.
            if (Square.isNormalCell(s.getType())
                    || s.equals(Square.Type.Transparent)
                    || s.equals(Square.Type.Coin)) {
                point = 15 + _multiplier * 5;
            } else {
                point = 50;
            }

            // An iced cell survives. It shows a "20" label and loses one ice level, and _points is
            // not changed here.
            if (s.nIceLevel > 0) {
                FloatingScore fs = new FloatingScore(_parent, getFont(s.getType()), "20",
                        (int) (gemsInitial.x + target.x * CELL_W + CELL_W / 2 + (target.y % 2) * CELL_W / 2),
                        (int) (gemsInitial.y + target.y * CELL_H + CELL_W / 2), null);
                _floatingScores.add(fs);
                decreaseIce(target);
            } else {
                if (type == DelType.Thunder) {
                    ImageSprite dis = new ImageSprite(_parent, _atSprite, "sthunder",
                            (int) (gemsInitial.x + target.x * CELL_W + (target.y % 2) * CELL_W / 2 - (82 - CELL_W) / 2), (int) (gemsInitial.y + target.y * CELL_H - (82 - CELL_W) / 2), 0.06f, 1, null);
                    dis.setDelayTime(0.2f);
                    _lstEffects.add(dis);
                } else if (!(s.equals(Square.Type.locker2) || s.equals(Square.Type.monster2))) {
                    ImageSprite dis = new ImageSprite(_parent, _atSprite, "sboom",
                            (int) (gemsInitial.x + target.x * CELL_W + (target.y % 2) * CELL_W / 2 - (88 - CELL_W) / 2), (int) (gemsInitial.y + target.y * CELL_H - (95 - CELL_W) / 2), 0.06f, 1, null);
                    dis.setSize(88, 95);
                    dis.setDelayTime(0.2f);
                    _lstEffects.add(dis);
                }
                // Removing an egg by blast wins the level through fireEggTarget.
                if (s.isEggType()) {
                    fireEggTarget(target);
                } else {
                    if (s.equals(Square.Type.Coin)) {
                        FloatingScore fs = new FloatingScore(_parent, _atAll.findRegion("coin"), (int) (gemsInitial.x +
                                target.x * CELL_W + (target.y % 2) * CELL_W / 2 + CELL_W / 2), (int) (gemsInitial.y + target.y * CELL_H - CELL_W / 2), 440, 36,
                                Square.Type.sqEmpty, 1.0f, FloatingScore.AnimType.Transition, new IActivityRequestHandler.ICompleted() {

                            @Override
                            public void onCompleted(float x, float y) {
                                ++nCoin;
                                _parent.increaseCollect();
                                prefs.putInteger("Coin", nCoin);
                                prefs.flush();
                            }
                        });
                        _floatingScores.add(fs);
                        playEffectSound(SoundType.Coin);
                    }
                    // Boom leaves locker2 and monster2 on the board unscored, while Thunder
                    // removes them. Removed cells score, count toward monster kills and are
                    // deleted.
                    if (type == DelType.Thunder || !(s.equals(Square.Type.locker2) || s.equals(Square.Type.monster2))) {
                        FloatingScore fs = new FloatingScore(_parent, getFont(s.getType()), point + "",
                                (int) (gemsInitial.x + target.x * CELL_W + CELL_W / 2 + (target.y % 2) * CELL_W / 2),
                                (int) (gemsInitial.y + target.y * CELL_H + CELL_W / 2), null);
                        _floatingScores.add(fs);
                        _points += point;
                        nScoreInOne += point;
                        increaseKillMonster(target);
                        _board.del(target.x, target.y);
                    }
                }
            }
        }
    }

    private void createEffectForOneBubble(float x, float y, Square.Type type, int point) {
        // Landing handler for fallers and thrown bubbles. It adds the points, shows the label and
        // plays a burst, with a coloured break only for normal kinds.
        _points += point;
        nScoreInOne += point;
        FloatingScore fs = new FloatingScore(_parent, getFont(type), point + "", x, y, null);
        _floatingScores.add(fs);

        ImageSprite dis = new ImageSprite(_parent, _atBreak, "eggbreakbg",
                (int) (x - 65), (int) (y - 114), 0.02857f, 1, null);
        _lstEffects.add(dis);
        if (Square.isNormalCell(type)) {
            ImageSprite dis1 = new ImageSprite(_parent, _atBreak, Square.getStringType(type),
                    (int) (x - 76), (int) (y - 76), 0.04f, 1, null);
            _lstEffects.add(dis1);
        }
    }

    private void finishTarget() {
        // Ends play after a won target. It resets the aim, stores the leftover moves in
        // _levelInfo, empties the second slot so no new bubble is shown, and starts the bonus
        // throws.
        _isFinish = true;
        changeLauncherDirection(320, 0);
        _levelInfo.remainMove = _remainMoves;
        _tWaitBubble2 = Square.Type.sqEmpty;
        _animTime = 0;
        _state = State.AutoMove;
    }

    public void createSpriteForGif(int x, int y) {
        // Creates the sprites for a special cell at (x, y): the thunder gift's backdrop and icon,
        // the egg and dragon sprites scaled to one cell, the hole, or a monster with its backdrop.
        // Monster sprites start at (0,0) because render positions every sprite each frame.
        Square s = _board.getSquare(x, y);
        if (s.gift == Square.Gift.ThunderH) {
            s.spGiftBg = new ImageSprite(_parent, _atAll, "thunderbg", 0, 0, 0.05f);
            s.spGift = new ImageSprite(_parent, _atAll, "thunder", 0, 0, 0.2f);
        } else if (s.equals(Square.Type.Egg)) {
            s.spSprite = new ImageSprite(_parent, _atIcon, "Egg",
                    (int) (gemsInitial.x + CELL_W * x + (y % 2) * CELL_W / 2), (int) (gemsInitial.y + CELL_H * y), 0.1f);
        } else if (s.equals(Square.Type.Egg1)) {
            s.spSprite = new ImageSprite(_parent, _atIcon, "dragon1",
                    (int) (gemsInitial.x + CELL_W * x + (y % 2) * CELL_W / 2), (int) (gemsInitial.y + CELL_H * y), 0.2f);
            s.spSprite.setSize(CELL_W, CELL_W);
        } else if (s.equals(Square.Type.Egg2)) {
            s.spSprite = new ImageSprite(_parent, _atIcon, "dragon2",
                    (int) (gemsInitial.x + CELL_W * x + (y % 2) * CELL_W / 2), (int) (gemsInitial.y + CELL_H * y), 0.2f);
            s.spSprite.setSize(CELL_W, CELL_W);
        } else if (s.equals(Square.Type.Hole)) {
            s.spSprite = new ImageSprite(_parent, _atIcon, "Hole",
                    (int) (gemsInitial.x + CELL_W * x + (y % 2) * CELL_W / 2), (int) (gemsInitial.y + CELL_H * y), 0.1f);
        } else if (s.isMonsterType()) {
            s.spSprite = new ImageSprite(_parent, _atIcon, s.getStringType(), 0, 0, 0.5f);
            s.spGiftBg = new ImageSprite(_parent, _atBreak, "monsterbg", 0, 0, 0.3f);
        }
    }

    public void createMonsterSprite(int x, int y) {
        // Replaces a monster cell's sprite with a 0.2 s-per-frame one. Non-monster cells are left
        // alone.
        Square s = _board.getSquare(x, y);
        if (_board.isMonster(x, y)) {
            s.spSprite = new ImageSprite(_parent, _atIcon, s.getStringType(), 0, 0, 0.2f);
        }
    }

    private BitmapFont getTypeFont(Coord c) {
        // Looks up a font by the cell kind's name and falls back to the shared "Type" font.
        String type = _board.getSquare(c.x, c.y).getType().toString();
        if (_htFont.containsKey(type)) {
            return _htFont.get(type);
        } else {
            return _htFont.get("Type");
        }
    }

    public void closeMissionDlg() {
        // A board taller than MAX_ROW_IN_SCREEN rows gets the one-second pause and intro scroll. A
        // shorter one goes straight to Wait.
        _animTime = 0;
        if (_board.nLastRow >= MAX_ROW_IN_SCREEN) {
            _state = State.PrepareInitialGame;
        } else {
            _state = State.Wait;
        }
        _missionDlg = null;
        _isRenderDetail = true;
    }

    private void displayMissionDlg() {
        // A new dialog is built each time, and hiding the detail layer keeps only the dialog on
        // top.
        _missionDlg = new MissionDlg(_parent, this, _levelInfo);
        _state = State.Mission;
        _isRenderDetail = false;
    }

    private void displayShopDlg() {
        // The shop gets the booster flags so it can show what is already bought. The current state
        // is saved for closeShopDlg.
        _shopDlg = new ShopDlg(_parent, this, _levelInfo, isLongLine, isMoreBubble);
        _stateBeforeShop = _state;
        _state = State.Shop;
    }

    public void closeShopDlg() {
        // Restores the state from before the shop and drops the dialog.
        _animTime = 0;
        _state = _stateBeforeShop;
        _shopDlg = null;
    }

    private void saveCoin(int coin) {
        // The shop passes the balance after the purchase, and it is persisted at once.
        nCoin = coin;
        prefs.putInteger("Coin", nCoin);
        prefs.flush();
    }

    /**
     * Boom and rainbow purchases replace the loaded bubble directly.
     */
    public void buyBoom(int remainCoin) {
        saveCoin(remainCoin);
        _tWaitBubble1 = Square.Type.Boom;
    }

    public void buyColor(int remainCoin) {
        saveCoin(remainCoin);
        _tWaitBubble1 = Square.Type.Color;
    }

    public void buyMoreBubble(int remainCoin) {
        // The 5 extra moves are added only when the "+5 moves" label reaches the counter.
        saveCoin(remainCoin);
        isMoreBubble = true;
        FloatingScore fs = new FloatingScore(_parent, _fntMission, "+5 moves", 534, 779, 165, 700, Square.Type.sqEmpty, new IActivityRequestHandler.ICompleted() {

            @Override
            public void onCompleted(float x, float y) {
                _remainMoves += 5;
            }
        });
        _floatingScores.add(fs);
    }

    public void buyLongLine(int remainCoin) {
        // Long line lengthens the aiming dots from 8 to 18.
        saveCoin(remainCoin);
        isLongLine = true;
    }

    private void ReCalculateBubbleInit(double rad) {
        // Keeps the loading slot 5 + CELL_W/2 from the launcher centre along the given angle. At
        // angle 0 with CELL_W 67 its top-left is (cx - 33.5, cy + 5), rounded.
        double distance = 5.0f + CELL_W / 2.0f;

        cBubble1Pos.x = (int) Math.round(_launcher.getRealCenterX() - CELL_W / 2.0f - Math.sin(rad) * distance);
        cBubble1Pos.y = (int) Math.round(_launcher.getRealCenterY() - CELL_W / 2.0f + Math.cos(rad) * distance);
    }

    public Match getNeightbor(Coord target) {
        return _board.getNeighbor(target);
    }

    public void removeBooster(Coord target) {
        // Clears a cell's gift and its two gift sprites so render stops drawing them.
        Square s = _board.getSquare(target.x, target.y);
        s.gift = Square.Gift.None;
        s.spGift = null;
        s.spGiftBg = null;
    }

    private void finishGame() {
        // Stops the music and opens the win dialog with the final score.
        _isRenderDetail = false;

        playBackgroundSoud(false);
        _winGameDlg = new WinGameDlg(_parent, _points, _levelInfo, this);
        _state = State.FinishGame;
    }

    private void increaseKillMonster(Coord target) {
        // Counts a kill toward _parent's tally when the removed cell is a monster. Callers run it
        // before deleting the cell.
        if (_board.isMonster(target.x, target.y)) {
            _parent.increaseKillMonter();
        }
    }

    private void gameOver() {
        // Stops the music and opens the game-over dialog with the final score.
        _isRenderDetail = false;
        playBackgroundSoud(false);
        _gameOverDlg = new GameOverDlg(_parent, _points, _levelInfo, this);
        _state = State.GameOver;
    }

    @Override
    public void resume() {
        _state = State.Loading;
    }

    @Override
    public void pause() {
        pauseGame();
    }

    @Override
    public void resumeEvent() {

    }

    @Override
    public void pauseEvent() {
        if (_state != State.FinishGame && _state != State.GameOver && _state != State.Mission) {
            pauseGame();
        }
    }
}
