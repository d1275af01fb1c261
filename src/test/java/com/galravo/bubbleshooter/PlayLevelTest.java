package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.galravo.bubbleshooter.Square.Type;

import org.junit.Test;

/**
 * Playing a level (level 1: an egg at (4,0) over fixed colours 2, 3 and 4), from the
 * menu the way the map enters it: "CurrentLevel" saved, then the game screen. Shots go through
 * the game's input processor; the waiting bubble's colour and, where a rule needs it, a few cells
 * are set first so the outcome is fixed. A tap at x 320 shoots straight up and lands at (4,4),
 * between (3,3) (colour 2) and (4,3) (colour 3, in a group of 5 with (5,3), (4,2), (5,2)).
 */
public class PlayLevelTest extends GameDriver {
	private StateGame s;
	private Board board;

	/** Opens the level up to its mission dialog, slid in. */
	private void open() {
		startGame();
		assertTrue(runUntil(StateMenu.class, 6000));
		prefs().putInteger("CurrentLevel", 1);
		prefs().flush();
		MathUtils.random.setSeed(14);
		game.changeState("StateGame");
		assertTrue(runUntil(StateGame.class, 6));
		s = (StateGame) current();
		frames(40);
		board = (Board) field(s, "_board");
	}

	/** Opens the level, plays it from the mission dialog and taps its help tip away. */
	private void play() {
		open();
		tapButton(field(s, "_missionDlg"), "_btnPlay");
		waitFor("Wait", 120);
		queue(Type.Type2);
		tap(320, 300);
	}

	/**
	 * Sets the bubble to fire and the one behind it. Colour 2 stays on the board, so the next
	 * bubble keeps it and no Boom or rainbow tip can cover the next tap.
	 */
	private void queue(Type t) {
		setField(s, "_tWaitBubble1", t);
		setField(s, "_tWaitBubble2", Type.Type2);
	}

	private Preferences prefs() {
		return Gdx.app.getPreferences("Settings");
	}

	private String state() {
		return field(s, "_state").toString();
	}

	private void waitFor(String state, int max) {
		for (int i = 0; i < max && !state.equals(state()); i++)
			frames(1);
		assertEquals(state, state());
	}

	private void tapButton(Object dialog, String name) {
		Button b = (Button) field(dialog, name);
		tap(b.getX() + (Integer) field(b, "_width") / 2, b.getY() + b.getHeight() / 2);
	}

	/** Shoots a bubble of the given colour straight up and waits for the next aim. */
	private void shoot(Type t) {
		queue(t);
		tap(320, 300);
		waitFor("Wait", 400);
		frames(60);
	}

	private Type at(int x, int y) {
		return board.getSquare(x, y).getType();
	}

	private int points() {
		return (Integer) field(s, "_points");
	}

	@Test
	public void missionDialogCloseLeavesToMapAndPlayStartsLevel() {
		open();
		assertEquals("Mission", state());
		tapButton(field(s, "_missionDlg"), "_btnClose");
		assertTrue(runUntil(StateLevel.class, 120));

		game.changeState("StateGame");
		assertTrue(runUntil(StateGame.class, 6));
		frames(40);
		assertEquals("Mission", state());
		tapButton(field(s, "_missionDlg"), "_btnPlay");
		waitFor("Wait", 120);
		assertEquals(24, s._remainMoves);
	}

	@Test
	public void helpTipShowsOnLevel1AndATapDismissesItWithoutShooting() {
		open();
		tapButton(field(s, "_missionDlg"), "_btnPlay");
		waitFor("Wait", 120);
		assertTrue(s._levelInfo.bDisplayHelp);
		assertEquals("Dragon Egg to pop them.", s._levelInfo.lstInstruction.get(0).get(1));
		queue(Type.Type2);
		tap(320, 300);
		assertFalse(s._levelInfo.bDisplayHelp);
		assertEquals("Wait", state());
		assertEquals(24, s._remainMoves);
		// A Boom waiting for the first time brings its own tip, remembered in the preferences.
		setField(s, "_tWaitBubble1", Type.Boom);
		frames(1);
		assertTrue(s._levelInfo.bDisplayHelp);
		assertTrue(prefs().getBoolean("DisplayBoom", false));
	}

