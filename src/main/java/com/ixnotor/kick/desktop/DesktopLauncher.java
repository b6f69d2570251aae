package com.ixnotor.kick.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.ixnotor.kick.MainKick;

/**
 * Starts the game on the desktop in a window of half the 1080x1794 frame the textures scale from.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		new Lwjgl3Application(new MainKick(new DesktopAdHandler()), config());
	}

	/**
	 * GameRun starts the tests with this same configuration.
	 */
	public static Lwjgl3ApplicationConfiguration config() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Kick");
		// Half of 1080x1794; the tests expect the ball centred at x 270 and balloons entering at x
		// 540.
		config.setWindowedMode(540, 897);
		config.setResizable(false);
		config.setForegroundFPS(60); // the game moves everything per frame, as on a phone
		// The desktop backend cannot decode ball.m4a and balloon.m4a; libGDX's mock audio takes them.
		config.disableAudio(true);
		return config;
	}
}
