package com.ixnotor.kick.desktop;

import com.badlogic.gdx.Gdx;
import com.ixnotor.kick.AdHandler;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for Google Play Games sign-in, leaderboard and achievements and for the ad service,
 * which are not rebuilt for the desktop. It keeps the sign-in flag and the submitted scores.
 */
public class DesktopAdHandler implements AdHandler {

	private static final String TAG = "PlayServices";
	private boolean signed_in = false;
	private ArrayList<Integer> scores = new ArrayList<Integer>();

	public void showAds(boolean show) {
		Gdx.app.log(TAG, show ? "would show the ad bar" : "would hide the ad bar");
	}

	public void showScore() {
		ArrayList<Integer> best_first = new ArrayList<Integer>(scores);
		Collections.sort(best_first, Collections.reverseOrder());
		Gdx.app.log(TAG, "leaderboard: " + best_first);
	}

	public void submitScore(int score) {
		scores.add(score);
	}

	public void showAchievement() {
		Gdx.app.log(TAG, "would show the achievements");
	}

	public void unlockAchievement() {
		Gdx.app.log(TAG, "would unlock an achievement");
	}

	public void signIn() {
		signed_in = true;
	}

	public void signOut() {
		signed_in = false;
	}

	public void rateGame() {
		Gdx.app.log(TAG, "would open the store page to rate the game");
	}

	public void start() {
		Gdx.app.log(TAG, "would start the Play services session");
	}

	public void stop() {
		Gdx.app.log(TAG, "Play services session stopped");
	}

	public boolean isSignedIn() {
		return signed_in;
	}
}
