package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.Test;


import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The pause, win and game-over dialogs of a level, and the friends strip. */
public class DialogsTest extends GameDriver {
	/**
	 * The tests write the chosen level here and read back scores, stars, coins, fail counts and
	 * the sound switches.
	 */
	private Preferences prefs;
	/**
	 * The StateGame reached by the latest enter; it stays the same object when a dialog moves on
	 * to the next level.
	 */
	private StateGame g;

	/** From the menu into a level, as the map does, up to its mission dialog. */
	private void enter(int level) {
		// game is null only on a test's first call, which starts the game and waits for the menu;
		// later calls switch straight from whatever screen is current.
		if (game == null) {
			startGame();
			assertTrue(runUntil(StateMenu.class, 6000));
			prefs = Gdx.app.getPreferences("Settings");
		}
		// Flushed before changeState so the new StateGame finds the level; MapTest checks that the
		// map hands it over the same way.
		prefs.putInteger("CurrentLevel", level);
		prefs.flush();
		game.changeState("StateGame");
		assertTrue(runUntil(StateGame.class, 20));
		g = (StateGame) current();
		until(() -> is(g, "Mission"));
	}

	/** The mission dialog's play button, then the level waits for a shot. */
	private void play() {
		frames(40);
		// The mission dialog's play button; the 40 frames before it let the dialog settle first.
		tap(320, 588);
		until(() -> is(g, "Wait"));
	}

	/**
	 * String.valueOf compares an enum state by its name, and a null state gives "null", which
	 * matches no state asked for here.
	 */
	private static boolean is(Object o, String state) {
		return state.equals(String.valueOf(field(o, "_state")));
	}

	/**
	 * Polls once per frame for up to 1800 frames (30 s at the 1/60 s step) and then asserts, so a
	 * condition that is never met fails instead of hanging.
	 */
	private void until(BooleanSupplier c) {
		for (int i = 0; i < 1800 && !c.getAsBoolean(); i++)
			frames(1);
		assertTrue(c.getAsBoolean());
	}

	/**
	 * getDeclaredMethod searches only the object's own class, so the method must be declared there
	 * and take no arguments.
	 */
	private static void call(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(o);
	}

	/** Pauses with the pause button and lets the dialog slide in. */
	private void pause() {
		tap(602, 37);
		// The state changes on the tap itself; the 70 frames afterwards only let the dialog's
		// buttons come into place.
		assertTrue(is(g, "PauseGame"));
		frames(70);
	}

	@Test
	public void pauseContinuesRetriesGoesToMapAndHomeAndSavesSound() {
		// A fixed seed makes MathUtils draw the same numbers in each run.
		MathUtils.random.setSeed(5);
		enter(9);
		play();
		pause();
		// These two toggles switch effects and music off; each is saved at once while the dialog
		// stays open.
		tap(187, 708);
		tap(463, 708);
		assertFalse(prefs.getBoolean("Effect", true));
		assertFalse(prefs.getBoolean("Music", true));
		assertTrue(is(g, "PauseGame"));
		tap(320, 588);
		until(() -> is(g, "Wait"));
		assertNull(field(g, "_pauseGameDlg"));

		// During play the back key opens the pause dialog, and a second press closes it.
		back();
		assertTrue(is(g, "PauseGame"));
		back();
		assertTrue(is(g, "Wait"));

		// With 3 moves left, retrying shows that the moves go back to the level's 24 and that the
		// failure is counted in Fail9.
		g._remainMoves = 3;
		pause();
		tap(426, 436);
		until(() -> is(g, "Mission"));
		assertEquals(24, g._remainMoves);
		assertEquals(1, prefs.getInteger("Fail9", 0));

		play();
		pause();
		tap(218, 436);
		assertTrue(runUntil(StateLevel.class, 200));

		// From the map, enter reuses the running game and goes straight back into level 9.
		enter(9);
		play();
		pause();
		tap(517, 274);
		assertTrue(runUntil(StateMenu.class, 200));
	}

	/** Gives the owner a font that records each text it draws. */
	private static List<String> record(Object owner, String font) {
		List<String> shown = new ArrayList<String>();
		BitmapFont f = (BitmapFont) field(owner, font);
		// Builds the copy from the old font's data and region, so the text looks the same. Each
		// draw of a CharSequence is added, in order, to the list the caller reads while frames
		// run.
		setField(owner, font, new BitmapFont(f.getData(), f.getRegion(), f.usesIntegerPositions()) {
			@Override
			public TextBounds draw(SpriteBatch b, CharSequence s, float x, float y) {
				shown.add(s.toString());
				return super.draw(b, s, x, y);
			}
		});
		return shown;
	}

