package com.ixnotor.kick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.ixnotor.kick.desktop.DesktopAdHandler;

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
}
