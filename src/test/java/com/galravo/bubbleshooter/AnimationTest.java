/*
 * Runs every easing through the local Ease interface as method references and checks each one's
 * endpoints. It also checks the in-out midpoint, the back overshoots, and the zoom curve's peaks
 * and returns for one and two cycles.
 */
package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The easings' rule: (time, start, change, duration), start at 0 and start + change at duration. */
public class AnimationTest {
	interface Ease {
		float at(double t, double b, double c, double d);
	}

	@Test
	public void easingsGoFromStartToStartPlusChange() {
		// Without init the back factor stays 0, and the overshoot asserts below would fail.
		Animation.init();
		for (Ease e : new Ease[] { Animation::easeLinear, Animation::easeInQuad, Animation::easeOutQuad,
				Animation::easeInOutQuad, Animation::easeOutQuart, Animation::easeInBack, Animation::easeOutBack,
				Animation::easeOutBounce, Animation::easeOutElastic }) {
			assertEquals(-320, e.at(0, -320, 100, 0.6), 1e-3);
			assertEquals(-220, e.at(0.6, -320, 100, 0.6), 1e-3);
		}
		assertEquals(-270, Animation.easeInOutQuad(0.3, -320, 100, 0.6), 1e-3);
		// The back easings overshoot once init set their factor.
		assertTrue(Animation.easeInBack(0.1, 0, 100, 1) < 0);
		assertTrue(Animation.easeOutBack(0.9, 0, 100, 1) > 100);
	}

	@Test
	public void zoomGoesToChangeAndBackNTimes() {
		assertEquals(5, Animation.easeInOutZoom(0, 5, 3, 0.3), 0);
		assertEquals(8, Animation.easeInOutZoom(0.15, 5, 3, 0.3), 1e-4);
		assertEquals(5, Animation.easeInOutZoom(0.3, 5, 3, 0.3), 0);
		// With d 1 and n 2 each cycle lasts 0.5, so the peaks fall at 0.25 and 0.75 and the value
		// is back at start at 0.5.
		assertEquals(8, Animation.easeInOutZoom(0.25, 5, 3, 1, 2), 1e-4);
		assertEquals(5, Animation.easeInOutZoom(0.5, 5, 3, 1, 2), 1e-4);
		assertEquals(8, Animation.easeInOutZoom(0.75, 5, 3, 1, 2), 1e-4);
	}
}