	@Test
	public void dragAimsAndTheReleaseShootsTowardThePoint() {
		play();
		queue(Type.Type1);
		input().touchDown(320, 600, 0, 0);
		frames(1);
		input().touchDragged(560, 500, 0);
		frames(1);
		assertTrue((Float) field(s, "dir") > 0);
		input().touchUp(560, 500, 0, 0);
		waitFor("Wait", 400);
		Coord landed = (Coord) field(s, "_tBubble");
		assertEquals(Type.Type1, at(landed.x, landed.y));
		assertTrue(landed.x > 4);
		assertEquals(23, s._remainMoves);
	}

	@Test
	public void threeOfAColourPopAndScoreAndUnattachedBubblesFall() {
		play();
		// (5,4) hangs only from the colour-3 group and the landing cell.
		board.setType(new Coord(5, 4), Type.Type1);
		shoot(Type.Type3);
		for (int[] c : new int[][] { { 4, 4 }, { 4, 3 }, { 5, 3 }, { 4, 2 }, { 5, 2 }, { 5, 4 } })
			assertEquals(Type.sqEmpty, at(c[0], c[1]));
		assertEquals(Type.Type2, at(3, 3));
		// 5 popped at 15 + 5 for the first match in a row, then the fallen one once it lands.
		assertEquals(100, points());
		frames(120);
		assertEquals(120, points());
	}

	@Test
	public void matchesOnConsecutiveShotsMakeACombo() {
		play();
		shoot(Type.Type3);
		assertEquals(1, field(s, "_multiplier"));
		// Straight up again: it lands at (4,3) beside the colour-2 group of (3,3).
		shoot(Type.Type2);
		assertEquals(Type.sqEmpty, at(3, 3));
		assertEquals(2, field(s, "_multiplier"));
		assertEquals(100 + 5 * 25, points());
		shoot(Type.Type1);
		assertEquals(0, field(s, "_multiplier"));
	}

	@Test
	public void boomBlastsItsNeighboursButNotAMetalLocker() {
		play();
		setField(s, "isDisplayBoom", true);
		board.setType(new Coord(4, 3), Type.locker2);
		shoot(Type.Boom);
		assertEquals(Type.sqEmpty, at(4, 4));
		assertEquals(Type.sqEmpty, at(3, 3));
		assertEquals(Type.locker2, at(4, 3));
	}

	@Test
	public void rainbowPopsEveryNeighbouringGroup() {
		play();
		setField(s, "isDisplayRainbow", true);
		shoot(Type.Color);
		for (int[] c : new int[][] { { 4, 4 }, { 3, 3 }, { 2, 2 }, { 4, 3 }, { 5, 2 } })
			assertEquals(Type.sqEmpty, at(c[0], c[1]));
	}

	@Test
	public void aCoinTouchedOnTheWayIsCollectedAndSaved() {
		play();
		board.setType(new Coord(4, 3), Type.Coin);
		shoot(Type.Type1);
		frames(120);
		assertEquals(1, prefs().getInteger("Coin", 0));
		assertEquals(1, prefs().getInteger("CollectGold", 0));
	}

	@Test
	public void anIcedBubbleStaysOutOfTheMatchAndLosesItsIce() {
		play();
		board.getSquare(5, 3).nIceLevel = 1;
		shoot(Type.Type3);
		assertEquals(Type.sqEmpty, at(4, 3));
		assertEquals(Type.Type3, at(5, 3));
		assertEquals(0, board.getSquare(5, 3).nIceLevel);
	}

	@Test
	public void hittingTheEggWins() {
		play();
		for (int y = 1; y < 4; y++)
			for (int x = 0; x < 9; x++)
				board.del(x, y);
		queue(Type.Type1);
		tap(320, 300);
		waitFor("FinishGame", 1800);
		assertNotNull(field(s, "_winGameDlg"));
	}

