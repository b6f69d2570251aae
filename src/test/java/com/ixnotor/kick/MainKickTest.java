/*
 * Tests MainKick end to end by running it in a real window through GameRun, driving it one frame
 * at a time with scripted touches and reading or setting its private fields by reflection. Before
 * a run, a test can seed the temporary preferences folder with XML property files through store(),
 * and after the run it reads back what the game wrote through stored(). A script is either a fixed
 * sequence built with GameRun.steps or one lambda called every frame that branches on gamestate,
 * which these tests read as 0 start screen, 10 pre-game, 1 play, 2 game over and 20 settings.
 * Recorder takes the place of DesktopAdHandler where a test counts the game's calls to the
 * AdHandler.
 */
package com.ixnotor.kick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Circle;
import com.ixnotor.kick.desktop.DesktopAdHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainKickTest {

	/**
	 * A new folder is made for each test method, so preferences never carry from one test to
	 * another; a second GameRun.play within one test sees what the first run stored.
	 */
	@Rule
	public TemporaryFolder prefs = new TemporaryFolder();

	/**
	 * Holds its step until gamestate reads 2, so inside steps() the step after it runs on the
	 * first game-over frame.
	 */
	private static final GameRun.Script UNTIL_GAME_OVER = r -> {
		if ((int) r.get("gamestate") != 2) r.hold();
	};

	@Test
	public void firstStartStandsOnTheStartScreenWithDefaults() {
		DesktopAdHandler handler = new DesktopAdHandler();
		GameRun run = GameRun.play(handler, prefs.getRoot(), r -> {
			if (r.frame == 5) Gdx.app.exit();
		});
		assertEquals(0, (int) run.get("gamestate"));
		assertTrue("asked to sign in", handler.isSignedIn());
		assertEquals(42, (int) run.get("highscore"));
		assertEquals(1, (int) run.get("number_of_unlocked_balls"));
	}

	@Test
	public void startButtonLeadsToThePreGameScreenWhereOnlyTheBallStartsPlay() {
		List<Integer> seen = new ArrayList<Integer>();
		GameRun.play(new DesktopAdHandler(), prefs.getRoot(), GameRun.steps(
				r -> { r.set("score", 7); r.tap("start_button"); },
				r -> { seen.add(r.get("gamestate")); seen.add(r.get("score")); r.touch(30, 30); },
				r -> { seen.add(r.get("gamestate")); r.tap("ball"); },
				r -> seen.add(r.get("gamestate"))));
		// Frame 1 sets score to 7 and taps start; frame 2 sees the pre-game screen with score back
		// at 0; the touch at (30, 30) near the top left leaves it at 10; tapping the ball then
		// gives 1.
		assertEquals(Arrays.asList(10, 0, 10, 1), seen);
	}

	@Test
	public void kickScoresAndSendsTheBallUpAndAwayFromTheFinger() {
		List<Float> seen = new ArrayList<Float>();
		GameRun run = GameRun.play(new DesktopAdHandler(), prefs.getRoot(), GameRun.steps(
				r -> r.tap("start_button"),
				r -> r.tap("ball"),
				r -> r.tap("ball"),
				r -> { seen.add((float) (int) r.get("score")); seen.add(ball(r).getY_velocity()); kick(r, 20); },
				r -> seen.add((float) ball(r).getX_Pos()),
				r -> { seen.add((float) ball(r).getX_Pos()); kick(r, -20); },
				r -> seen.add((float) ball(r).getX_Pos()),
				r -> seen.add((float) ball(r).getX_Pos())));
		// seen holds the score and y velocity right after the first kick, then x positions:
		// indexes 2 and 3 are taken one frame apart after the kick right of centre, and 4 and 5
		// one frame apart after the kick left of it.
		assertEquals(1, seen.get(0), 0);
		assertEquals(-30, seen.get(1), 0);
		assertTrue("a hit right of the centre sends it left", seen.get(3) < seen.get(2));
		assertTrue("a hit left of the centre sends it right", seen.get(5) > seen.get(4));
		assertEquals(3, (int) run.get("score"));
	}

	@Test
	public void balloonsDriftInAndPopForThreeOrEndTheRoundWhenBlack() {
		// play counts frames seen in state 1 and over counts game-over frames; textures is the
		// managed texture count on the first play frame.
		int[] play = {0};
		int[] over = {0};
		int[] textures = {0};
		List<Integer> seen = new ArrayList<Integer>();
		GameRun.play(new DesktopAdHandler(), prefs.getRoot(), r -> {
			int state = intoPlay(r);
			// The first game-over frame records how many play frames the round lasted; the second
			// records the texture difference and ends the run.
			if (state == 2 && over[0]++ == 0) seen.add(play[0]);
			else if (state == 2) {
				seen.add(Texture.getNumManagedTextures() - textures[0]);
				Gdx.app.exit();
			}
			if (state != 1) return;
			if (play[0]++ == 0) textures[0] = Texture.getNumManagedTextures();
			List<RectangleTexture> coloured = r.get("activeColoredBalloonRectangles");
			List<RectangleTexture> black = r.get("activeBlackBalloonRectangles");
			List<?> splashs = r.get("splashs");
			// The round must last until play frame 722, so the ball is kicked whenever its y
			// velocity is positive and it is below 200.
			if (ball(r).getY_velocity() > 0 && ball(r).getY_Pos() < 200) r.tap("ball"); // keeps it up
			if (play[0] == 201) seen.add(coloured.size());
			if (play[0] == 202) seen.add(coloured.get(0).getX_Pos());
			if (play[0] == 222) {
				seen.add(coloured.get(0).getX_Pos());
				seen.add(r.get("score"));
				r.tapOn(coloured.get(0));
			}
			if (play[0] == 223) seen.add(r.get("score"));
			if (play[0] == 231 || play[0] == 232) seen.add(splashs.size());
			if (play[0] == 701) seen.add(black.size());
			if (play[0] == 722) r.tapOn(black.get(0));
		});
		// Worked numbers: at play frame 201 there is no coloured balloon, at 202 one sits at x
		// 540, and by 222 it is at 460, so it moves (540 - 460) / 20 = 4 per frame.
		assertEquals(0, (int) seen.get(0));
		assertEquals("enters at the right edge", 540, (int) seen.get(1));
		assertEquals("drifts left", 460, (int) seen.get(2));
		assertEquals(seen.get(3) + 3, (int) seen.get(4));
		// The pop is touched at play frame 222; the splash is still listed at 231 and gone at 232,
		// which is 10 renders.
		assertEquals("the splash stays 10 frames", Arrays.asList(1, 0), seen.subList(5, 7));
		assertEquals(0, (int) seen.get(7));
		assertEquals("the black balloon ends the round", 722, (int) seen.get(8));
		// Compares the managed texture count at the second game-over frame with the count at the
		// first play frame.
		assertEquals("popped, expired and cleared balloons and splashes are disposed", 0, (int) seen.get(9));
	}

	@Test
	public void roundEndsBelowTheScreenSavesTheBestAndSubmitsEachNewSessionBestOnce() throws IOException {
		Recorder recorder = new Recorder();
		int[] scores = {60, 30, 70};
		int[] round = {0};
		int[] overFrames = {0};
		List<Integer> states = new ArrayList<Integer>();
		List<Integer> fall = new ArrayList<Integer>();
		GameRun.play(recorder.handler, prefs.getRoot(), r -> {
			int state = intoPlay(r);
			// Only changes of state are added, so the list is the sequence of screens passed
			// through.
			if (states.isEmpty() || states.get(states.size() - 1) != state) states.add(state);
			if (state == 1) {
				r.set("score", scores[round[0]]);
				if (round[0] == 0) fall.add(ball(r).getY_Pos());
			}
			// Each game-over screen is held five frames; round 0 leaves by the menu to the start
			// screen, round 1 by restart straight to pre-game, and round 2 ends the run.
			if (state == 2 && ++overFrames[0] == 5) {
				overFrames[0] = 0;
				round[0]++;
				if (round[0] == 1) r.tap("menu");
				if (round[0] == 2) r.tap("restart");
				if (round[0] == 3) Gdx.app.exit();
			}
		});
		// The last y read in play is the first below -120 and the one before it is not, so the
		// round ends on the first frame the ball falls past -120.
		assertTrue(fall.get(fall.size() - 1) < -120);
		assertTrue(fall.get(fall.size() - 2) >= -120);
		assertEquals(Arrays.asList(0, 10, 1, 2, 0, 10, 1, 2, 10, 1, 2), states);
		assertEquals(Arrays.asList("submitScore[60]", "submitScore[70]"), recorder.calls("submitScore"));
		assertEquals("70", stored("My Preferences").getProperty("score"));
		assertEquals("2", stored("My Preferences").getProperty("unlockedballs"));
	}

	@Test
	public void ballStandsCentredOnThePreGameScreenBeforeAndAfterARound() {
		List<Float> centres = new ArrayList<Float>();
		GameRun.play(new DesktopAdHandler(), prefs.getRoot(), r -> {
			int state = intoPlay(r);
			if (state == 2) r.tap("restart");
			if (state == 10) {
				centres.add(ball(r).getCircle().x);
				if (centres.size() == 2) Gdx.app.exit();
			}
		});
		assertEquals(2, centres.size());
		// 270 is half of the 540-wide window, with a tolerance of 1.
		assertEquals(270, centres.get(0), 1);
		assertEquals(270, centres.get(1), 1);
	}

	@Test
	public void newBestShowsTheCongratulationOnlyWhenItUnlocksABall() throws IOException {
		// A best of 250 raised to 300 with six balls unlocked unlocks no more; below, raising 100
		// to 150 with three unlocked brings the count to 4 and shows the congratulation.
		store("My Preferences", "score", "250", "unlockedballs", "6");
		GameRun run = round(new DesktopAdHandler(), 300);
		assertFalse(run.<Boolean>get("display_gratulation"));
		assertEquals("300", stored("My Preferences").getProperty("score"));
		assertEquals("6", stored("My Preferences").getProperty("unlockedballs"));

		store("My Preferences", "score", "100", "unlockedballs", "3");
		run = round(new DesktopAdHandler(), 150);
		assertTrue(run.<Boolean>get("display_gratulation"));
		assertEquals("4", stored("My Preferences").getProperty("unlockedballs"));
	}

	@Test
	public void settingsToggleSelectAndAreReadBackByTheNextStart() throws IOException {
		store("My Preferences", "unlockedballs", "3");
		Recorder recorder = new Recorder();
		List<Object> seen = new ArrayList<Object>();
		GameRun.play(recorder.handler, prefs.getRoot(), GameRun.steps(
				r -> r.tap("settings_button"),
				r -> { seen.add(r.get("gamestate")); r.tap("sound_on"); },
				r -> { seen.add(r.get("sound_on_flag")); r.tap("google_on"); },
				r -> { seen.add(r.get("google_play_on_flag")); r.tap("google_off"); },
				r -> { seen.add(r.get("google_play_on_flag")); r.tap("google_on"); },
				r -> r.tapOn(settingsBall(r, 1)),
				r -> {
					seen.add(r.get("selected_ball"));
					seen.add(((RectangleTexture) r.get("check")).getY_Pos() == settingsBall(r, 1).getY_Pos());
					r.tapOn(settingsBall(r, 4)); // locked
				},
				r -> { seen.add(r.get("selected_ball")); r.tap("settings_button"); },
				r -> seen.add(r.get("gamestate"))));
		// Trace: settings is 20; the sound tap sets -1; google_on sets -1 and google_off sets 1;
		// settings ball index 1 selects ball 2 and moves the check to its row; index 4 is locked
		// with three unlocked, so 2 stays; the settings button returns to 0.
		assertEquals(Arrays.asList(20, -1, -1, 1, 2, true, 2, 0), seen);
		// The first signIn comes from the start with default preferences; each google tap then
		// signs out or in.
		assertEquals(Arrays.asList("signIn", "signOut", "signIn", "signOut"), recorder.calls("sign"));
		Properties stored = stored("My Sound Preferences");
		assertEquals(Arrays.asList("-1", "-1", "2"), Arrays.asList(stored.getProperty("sound"),
				stored.getProperty("google"), stored.getProperty("selectedball")));

		Recorder next = new Recorder();
		boolean[] secondBall = new boolean[1];
		GameRun run = GameRun.play(next.handler, prefs.getRoot(), r -> {
			// Compared by identity: the stored selectedball 2 must make the game's ball the second
			// entry of balls.
			secondBall[0] = r.get("ball") == r.<List<?>>get("balls").get(1);
			Gdx.app.exit();
		});
		assertEquals(-1, (int) run.get("sound_on_flag"));
		assertEquals(-1, (int) run.get("google_play_on_flag"));
		assertTrue(secondBall[0]);
		assertEquals("no sign-in with Google Play off", 0, next.calls("signIn").size());
	}

	@Test
	public void leaderboardIsShownOnlyWhileSignedInAndOnSettingsAndGameOverWithGooglePlayOn() throws IOException {
		Recorder on = new Recorder();
		GameRun.play(on.handler, prefs.getRoot(), leaderboardOnEveryScreen(null));
		// With Google Play on and signed in, each of the four leaderboard taps calls showScore.
		assertEquals("start twice, settings and game over", 4, on.calls("showScore").size());

		store("My Sound Preferences", "google", "-1");
		Recorder off = new Recorder();
		GameRun.play(off.handler, prefs.getRoot(), leaderboardOnEveryScreen(off));
		assertEquals("only the start screen, once signed in", 1, off.calls("showScore").size());
	}

	/** Taps the leaderboard on the start screen (twice, signing in between where a recorder is given), settings and game over. */
	private static GameRun.Script leaderboardOnEveryScreen(Recorder signInBetween) {
		return GameRun.steps(
				r -> r.tap("leaderboard_button"),
				r -> { if (signInBetween != null) signInBetween.signedIn = true; },
				r -> r.tap("leaderboard_button"),
				r -> r.tap("settings_button"),
				r -> r.tap("leaderboard_button"),
				r -> r.tap("start_button"),
				r -> r.tap("ball"),
				UNTIL_GAME_OVER,
				r -> r.tap("leaderboard_button_gameover"));
	}

	@Test
	public void quitStopsThePlayServicesOnlyWhenSignedInAndEndsTheApplication() throws IOException {
		Recorder signedIn = new Recorder();
		GameRun run = GameRun.play(signedIn.handler, prefs.getRoot(), r -> r.tap("beenden_button"));
		// The quit tap on the first frame ends the application, so render runs only once.
		assertEquals(1, run.frame);
		assertEquals(1, signedIn.calls("stop").size());

		store("My Sound Preferences", "google", "-1");
		Recorder signedOut = new Recorder();
		run = GameRun.play(signedOut.handler, prefs.getRoot(), r -> r.tap("beenden_button"));
		assertEquals(1, run.frame);
		assertEquals(0, signedOut.calls("stop").size());
	}

	/** Starts a round, lets the ball fall with the given score and stops on the game-over screen. */
	private GameRun round(AdHandler handler, int score) {
		return GameRun.play(handler, prefs.getRoot(), r -> {
			int state = intoPlay(r);
			if (state == 1) r.set("score", score);
			if (state == 2) Gdx.app.exit();
		});
	}

	/** Taps the start button on the start screen and the ball on the pre-game screen; returns the screen. */
	private static int intoPlay(GameRun r) {
		// Reads the screen before acting, so one call taps at most one button per frame.
		int state = r.get("gamestate");
		if (state == 0) r.tap("start_button");
		if (state == 10) r.tap("ball");
		return state;
	}

	private static CircleTexture ball(GameRun r) {
		return r.get("ball");
	}

	/**
	 * The index is 0-based, so index 1 is the second ball in the settings list.
	 */
	private static RectangleTexture settingsBall(GameRun r, int index) {
		return r.<List<RectangleTexture>>get("settings_balls").get(index);
	}

	/** Touches the ball beside its centre, before this frame moves it: dx > 0 is right of it. */
	private static void kick(GameRun r, float dx) {
		Circle c = ball(r).getCircle();
		// touchFromBottom turns the circle's bottom-up y into the top-down y of a touch.
		r.touchFromBottom(c.x + dx, c.y);
	}

	private void store(String name, String... keysAndValues) throws IOException {
		Properties p = new Properties();
		// Expects keys and values in pairs, so an odd count of arguments would run past the array.
		for (int i = 0; i < keysAndValues.length; i += 2) p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		try (OutputStream out = new FileOutputStream(new File(prefs.getRoot(), name))) {
			// Written as XML properties in the folder GameRun gives the game, in the format
			// stored() reads back with loadFromXML.
			p.storeToXML(out, null);
		}
	}

	private Properties stored(String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(prefs.getRoot(), name))) {
			p.loadFromXML(in);
		}
		return p;
	}

	/** An AdHandler of the test's own that records its calls; sign-in holds until sign-out. */
	private static class Recorder implements InvocationHandler {
		final List<String> calls = new ArrayList<String>();
		boolean signedIn;
		final AdHandler handler = (AdHandler) Proxy.newProxyInstance(AdHandler.class.getClassLoader(),
				new Class<?>[] {AdHandler.class}, this);

		public Object invoke(Object proxy, Method method, Object[] args) {
			// isSignedIn returns the flag before the call list is reached, so it is never
			// recorded.
			if (method.getName().equals("isSignedIn")) return signedIn;
			if (method.getName().equals("signIn")) signedIn = true;
			if (method.getName().equals("signOut")) signedIn = false;
			// Arguments are added in Arrays.toString form, so submitScore(60) is recorded as
			// submitScore[60]; a call with no arguments gets args null and records just the name.
			calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
			return null;
		}

		/**
		 * Matches by prefix, so "sign" finds both signIn and signOut.
		 */
		List<String> calls(String prefix) {
			List<String> found = new ArrayList<String>();
			for (String call : calls) if (call.startsWith(prefix)) found.add(call);
			return found;
		}
	}
}