	@Test
	public void winCountsUpStarsSavesUnlocksRatesAndGoesOn() throws Exception {
		enter(9);
		// An old best of 100 lets 800 become the new score; 10 coins are the base for the reward.
		prefs.putInteger("Score9", 100);
		prefs.putInteger("Coin", 10);
		prefs.putLong("date_firstlaunch", 0);
		prefs.flush();
		play();
		// Level 9: Star2 720, Star3 1040, so 800 points earn two stars.
		setField(g, "_points", 800);
		// Calls finishGame directly, so the board never has to be cleared by play.
		call(g, "finishGame");
		Object win = field(g, "_winGameDlg");
		assertTrue(is(g, "FinishGame"));
		assertEquals(800, prefs.getInteger("Score9", 0));
		assertEquals(2, prefs.getInteger("Star9", 0));
		// Two stars add 2 coins to the 10.
		assertEquals(12, prefs.getInteger("Coin", 0));
		assertTrue(prefs.getBoolean("Active10", false));

		// The score font draws the counted points, then the high score, each frame.
		List<String> shown = record(win, "_fntScore");
		// Even entries hold the counted points and odd entries the high score. The count never
		// falls, ends at 800 and rises on more than ten frames, so it counts up rather than
		// jumping.
		until(() -> is(win, "Rate"));
		int prev = -1, steps = 0;
		for (int i = 0; i < shown.size(); i += 2) {
			int p = Integer.parseInt(shown.get(i));
			assertTrue(p >= prev);
			steps += p > prev ? 1 : 0;
			prev = p;
		}
		assertEquals(800, prev);
		assertTrue(steps > 10);
		TextureAtlas all = game.getAssetManager().get("all.pak", TextureAtlas.class);
		// Two stars: star 2 is shown in colour and star 3 in grey.
		assertSame(all.findRegion("star2"), field(field(win, "fsScore2"), "_image"));
		assertSame(all.findRegion("star3_grey"), field(field(win, "fsScore3"), "_image"));

		// The rate button sets dontshowagain and moves the dialog to ShowScores.
		tap(226, 450);
		until(() -> is(win, "ShowScores"));
		assertTrue(prefs.getBoolean("dontshowagain", false));

		// The next button opens level 10 and saves it as the current level.
		tap(462, 558);
		until(() -> is(g, "Mission"));
		assertEquals(10, g._levelInfo.level);
		assertEquals(10, prefs.getInteger("CurrentLevel", 0));

		play();
		call(g, "finishGame");
		frames(80);
		// This button replays the same level and drops the win dialog.
		tap(227, 556);
		until(() -> is(g, "Mission"));
		assertNull(field(g, "_winGameDlg"));
		assertEquals(10, g._levelInfo.level);

		play();
		call(g, "finishGame");
		frames(80);
		tap(517, 236);
		assertTrue(runUntil(StateMenu.class, 200));
	}

	/** The last move is shot; with no moves left the level is lost. */
	private void loseLastMove() {
		// One move is left, and the tap at (320, 300) shoots it.
		g._remainMoves = 1;
		tap(320, 300);
		until(() -> is(g, "GameOver"));
		frames(70);
	}

	@Test
	public void gameOverCountsFailsRetriesAndCloses() {
		MathUtils.random.setSeed(5);
		enter(9);
		play();
		loseLastMove();
		assertEquals(1, prefs.getInteger("Fail9", 0));
		// The back key leaves the dialog as it is.
		back();
		back();
		// Retry restores the 24 moves, and the first loss already counted 1 in Fail9.
		tap(320, 588);
		until(() -> is(g, "Mission"));
		assertEquals(9, g._levelInfo.level);
		assertNull(field(g, "_gameOverDlg"));
		assertEquals(24, g._remainMoves);

		play();
		loseLastMove();
		assertEquals(2, prefs.getInteger("Fail9", 0));
		// The close button returns to the menu.
		tap(517, 274);
		assertTrue(runUntil(StateMenu.class, 200));
	}

