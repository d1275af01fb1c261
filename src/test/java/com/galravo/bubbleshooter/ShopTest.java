package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.galravo.bubbleshooter.Square.Type;

import org.junit.Test;

/**
 * The shop of a level (the cart under the board): rainbow 10 coins, boom 15, long aim
 * line 20, +5 moves 20, paid from the saved "Coin". The tips were seen before, so none covers it.
 */
public class ShopTest extends GameDriver {
	private StateGame s;

	/** Level 1 with the given coins, played from its mission dialog, help tapped away, shop open. */
	private void openShop(int coins) {
		startGame();
		assertTrue(runUntil(StateMenu.class, 6000));
		Preferences p = prefs();
		p.putInteger("CurrentLevel", 1);
		p.putInteger("Coin", coins);
		for (String tip : new String[] { "DisplayShop", "DisplayBoom", "DisplayRainBow" })
			p.putBoolean(tip, true);
		p.flush();
		MathUtils.random.setSeed(15);
		game.changeState("StateGame");
		assertTrue(runUntil(StateGame.class, 6));
		s = (StateGame) current();
		frames(40);
		tapButton(s, "_missionDlg", "_btnPlay");
		frames(60);
		tap(320, 300);
		setField(s, "_tWaitBubble1", Type.Type1);
		tapButton(s, null, "_btnCart");
		assertEquals("Shop", state());
	}

	private Preferences prefs() {
		return Gdx.app.getPreferences("Settings");
	}

	private String state() {
		return field(s, "_state").toString();
	}

	/** Taps a button of the screen (dialog null) or of one of its dialogs, then lets it act. */
	private void tapButton(Object screen, String dialog, String name) {
		Button b = (Button) field(dialog == null ? screen : field(screen, dialog), name);
		tap(b.getX() + (Integer) field(b, "_width") / 2, b.getY() + b.getHeight() / 2);
		frames(60);
	}

	@Test
	public void rainbowAndBoomCostTheirPriceAndLoadTheLauncher() {
		openShop(25);
		tapButton(s, "_shopDlg", "_btnColor");
		assertEquals("Wait", state());
		assertEquals(15, prefs().getInteger("Coin", -1));
		assertEquals(Type.Color, field(s, "_tWaitBubble1"));

		tapButton(s, null, "_btnCart");
		tapButton(s, "_shopDlg", "_btnBoom");
		assertEquals("Wait", state());
		assertEquals(0, prefs().getInteger("Coin", -1));
		assertEquals(Type.Boom, field(s, "_tWaitBubble1"));
	}

	@Test
	public void longLineAndFiveMovesCostTheirPriceOncePerLevel() {
		openShop(60);
		tapButton(s, "_shopDlg", "_btnLongLine");
		assertEquals("Shop", state());
		assertEquals(40, prefs().getInteger("Coin", -1));
		assertTrue((Boolean) field(s, "isLongLine"));

		tapButton(s, "_shopDlg", "_btnMoreBubble");
		frames(120);
		assertEquals(20, prefs().getInteger("Coin", -1));
		assertEquals(29, s._remainMoves);

		// Enough left for another, but the line is bought once a level.
		tapButton(s, "_shopDlg", "_btnLongLine");
		assertEquals(20, prefs().getInteger("Coin", -1));
		tapButton(s, "_shopDlg", "_btnClose");
		assertEquals("Wait", state());
	}

	@Test
	public void aShotInFlightWhenTheShopOpensLandsAfterItCloses() {
		openShop(0);
		tapButton(s, "_shopDlg", "_btnClose");
		tap(320, 300);
		assertEquals("MovingBubble", state());
		tapButton(s, null, "_btnCart");
		assertEquals("Shop", state());
		tapButton(s, "_shopDlg", "_btnClose");
		frames(120);
		assertEquals("Wait", state());
		assertEquals(Type.Type1, ((Board) field(s, "_board")).getSquare(4, 4).getType());
		assertEquals(23, s._remainMoves);
	}

	@Test
	public void withoutEnoughCoinsNothingIsBought() {
		openShop(5);
		for (String b : new String[] { "_btnColor", "_btnBoom", "_btnLongLine", "_btnMoreBubble" }) {
			tapButton(s, "_shopDlg", b);
			assertEquals(b, "Shop", state());
		}
		tapButton(s, "_shopDlg", "_btnClose");
		assertEquals("Wait", state());
		assertEquals(5, prefs().getInteger("Coin", -1));
		assertEquals(Type.Type1, field(s, "_tWaitBubble1"));
		assertFalse((Boolean) field(s, "isLongLine"));
		frames(120);
		assertEquals(24, s._remainMoves);
	}
}
