package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.Test;

/**
 * The start (README): the game runs from the splash, where every asset loads behind
 * the progress bar, to the menu.
 */
public class StartTest extends GameDriver {
	@Test
	public void splashLoadsAllAssetsThenShowsMenu() {
		startGame();
		frames(2);
		assertTrue(current() instanceof StateSplash);
		// The progress bar is cropped from its own atlas region and stays flipped like the atlas.
		assertTrue(((TextureRegion) field(current(), "_loadingActive")).isFlipY());
		boolean reached = runUntil(StateMenu.class, 6000);
		System.out.println("Start: PikachuActivity up, game reached " + current().getClass().getSimpleName());
		assertTrue(reached);
		assertEquals(1f, game.getAssetManager().getProgress(), 0f);
		assertTrue(game.getAssetManager().isLoaded("all.pak"));
	}
}