	@Test
	public void threeStarWinWhileSignedInCollectsThreeGold() throws Exception {
		enter(9);
		GameHelper helper = (GameHelper) field(activity, "aHelper");
		// Signs in before the win, so the three-star result can be reported.
		helper.beginUserInitiatedSignIn();
		play();
		// 1040 meets the Star3 score of level 9, which earns three stars.
		setField(g, "_points", 1040);
		call(g, "finishGame");
		// Runs the posted work, so the achievement increment reaches the API client.
		idle();
		assertEquals(3, helper.getApiClient().getIncrement(activity.getString(R.string.achievement_expert_gold_collector)));
	}

	/** The message box, which a caller opens (the game opens none), over the menu. */
	@Test
	public void informationDialogShowsItsTextAndOnlyOkAnswersOnce() {
		startGame();
		assertTrue(runUntil(StateMenu.class, 6000));
		List<String> yes = new ArrayList<String>();
		// The handler records each answer, so the test can check that only one yes arrives.
		InformationDlg d = new InformationDlg(game, "Levels updated", new IActivityRequestHandler.IConfirmHandler() {
			public void yes() { yes.add("yes"); }
			public void no() { yes.add("no"); }
		});
		List<String> shown = record(d, "_fntInstruction");
		SpriteBatch batch = game.getSpriteBatch();
		// The first tap at (320, 470) must bring no answer and the second, at (320, 394), is OK.
		// Each gets 60 frames, rendered directly inside a batch because the dialog is not on any
		// screen.
		for (int[] at : new int[][] { { 320, 470 }, { 320, 394 } }) {
			d.touchDown(at[0], at[1]);
			for (int i = 0; i < 60; i++) {
				batch.begin();
				d.render();
				batch.end();
			}
		}
		assertEquals("Levels updated", shown.get(0));
		assertEquals(Arrays.asList("yes"), yes);
	}

	/**
	 * The host answers the friends strip with the server's lists: none there keeps the player; an
	 * id the local friend list lacks gets a name of its own.
	 */
	private void friendsStrip(Object dlg, int score) {
		// Waits until the strip holds the player's own score before the host answers.
		until(() -> !((List<?>) field(dlg, "lstScore")).isEmpty());
		IActivityRequestHandler.App42StorageServiceListener host = (IActivityRequestHandler.App42StorageServiceListener) dlg;
		// An empty answer leaves only the player: the saved score and FullName.
		host.onGetTopNRankersFromFacebookSuccess(new ArrayList<String>(), new ArrayList<Integer>());
		assertEquals(Arrays.asList(score), field(dlg, "lstScore"));
		assertEquals(Arrays.asList("Me"), field(dlg, "lstFullName"));
		// "me" matches UserName and gets the local name "Me"; "stranger" has no local name, so it
		// gets "".
		host.onGetTopNRankersFromFacebookSuccess(new ArrayList<String>(Arrays.asList("me", "stranger")),
				new ArrayList<Integer>(Arrays.asList(score, 100)));
		assertEquals(Arrays.asList("Me", ""), field(dlg, "lstFullName"));
	}

	@Test
	public void friendsStripKeepsPlayerNamesStrangersAndSnapsBack() throws Exception {
		startGame();
		// Opens a Facebook session with a test token before the menu, so the level starts with
		// _isFacebookLogin set.
		Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("t", null, null,
				AccessTokenSource.TEST_USER, Arrays.asList("public_profile")), null);
		assertTrue(runUntil(StateMenu.class, 6000));
		prefs = Gdx.app.getPreferences("Settings");
		prefs.putString("UserName", "me");
		prefs.putString("FullName", "Me");
		prefs.putInteger("Score9", 5000);
		prefs.flush();
		enter(9);
		assertTrue(g._isFacebookLogin);
		Object mission = field(g, "_missionDlg");
		friendsStrip(mission, 5000);
		// A strip of two dragged left snaps back to rest.
		input().touchDown(300, 850, 0, 0);
		input().touchDragged(200, 850, 0);
		input().touchUp(200, 850, 0, 0);
		frames(30);
		assertEquals(0f, (Float) field(mission, "nGapX"), 0f);
		play();
		// Finishes the level with 800 points, so the win dialog shows the same strip.
		setField(g, "_points", 800);
		call(g, "finishGame");
		friendsStrip(field(g, "_winGameDlg"), 5000);
	}
}
