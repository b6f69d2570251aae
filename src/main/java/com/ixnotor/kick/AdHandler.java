/*
 * Declares the services the game asks its host platform for: showing or hiding ads, score and
 * achievement screens, sign-in state, rating, and start/stop hooks.
 */
package com.ixnotor.kick;

public interface AdHandler {
    public void showAds(boolean show);
    public void showScore();
    public void submitScore(int score);
    public void showAchievement();
    public void unlockAchievement();
    public void signIn();
    public void signOut();
    public void rateGame();
    public void start();
    public void stop();
    boolean isSignedIn();
}
