package com.ixnotor.kick;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixnotor.kick.desktop.DesktopLauncher;

import org.lwjgl.glfw.GLFW;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Runs MainKick in an LWJGL3 window configured as DesktopLauncher does, with preferences in the
 * given folder, and before every frame lets a script touch the screen or read the game.
 */
class GameRun extends ApplicationAdapter {

	interface Script {
		void frame(GameRun run);
	}

	final MainKick game;
	private final Script script;
	int frame = 0;
	private float[] touch;
	private boolean hold;
	private boolean created;

	private GameRun(AdHandler handler, Script script) {
		this.game = new MainKick(handler);
		this.script = script;
	}

	static GameRun play(AdHandler handler, File prefs, Script script) {
		GameRun run = new GameRun(handler, script);
		Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
		// Preference files go in the given folder, so each test starts from what it stored there.
		config.setPreferencesConfig(prefs.getPath() + File.separator, Files.FileType.Absolute);
		// Now and then X refuses to open the display for a new window (about one start in 150
		// here). The run is tried again while the game has not been created; the backend itself
		// does not start GLFW again after such a failure, so that is done here.
		for (int tries = 1; ; tries++) {
			try {
				// Returns only after the game loop has ended.
				new Lwjgl3Application(run, config);
				return run;
			} catch (GdxRuntimeException e) {
				// After create has run, or on the third try, the failure is passed on.
				if (run.created || tries == 3) throw e;
				GLFW.glfwInit();
			}
		}
	}

	/**
	 * A script that runs one step a frame, in order, and ends the run on the frame after the last.
	 * A step that calls hold() runs again on the next frame.
	 */
	static Script steps(Script... steps) {
		int[] next = {0};
		return run -> {
			if (next[0] == steps.length) {
				Gdx.app.exit();
				return;
			}
			// Cleared before each step, so a step repeats only while it calls hold() on every
			// frame.
			run.hold = false;
			steps[next[0]].frame(run);
			if (!run.hold) next[0]++;
		};
	}

	void hold() {
		hold = true;
	}

	/** Touches the screen this frame; y counts from the top of the window, as a real touch does. */
	void touch(float x, float y) {
		touch = new float[] {x, y};
	}

	/** Touches the centre of a button or ball field of the game. */
	void tap(String field) {
		tapOn(get(field));
	}

	void tapOn(Object texture) {
		if (texture instanceof CircleTexture) {
			Circle c = ((CircleTexture) texture).getCircle();
			touchFromBottom(c.x, c.y);
		} else {
			Rectangle r = ((RectangleTexture) texture).getRectangle();
			touchFromBottom(r.x + r.width / 2, r.y + r.height / 2);
		}
	}

	void touchFromBottom(float x, float y) {
		// Game coordinates count y from the bottom: in a window 897 high, y 100 becomes a touch at
		// 797.
		touch(x, Gdx.graphics.getHeight() - y);
	}

	@SuppressWarnings("unchecked")
	<T> T get(String field) {
		try {
			return (T) field(field).get(game);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	void set(String field, Object value) {
		try {
			field(field).set(game, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = MainKick.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Override
	public void create() {
		// Set before game.create, so a failure inside create is not retried by play.
		created = true;
		game.create();
	}

	@Override
	public void render() {
		frame++;
		// A touch lasts one frame; the script must set it again to keep touching.
		touch = null;
		script.frame(this);
		if (frame > 5000) {
			Gdx.app.exit(); // a script that never ends its run
		}
		final Input real = Gdx.input;
		final float[] t = touch;
		// Only no-argument justTouched, getX and getY answer from this frame's touch; every other
		// call goes on to the input that was in place before.
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
				(proxy, method, args) -> {
					boolean plain = args == null || args.length == 0;
					if (plain && method.getName().equals("justTouched")) return t != null;
					if (plain && t != null && method.getName().equals("getX")) return (int) t[0];
					if (plain && t != null && method.getName().equals("getY")) return (int) t[1];
					return method.invoke(real, args);
				});
		game.render();
	}

	@Override
	public void dispose() {
		game.dispose();
	}
}
