package com.galravo.bubbleshooter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.facebook.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

/**
 * Test base and frame driver: launches PikachuActivity under Robolectric and, for the game
 * screens, stands in for the renderer (a no-op GL and a fixed-step Graphics), calling the game's
 * create, resize and render frame by frame and running what the game posts between frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameDriver {
	/** libGDX 0.9.9 ships desktop natives for x86 only; the game screens need them. */
	public static final boolean NATIVES = "amd64".equals(System.getProperty("os.arch"))
			|| "x86_64".equals(System.getProperty("os.arch"));

	static {
		// Must be set before AndroidApplication's class loads: it loads the natives statically.
		if (!NATIVES)
			GdxNativesLoader.disableNativesLoading = true;
	}

	protected PikachuActivity activity;
	protected PikachuApp game;

	@Before
	public void resetHost() throws ReflectiveOperationException {
		Session.setActiveSession(null);
		// Session keeps its first context statically, and with it the token an earlier test
		// cached: forgotten, a new Session reads this test's own (empty) cache.
		Field context = Session.class.getDeclaredField("staticContext");
		context.setAccessible(true);
		context.set(null, null);
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Launches the activity (the host jobs). */
	protected PikachuActivity launch() {
		activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Launches the activity and starts the game on the stand-in renderer (the game jobs). */
	protected PikachuApp startGame() {
		assumeTrue("libGDX 0.9.9 has desktop natives for x86_64 only; the game screens need them",
				NATIVES);
		launch();
		game = (PikachuApp) activity.getApplicationListener();
		installRenderer();
		game.create();
		game.resize(640, 960);
		return game;
	}

	/** Runs the UI thread's queue and what the game posted. */
	@SuppressWarnings("unchecked")
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Field f = AndroidApplication.class.getDeclaredField("runnables");
			f.setAccessible(true);
			Array<Runnable> posted = (Array<Runnable>) f.get(activity);
			Array<Runnable> now;
			synchronized (posted) {
				now = new Array<Runnable>(posted);
				posted.clear();
			}
			for (Runnable r : now)
				r.run();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Renders n frames of the fixed step, running posted work between them. */
	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			idle();
			game.render();
			try {
				// Lets the asset loader's thread take the AssetManager's lock between frames.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		idle();
	}

	/** Renders frames until the current screen is the given one, at most max frames. */
	protected boolean runUntil(Class<? extends State> screen, int max) {
		for (int i = 0; i < max; i++) {
			if (screen.isInstance(current()))
				return true;
			frames(1);
		}
		return screen.isInstance(current());
	}

	/** Runs posted work until done, at most 30 s (the machine may be slow). */
	protected void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The device gets an app of that package. */
	protected void install(String packageName) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(p);
	}

	protected State current() {
		return (State) field(game, "_currentState");
	}

	protected InputProcessor input() {
		return Gdx.input.getInputProcessor();
	}

	/** A tap at a point of the 640x960 screen, with a frame between down and up. */
	protected void tap(int x, int y) {
		input().touchDown(x, y, 0, 0);
		frames(1);
		input().touchUp(x, y, 0, 0);
		frames(1);
	}

	protected void back() {
		input().keyDown(com.badlogic.gdx.Input.Keys.BACK);
		frames(1);
	}

	public static Object field(Object o, String name) {
		try {
			return find(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(name, e);
		}
	}

	public static void setField(Object o, String name, Object value) {
		try {
			find(o, name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(name, e);
		}
	}

	/** The named field of the object's class or its nearest superclass that declares it. */
	private static Field find(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new IllegalStateException("no field " + name);
	}

	/** The renderer stand-in: a GL that draws nothing and a Graphics of 640x960 at the step. */
	protected void installRenderer() {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, m, args) -> {
					String n = m.getName();
					if (n.equals("glGenTextures") || n.equals("glGenBuffers")) {
						IntBuffer b = (IntBuffer) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							b.put(b.position() + i, ++glIds);
					} else if (n.equals("glGetIntegerv")) {
						IntBuffer b = (IntBuffer) args[1];
						b.put(b.position(), 4096);
					}
					return defaultOf(m.getReturnType());
				});
		Graphics real = Gdx.graphics;
		Graphics g = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
				new Class<?>[] { Graphics.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getWidth": return 640;
					case "getHeight": return 960;
					case "getDeltaTime":
					case "getRawDeltaTime": return step;
					case "getGL10":
					case "getGLCommon": return gl;
					case "getDensity": return real.getDensity();
					default: return defaultOf(m.getReturnType());
					}
				});
		Gdx.gl = gl;
		Gdx.gl10 = gl;
		Gdx.gl11 = null;
		Gdx.gl20 = null;
		Gdx.graphics = g;
	}

	private int glIds;

	/** The frame step of the renderer stand-in, 60 frames/s unless a test slows it. */
	protected float step = 1 / 60f;

	private static Object defaultOf(Class<?> t) {
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == float.class) return 0f;
		if (t == long.class) return 0L;
		if (t == double.class) return 0d;
		if (t == String.class) return "";
		return null;
	}
}