	@Test
	public void tappingTheDragonSwapsTheWaitingBubbles() {
		play();
		setField(s, "_tWaitBubble1", Type.Type1);
		setField(s, "_tWaitBubble2", Type.Type5);
		tap(50, 800);
		assertEquals(Type.Type5, field(s, "_tWaitBubble1"));
		assertEquals(Type.Type1, field(s, "_tWaitBubble2"));
		assertEquals(24, s._remainMoves);
	}

	@Test
	public void thunderClearsItsWholeRowRocksIncluded() {
		play();
		board.setType(new Coord(7, 3), Type.locker2);
		board.getSquare(4, 3).gift = Square.Gift.ThunderH;
		s.createSpriteForGif(4, 3);
		// The bubble lands beside the thunder bubble at (4,3) without a match.
		shoot(Type.Type1);
		for (int x = 0; x < 9; x++)
			assertEquals(Type.sqEmpty, at(x, 3));
		assertEquals(Type.Type3, at(4, 2));
		// 15 for each of 6 bubbles, 50 for the rock, then 15 for the landed one that falls.
		frames(120);
		assertEquals(6 * 15 + 50 + 15, points());
	}

	@Test
	public void aThunderAtALowFrameRateStillClearsEveryCellOfItsRow() {
		play();
		board.getSquare(4, 3).gift = Square.Gift.ThunderH;
		s.createSpriteForGif(4, 3);
		// At 15 frames/s the sweep passes about a cell a frame and its last frame ends past 0.4 s.
		step = 1 / 15f;
		shoot(Type.Type1);
		for (int x = 0; x < 9; x++)
			assertEquals(Type.sqEmpty, at(x, 3));
	}

	@Test
	public void aThunderNearTheRowEndClearsTheRowToBothEnds() {
		play();
		board.setType(new Coord(0, 3), Type.Type4);
		board.setType(new Coord(6, 3), Type.Type3);
		board.setType(new Coord(7, 3), Type.Type3);
		board.getSquare(7, 3).gift = Square.Gift.ThunderH;
		s.createSpriteForGif(7, 3);
		// The colour-3 group pops as far as (7,3), whose thunder sweeps the row from there.
		shoot(Type.Type3);
		for (int x = 0; x < 9; x++)
			assertEquals(Type.sqEmpty, at(x, 3));
	}

	@Test
	public void aHoleSwallowsTheShotButABoomBlastsIt() {
		play();
		board.setType(new Coord(4, 3), Type.Hole);
		// Taken in beside the hole: no colour-3 match, the move spent.
		shoot(Type.Type3);
		assertEquals(Type.sqEmpty, at(4, 4));
		assertEquals(Type.Type3, at(5, 3));
		assertEquals(Type.Hole, at(4, 3));
		assertEquals(23, s._remainMoves);
		setField(s, "isDisplayBoom", true);
		shoot(Type.Boom);
		assertEquals(Type.sqEmpty, at(4, 3));
	}

	@Test
	public void monstersCostAMoveAndAFallenOneCountsAsKilled() {
		play();
		board.setType(new Coord(5, 4), Type.monster1);
		// The group pops beside the monster, which then falls; the shot and the monster cost 2.
		shoot(Type.Type3);
		frames(120);
		assertEquals(Type.sqEmpty, at(5, 4));
		assertEquals(22, s._remainMoves);
		assertEquals(1, prefs().getInteger("KillMonster", 0));
		// monster2 eats a bubble landing beside it, at (4,3), and costs a move too.
		board.setType(new Coord(5, 3), Type.monster2);
		shoot(Type.Type1);
		frames(120);
		assertEquals(Type.sqEmpty, at(4, 3));
		assertEquals(Type.monster2, at(5, 3));
		assertEquals(20, s._remainMoves);
	}

	@Test
	public void transparentBreaksOnContactAndTheShotFliesOn() {
		play();
		board.setType(new Coord(3, 3), Type.Transparent);
		board.setType(new Coord(4, 3), Type.Transparent);
		shoot(Type.Type1);
		// Both broke on contact, and the bubble flew on into (4,3) instead of stopping at (4,4).
		assertEquals(Type.sqEmpty, at(3, 3));
		assertEquals(Type.Type1, at(4, 3));
		assertEquals(Type.sqEmpty, at(4, 4));
	}
}
