/*
 * Tests the level map screen. map() switches to StateLevel and runs up to 120 frames until its
 * _state reads Wait, and page() reads the vertical offset _pageX. The test seeds stars and an
 * unlocked level 2, checks that home and back both lead to the menu, and drags the map. It then
 * taps the locked level 3 and the open level 2.
 */
package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The level map. */
public class MapTest extends GameDriver {
	private StateLevel map() {
		game.changeState("StateLevel");
		assertTrue(runUntil(StateLevel.class, 10));
		StateLevel map = (StateLevel) current();
		for (int i = 0; i < 120 && !"Wait".equals(field(map, "_state").toString()); i++)
			frames(1);
		return map;
	}

	private int page() {
		return (Integer) field(current(), "_pageX");
	}

	/**
	 * The centre of a level's 60x60 button: X, Y from levels/ListLevel.xml, Y counted up the map
	 * from the bottom of its first 1280-high tile, which sits at the page offset.
	 */
	private void tapLevel(int level) {
		Coord pos = new LevelInfo().loadListLevel().get(level - 1).pos;
		// For example, a button at (100, 100) with the page at -320 is tapped at (130, 890).
		tap(pos.x + 30, page() + 1280 - pos.y + 30);
		// The button hit must be the one the map recorded as clicked.
		assertSame(((List<?>) field(current(), "_lstButton")).get(level - 1), field(current(), "_btnClicked"));
		frames(24);
	}

	@Test
	public void dragTapLevelsStarsHomeAndBack() {
		startGame();
		assertTrue(runUntil(StateMenu.class, 6000));
		Preferences prefs = Gdx.app.getPreferences("Settings");
		prefs.putBoolean("Active2", true);
		prefs.putInteger("Star1", 3);
		prefs.putInteger("Star2", 1);
		prefs.flush();

		StateLevel map = map();
		// Level 3 has no stars and shows -1.
		assertEquals(Arrays.asList(3, 1, -1), ((List<?>) field(map, "lstStar")).subList(0, 3));
		tap(52, 43);
		frames(24);
		assertTrue(current() instanceof StateMenu);
		map();
		back();
		assertTrue(runUntil(StateMenu.class, 4));

		map();
		assertEquals(-320, page());
		input().touchDown(320, 500, 0, 0);
		input().touchDragged(320, 600, 0);
		// A 100 px drag down moves the page by 100.
		assertEquals(-220, page(), 1);
		input().touchDragged(320, 300, 0);
		// Dragging 200 px up from the start still leaves the page at -320, its limit.
		assertEquals(-320, page());
		input().touchDragged(320, 650, 0);
		input().touchUp(320, 650, 0, 0);
		frames(24);
		// The release at 650 keeps the 150 px move: -320 + 150 = -170.
		assertEquals(-170, page(), 1);
		assertTrue(current() instanceof StateLevel);

		tapLevel(3);
		assertTrue(current() instanceof StateLevel);
		// Tapping the locked level 3 stays on the map and saves no level.
		assertFalse(prefs.contains("CurrentLevel"));
		tapLevel(2);
		assertTrue(runUntil(StateGame.class, 4));
		assertEquals(2, prefs.getInteger("CurrentLevel"));
	}
}
