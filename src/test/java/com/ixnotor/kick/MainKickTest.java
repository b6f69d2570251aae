package com.ixnotor.kick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.ixnotor.kick.desktop.DesktopAdHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainKickTest {

	@Rule
	public TemporaryFolder prefs = new TemporaryFolder();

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
	public void ballStandsCentredOnThePreGameScreenBeforeAndAfterARound() {
		List<Float> centres = new ArrayList<Float>();
		GameRun.play(new DesktopAdHandler(), prefs.getRoot(), r -> {
			int state = r.get("gamestate");
			if (state == 0) r.tap("start_button");
			if (state == 2) r.tap("restart");
			if (state == 10) {
				centres.add(((CircleTexture) r.get("ball")).getCircle().x);
				r.tap("ball");
				if (centres.size() == 2) Gdx.app.exit();
			}
		});
		assertEquals(2, centres.size());
		assertEquals(270, centres.get(0), 1);
		assertEquals(270, centres.get(1), 1);
	}

	@Test
	public void newBestShowsTheCongratulationOnlyWhenItUnlocksABall() throws IOException {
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

	/** Starts a round, lets the ball fall with the given score and stops on the game-over screen. */
	private GameRun round(AdHandler handler, int score) {
		return GameRun.play(handler, prefs.getRoot(), r -> {
			int state = r.get("gamestate");
			if (state == 0) r.tap("start_button");
			if (state == 10) r.tap("ball");
			if (state == 1) r.set("score", score);
			if (state == 2) Gdx.app.exit();
		});
	}

	private void store(String name, String... keysAndValues) throws IOException {
		Properties p = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		try (OutputStream out = new FileOutputStream(new File(prefs.getRoot(), name))) {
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
}
