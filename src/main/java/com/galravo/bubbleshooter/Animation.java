/*
 * Pure static easing curves: each divides time by duration into a fraction, shapes that fraction,
 * and returns start plus change times the shape, as a float. The only shared state is
 * backOvershoot, which the back easings read; init must set it first, because until then it is 0
 * and both back curves become plain cubics with no overshoot.
 */
package com.galravo.bubbleshooter;

/**
 * Easing curves. Each takes (time, start, change, duration) and gives start at time 0 and
 * start + change at time duration.
 */
public class Animation {
	private static double backOvershoot;

	public static void init() {
		backOvershoot = 1.70158;
	}

	public static float easeLinear(double t, double b, double c, double d) {
		return (float) (c * t / d + b);
	}

	public static float easeInQuad(double t, double b, double c, double d) {
		t /= d;
		return (float) (c * t * t + b);
	}

	public static float easeOutQuad(double t, double b, double c, double d) {
		t /= d;
		return (float) (-c * t * (t - 2) + b);
	}

	public static float easeInOutQuad(double t, double b, double c, double d) {
		// Time is counted in half-durations, so t < 1 is the first half; e.g. t 0.3 of d 0.6 gives
		// 1, which takes the second branch: t becomes 0 and the result is b + c/2.
		t /= d / 2;
		if (t < 1)
			return (float) (c / 2 * t * t + b);
		t--;
		return (float) (-c / 2 * (t * (t - 2) - 1) + b);
	}

	public static float easeOutQuart(double t, double b, double c, double d) {
		t = t / d - 1;
		return (float) (-c * (t * t * t * t - 1) + b);
	}

	public static float easeInBack(double t, double b, double c, double d) {
		double s = backOvershoot;
		t /= d;
		return (float) (c * t * t * ((s + 1) * t - s) + b);
	}

	public static float easeOutBack(double t, double b, double c, double d) {
		double s = backOvershoot;
		t = t / d - 1;
		return (float) (c * (t * t * ((s + 1) * t + s) + 1) + b);
	}

	public static float easeOutBounce(double t, double b, double c, double d) {
		t /= d;
		// Four parabolic arcs, split at 1, 2 and 2.5 of 2.75; the offsets are each bounce's lowest
		// point as a fraction of change. At t = 1 the last arc adds 7.5625 × (0.125/2.75)² =
		// 0.015625 to 0.984375, reaching exactly change.
		if (t < 1 / 2.75) {
			return (float) (c * (7.5625 * t * t) + b);
		} else if (t < 2 / 2.75) {
			t -= 1.5 / 2.75;
			return (float) (c * (7.5625 * t * t + 0.75) + b);
		} else if (t < 2.5 / 2.75) {
			t -= 2.25 / 2.75;
			return (float) (c * (7.5625 * t * t + 0.9375) + b);
		}
		t -= 2.625 / 2.75;
		return (float) (c * (7.5625 * t * t + 0.984375) + b);
	}

	public static float easeOutElastic(double t, double b, double c, double d) {
		// The ends are returned directly. Between them, a sine with period 0.3 × d, shifted by a
		// quarter period, decays around b + c; at t→0 the sine is −1, so the value starts at b.
		if (t <= 0)
			return (float) b;
		t /= d;
		if (t >= 1)
			return (float) (b + c);
		double p = d * 0.3;
		double s = p / 4;
		return (float) (c * Math.pow(2, -10 * t) * Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b);
	}

	/**
	 * Goes from start to start + change and back within duration.
	 */
	public static float easeInOutZoom(double t, double b, double c, double d) {
		return easeInOutZoom(t, b, c, d, 1);
	}

	/**
	 * Goes from start to start + change and back n times within duration.
	 */
	public static float easeInOutZoom(double t, double b, double c, double d, int n) {
		// f is the fraction through the current cycle: it rises to b + c over the first half and
		// falls back over the second; e.g. t 0.75, d 1, n 2 gives f 0.5, so the full change.
		if (t <= 0 || t >= d)
			return (float) b;
		double f = t / d * n;
		f -= Math.floor(f);
		return (float) (b + c * (f < 0.5 ? f * 2 : 2 - f * 2));
	}
}
