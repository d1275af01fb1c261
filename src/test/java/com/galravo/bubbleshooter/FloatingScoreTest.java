package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.Test;

/**
 * The flying pictures of a level: each keeps its own timing, and a falling bubble ends where it aims,
 * where the game then makes its pop and score.
 */
public class FloatingScoreTest extends GameDriver {
	private final float[] end = new float[1];

	private FloatingScore fall(FloatingScore.AnimType type) {
		return new FloatingScore(game, (TextureRegion) null, 100, 200, 300, 700, Square.Type.sqEmpty, 1.0f, type,
				(x, y) -> end[0] = x);
	}

	/** Draws frames until it reports finished, at most 5 s; gives the frames drawn. */
	private static int run(FloatingScore fs) {
		int n = 0;
		while (!fs.isFinished() && n < 300) {
			fs.draw();
			n++;
		}
		return n;
	}

	@Test
	public void eachKeepsItsOwnDurationAndFallingBubblesLandOnTheirTarget() {
		startGame();
		FloatingScore transition = new FloatingScore(game, (TextureRegion) null, 0, 0, 100, 100, Square.Type.sqEmpty,
				1.2f, FloatingScore.AnimType.Transition, null);
		// A 2 s zoom made meanwhile leaves the 0.9 s transition as it was.
		new FloatingScore(game, (TextureRegion) null, 0, 0, FloatingScore.AnimType.ZoomInOut, null);
		assertEquals(0.9 * 60, run(transition), 1);

		for (FloatingScore.AnimType type : new FloatingScore.AnimType[] { FloatingScore.AnimType.Fall,
				FloatingScore.AnimType.FallEnd }) {
			assertTrue(run(fall(type)) < 300);
			assertEquals(type.name(), 300, end[0], 6);
		}
	}
}
