/*
 * Runs a libGDX ball-kicking game as a state machine on the gamestate field. Each frame, render()
 * runs the mechanics method for the current state, which handles a fresh tap and may change the
 * state, then draws that state's screen and always the ad strip on top. The start screen (0) or
 * settings (20) lead to a pre-game screen (10), where tapping the ball starts play (1). Play ends
 * in game over (2), which resets the board and leads back to 0 or 10. Best score and unlocked
 * balls go to one preferences store, and sound, Google sign-in and ball choice go to another.
 * Sign-in, score submission and leaderboard calls all go through the AdHandler given to the
 * constructor.
 */
package com.ixnotor.kick;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.utils.Logger;

import java.util.ArrayList;

/**
 * All game state lives in instance fields shared by the per-state methods; only the tuning
 * constants and the logger are static.
 */
public class MainKick extends ApplicationAdapter {

	private final static int SPLASH_LIFE_TIME = 10; // How many frames a splash remains after balloon has been kicked
	private final static int BALLOON_VELOCITY = -4; // The velocity in the X direction of the balloon
	private final static int BALLOON_Y_VELOCITY_CHANGE_INTERVALL = 20; // after how many frames will the balloon y velocity change
	private final static int BLACK_BALLON_INTERVALL_LIMIT = 50; // this is the minimum after how many frames a black ballon will be created (for high difficulties)
	private final static int BLACK_BALLOON_STARTFRAME = 700; // this will be the starting value after how many frames the first black balloon appears. this value will be decreased by the BLACK_BALLOON_DIFFICULTY_MULTIPLIER each time a black balloon appears.
	private final static float BLACK_BALLOON_DIFFICULTY_MULTIPLIER = 0.9f; // factor the black balloon intervall is multiplied with each time a black balloon appears.
	/**
	 * Together with the next constant this sets where new balloons spawn: the bottom is 0.1 of the
	 * screen height and the random span above it is 0.7 of the height, so on a 1000-pixel-high
	 * screen y falls in [100, 800).
	 */
	private final static float BALLOON_MIN_HEIGHT_IN_RELATION_TO_THE_SCREEN = 0.1f;
	private final static float BALLOON_MAX_HEIGHT_IN_RELATION_TO_THE_SCREEN = 0.7f;
	/**
	 * Unscaled radius of the circle built around every touch; initialze multiplies it by the
	 * ball's scale ratio to give scaled_touch_radius, which every hit test uses.
	 */
	private final static int TOUCH_RADIUS = 50;
	/**
	 * Points per extra unlocked ball: a best score of 300 gives 300/50+1 = 7, which is then capped
	 * at six.
	 */
	private final static int BALL_UNLOCK_INTERVALL = 50;
	/**
	 * Extra factor on the finger's animated draw size; at 1.0 it leaves the size unchanged.
	 */
	private final static float FINGER_SIZER = 1.0f;
	/**
	 * Handed to every ball in initialze, so all six balls share the same gravity.
	 */
	private final static float GRAVITY = 1.4666667f;

	/**
	 * Frames between steps of the finger animation. The countdown must drop below zero, so a value
	 * of 1 gives one step every second frame.
	 */
	private final static int FINGER_ANIMATION_INTERVALL = 1;

	private final static Logger log = new Logger(MainKick.class.getName(), Logger.DEBUG); //TODO: change this to NONE for running Game

	private static final int NUMBER_OF_X_VELOCITY_REGIONS = 20; // this determines the number of different x velocitys the ball receives depending on where its getting kicked.

	private SpriteBatch batch;
	private Texture background;
	/**
	 * The ball in play; always one element of balls, chosen by selected_ball.
	 */
	private CircleTexture ball;
	private Music ball_sound;
	private Music balloon_sound;
	private RectangleTexture finger;
	private RectangleTexture titel;
	private RectangleTexture start_button;
	private RectangleTexture beenden_button;
	private RectangleTexture sound_on;
	private RectangleTexture sound_off;
	private RectangleTexture google_on;
	private RectangleTexture google_off;
	private RectangleTexture ad_space;
	private RectangleTexture settings_button;
	private RectangleTexture gameover;
	private RectangleTexture menu;
	private RectangleTexture restart;
	private RectangleTexture leaderboard_button;
	private RectangleTexture leaderboard_button_grau_gameover;
	private RectangleTexture leaderboard_button_gameover;
	private RectangleTexture leaderboard_button_grau;
	private RectangleTexture grats;
	private RectangleTexture balls_background;
	private RectangleTexture check;
	private RectangleTexture new_setting;
	/**
	 * Balloons on screen are kept in two lists, so a tap can score the coloured ones and end the
	 * game on the black ones.
	 */
	private ArrayList<RectangleTexture> activeColoredBalloonRectangles;
	private ArrayList<RectangleTexture> activeBlackBalloonRectangles;
	/**
	 * Ball picker icons in settings, in the same order as balls, so icon i selects balls.get(i).
	 */
	private ArrayList<RectangleTexture> settings_balls;
	/**
	 * Splashes and their remaining frame counts are parallel lists: index i of one always pairs
	 * with index i of the other, so every add and remove must touch both.
	 */
	private ArrayList<RectangleTexture> splashs;
	private ArrayList<Integer> splashs_time_left;
	/**
	 * Image paths a coloured balloon is drawn from at random.
	 */
	private ArrayList<String> availableBallons;
	private String black_balloon_path;
	private String splash_path;
	private BitmapFont font;
	/**
	 * Current number of frames between black balloons; it starts at BLACK_BALLOON_STARTFRAME,
	 * shrinks on each spawn and is restored on game over.
	 */
	private int black_ballon_start = BLACK_BALLOON_STARTFRAME;
	private int score = 0;
	/**
	 * Frame counters toward the next coloured and the next black balloon spawn.
	 */
	private int balloon_count = 0;
	private int black_balloon_count = 0;
	/**
	 * A single counter shared by all balloons for their random vertical drift.
	 */
	private int balloon_y_velocity_change_counter = 0;
	/**
	 * Screen state: 0 start, 10 pre-game, 20 settings, 1 playing, 2 game over; render dispatches
	 * on it.
	 */
	private int gamestate = 0;
	/**
	 * Persisted best score. session_highscore is the best since launch and gates submitScore, so
	 * each new session best is submitted once.
	 */
	private int highscore;
	private int session_highscore = 0;
	/**
	 * How many of the six balls can be picked, from 1 to 6; icons and taps at an index at or above
	 * this are ignored.
	 */
	private int number_of_unlocked_balls;
	private Preferences pref;
	private ArrayList<CircleTexture> balls;
	/**
	 * Receives the sign-in, sign-out, leaderboard, score submission and stop calls.
	 */
	private AdHandler handler;
	private int scaled_touch_radius;
	/**
	 * Both flags are stored as 1 for on and -1 for off. A 0 is read back as "not stored" and
	 * replaced by the default, so 0 cannot mean off.
	 */
	private int google_play_on_flag;
	private int sound_on_flag;
	/**
	 * 1-based index into balls; the check mark position uses the same numbering.
	 */
	private int selected_ball;
	private Preferences pref_settings;
	/**
	 * display_gratulation shows the grats image on game over until menu or restart is tapped;
	 * display_new_setting marks the settings button until settings is opened.
	 */
	private boolean display_gratulation = false;
	private boolean display_new_setting = false;
	private float finger_animate_counter = 0; // for the animation of the finger in the pre-game screen
	/**
	 * Step direction of finger_animate_counter, +1 or -1, flipped at the ends of its 0 to 13
	 * range.
	 */
	private int finger_animate_direction = 1;
	/**
	 * Countdown to the next animation step, refilled from FINGER_ANIMATION_INTERVALL.
	 */
	private int finger_ani_intervall = FINGER_ANIMATION_INTERVALL;

	/**
	 * The handler must be usable as soon as create runs, because initialze may call signIn on it.
	 */
	public MainKick(AdHandler adhandler) {
		this.handler = adhandler;
	}

	/**
	 * libGDX calls create once before the first render; everything that render and dispose use is
	 * built here.
	 */
	@Override
		public void create () {
			batch = new SpriteBatch();
			initialze();
		}

	/**
	 * Reads both preference stores, loads every texture and sound, and places the widgets at
	 * fractions of the screen size. A stored integer reads as 0 when absent, and 0 is then
	 * replaced by a default: best score 42, one unlocked ball, sound on, Google on, ball 1.
	 * Widgets are built at an anchor point and shifted by their scaled size further down, so those
	 * shifts must come after the constructors.
	 */
	private void initialze(){
		pref = Gdx.app.getPreferences("My Preferences");
		pref_settings = Gdx.app.getPreferences("My Sound Preferences");
		ball_sound = Gdx.audio.newMusic(Gdx.files.internal("ball.m4a"));
		balloon_sound = Gdx.audio.newMusic(Gdx.files.internal("balloon.m4a"));
		if(pref.getInteger("score", 0)==0){
			highscore = 42;
		} else {
			highscore = pref.getInteger("score");
		}
		if(pref.getInteger("unlockedballs", 0)==0){
			number_of_unlocked_balls = 1;
		} else {
			number_of_unlocked_balls = pref.getInteger("unlockedballs");
		}
		if(pref_settings.getInteger("sound", 0)==0){
			sound_on_flag = 1;
		} else{
			sound_on_flag = pref_settings.getInteger("sound");
		}
		if(pref_settings.getInteger("google", 0)==0){
			google_play_on_flag = 1;
		} else{
			google_play_on_flag = pref_settings.getInteger("google");
		}
		if(pref_settings.getInteger("selectedball", 0)==0){
			selected_ball = 1;
		} else{
			selected_ball = pref_settings.getInteger("selectedball");
		}
		// Signs in at startup only when the stored setting allows it and no session exists yet.
		if(!handler.isSignedIn() && google_play_on_flag ==1){
			handler.signIn();
		}
		activeColoredBalloonRectangles = new ArrayList<RectangleTexture>();
		activeBlackBalloonRectangles = new ArrayList<RectangleTexture>();
		splashs = new ArrayList<RectangleTexture>();
		splashs_time_left = new ArrayList<Integer>();
		availableBallons = new ArrayList<String>();
		balls = new ArrayList<CircleTexture>();
		settings_balls = new ArrayList<RectangleTexture>();
		// Three colours; makeColoredBalloon picks one with Math.random()*3 truncated, so each
		// index 0 to 2 is equally likely.
		availableBallons.add("red_balloon.png");
		availableBallons.add("orange_balloon.png");
		availableBallons.add("green_balloon.png");
		black_balloon_path = "black_balloon.png";
		splash_path = "splash.png";
		background = new Texture("bg.png");
		// Positions are integer fractions of the current screen, multiplied before dividing: on
		// 1080x1920 the title anchor is (540, 1152). libGDX draws with y growing upward.
		titel = new RectangleTexture("titel.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()*12/20);
		start_button = new RectangleTexture("start.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()*2/40);
		beenden_button = new RectangleTexture("beenden.png", Gdx.graphics.getWidth()*34/40, Gdx.graphics.getHeight()*34/40);
		settings_button = new RectangleTexture("settings.png", Gdx.graphics.getWidth()*1/40, Gdx.graphics.getHeight()*4/40);
		// Anchored at the right edge minus 1/40 of the width; a later shift subtracts the button's
		// width so its right edge sits on that point.
		leaderboard_button = new RectangleTexture("leaderboard.png", Gdx.graphics.getWidth()-Gdx.graphics.getWidth()*1/40, Gdx.graphics.getHeight()*4/40);
		leaderboard_button_grau = new RectangleTexture("leaderboard_grau.png", Gdx.graphics.getWidth()-Gdx.graphics.getWidth()*1/40, Gdx.graphics.getHeight()*4/40);
		gameover = new RectangleTexture("gameover.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()*12/20);
		new_setting = new RectangleTexture("new.png", Gdx.graphics.getWidth()*9/80, Gdx.graphics.getHeight()*7/80);
		grats = new RectangleTexture("grats.png", Gdx.graphics.getWidth()*15/40, Gdx.graphics.getHeight()*23/80);
		restart = new RectangleTexture("restart.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()*6/40);
		menu = new RectangleTexture("menu.png", Gdx.graphics.getWidth()*4/40,  Gdx.graphics.getHeight()*6/40);
		leaderboard_button_gameover = new RectangleTexture("leaderboard.png",  Gdx.graphics.getWidth()-Gdx.graphics.getWidth()*4/40, Gdx.graphics.getHeight()*6/40);
		leaderboard_button_grau_gameover = new RectangleTexture("leaderboard_grau.png",  Gdx.graphics.getWidth()-Gdx.graphics.getWidth()*4/40, Gdx.graphics.getHeight()*6/40);
		sound_on = new RectangleTexture("green_light.png", Gdx.graphics.getWidth()*8/10, Gdx.graphics.getHeight()*26/80);
		sound_off = new RectangleTexture("red_light.png", Gdx.graphics.getWidth()*8/10, Gdx.graphics.getHeight()*26/80);
		google_on = new RectangleTexture("green_light.png", Gdx.graphics.getWidth()*8/10, Gdx.graphics.getHeight()*33/80);
		google_off = new RectangleTexture("red_light.png", Gdx.graphics.getWidth()*8/10, Gdx.graphics.getHeight()*33/80);
		finger = new RectangleTexture("finger.png", Gdx.graphics.getWidth()*10/20, Gdx.graphics.getHeight()*19/40);
		ad_space = new RectangleTexture("ad_space.png", 0,0);
		// Picker icons are stacked 3/40 of the height apart, from 9/40 up to 24/40.
		settings_balls.add(new RectangleTexture("ball1.png", Gdx.graphics.getWidth()*2/40, Gdx.graphics.getHeight()*9/40));
		settings_balls.add(new RectangleTexture("ball2.png", Gdx.graphics.getWidth()*2/40, Gdx.graphics.getHeight()*12/40));
		settings_balls.add(new RectangleTexture("ball3.png", Gdx.graphics.getWidth()*2/40, Gdx.graphics.getHeight()*15/40));
		settings_balls.add(new RectangleTexture("ball4.png", Gdx.graphics.getWidth()*2/40, Gdx.graphics.getHeight()*18/40));
		settings_balls.add(new RectangleTexture("ball5.png", Gdx.graphics.getWidth()*2/40, Gdx.graphics.getHeight()*21/40));
		settings_balls.add(new RectangleTexture("ball6.png", Gdx.graphics.getWidth()*2/40, Gdx.graphics.getHeight()*24/40));
		balls_background = new RectangleTexture("balls_background.png", Gdx.graphics.getWidth()*3/80, Gdx.graphics.getHeight()*8/40);
		// Follows the icons' 3/40 spacing: ball 1 gives 0.15 + 3/40 = 9/40 of the height, the
		// first icon's y, and ball 2 gives 12/40.
		check = new RectangleTexture("check.png", Gdx.graphics.getWidth()*3/40, (int) (Gdx.graphics.getHeight()*(0.15f+selected_ball*3.0f/40)));
		balls.add(new CircleTexture("ball1.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2));
		balls.add(new CircleTexture("ball2.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2));
		balls.add(new CircleTexture("ball3.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2));
		balls.add(new CircleTexture("ball4.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2));
		balls.add(new CircleTexture("ball5.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2));
		balls.add(new CircleTexture("ball6.png", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2));
		// Each ball is created centred on x by subtracting half its scaled width. Each starts with an
		// upward kick of -30 and the same gravity, so switching balls does not change the physics.
		for(int i= 0; i< balls.size(); i++){
			balls.get(i).setX_Pos(balls.get(i).getX_Pos()-balls.get(i).getScaledWidth()/2);
			balls.get(i).setY_velocity(-30);
			balls.get(i).setGravity(GRAVITY);
		}
		if(selected_ball>balls.size()){
			selected_ball = balls.size(); // clamp to the available balls so the lookup below does not crash
		}
		// selected_ball is 1-based, so ball 1 is index 0.
		ball = balls.get(selected_ball-1);
		// Touch tolerance scales with the ball's scale ratio; a ratio of 1.5 gives a radius of 75.
		scaled_touch_radius = (int) (TOUCH_RADIUS * ball.get_scale_ratio());
		// The four leaderboard images move left by their full width so their right edges land on
		// the anchors set above.
		leaderboard_button.setX_Pos(leaderboard_button.getX_Pos()-leaderboard_button.getScaledWidth());
		leaderboard_button_grau.setX_Pos(leaderboard_button_grau.getX_Pos()-leaderboard_button_grau.getScaledWidth());
		leaderboard_button_gameover.setX_Pos(leaderboard_button_gameover.getX_Pos()-leaderboard_button_gameover.getScaledWidth());
		leaderboard_button_grau_gameover.setX_Pos(leaderboard_button_grau_gameover.getX_Pos()-leaderboard_button_grau_gameover.getScaledWidth());
		// Moved to the top edge, since y counts up from the bottom.
		ad_space.setY_Pos(Gdx.graphics.getHeight()-ad_space.getScaledHeight());
		// These four images are centred horizontally by moving them left by half their width.
		titel.setX_Pos(titel.getX_Pos()-titel.getScaledWidth()/2);
		gameover.setX_Pos(gameover.getX_Pos()-gameover.getScaledWidth()/2);
		start_button.setX_Pos(start_button.getX_Pos()-start_button.getScaledWidth()/2);
		restart.setX_Pos(restart.getX_Pos()-restart.getScaledWidth()/2);
		font = new BitmapFont(Gdx.files.internal("numbers.fnt"));
		// Text is scaled by the same ratio as the ball.
		font.getData().setScale(ball.get_scale_ratio());
		Gdx.app.log("result", "Game initialized with a Screen Width(x)/Height(y) of : "+Gdx.graphics.getWidth()+"/"+Gdx.graphics.getHeight());
	}

	/**
	 * Called every frame. The branch is chosen before the mechanics run, so a state change made by
	 * a tap is first drawn on the next frame. Within a branch, draw order sets the layering, with
	 * the background first.
	 */
	@Override
		public void render () {
			batch.begin();
			if(gamestate==0){
				runStartScreenMechanics();
				batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				font.draw(batch, "Score: "+String.valueOf(score), Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*16/40);
				font.draw(batch, "Best: "+String.valueOf(highscore), Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*19/40);
				batch.draw(titel, titel.getX_Pos(), titel.getY_Pos(), titel.getScaledWidth(), titel.getScaledHeight());
				batch.draw(start_button, start_button.getX_Pos(), start_button.getY_Pos(), start_button.getScaledWidth(), start_button.getScaledHeight());
				batch.draw(beenden_button, beenden_button.getX_Pos(), beenden_button.getY_Pos(), beenden_button.getScaledWidth(), beenden_button.getScaledHeight());
				batch.draw(settings_button, settings_button.getX_Pos(), settings_button.getY_Pos(), settings_button.getScaledWidth(), settings_button.getScaledHeight());
				if(display_new_setting){
					batch.draw(new_setting, new_setting.getX_Pos(), new_setting.getY_Pos(), new_setting.getScaledWidth(), new_setting.getScaledHeight());
				}
				if(google_play_on_flag==1 && handler.isSignedIn()){
					batch.draw(leaderboard_button, leaderboard_button.getX_Pos(), leaderboard_button.getY_Pos(), leaderboard_button.getScaledWidth(), leaderboard_button.getScaledHeight());
				} else{
					batch.draw(leaderboard_button_grau, leaderboard_button_grau.getX_Pos(), leaderboard_button_grau.getY_Pos(), leaderboard_button_grau.getScaledWidth(), leaderboard_button_grau.getScaledHeight());
				}
			}
			else if(gamestate==10){
				runPreGameMechanics();
				batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				font.draw(batch, "Score: "+String.valueOf(score), Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*16/40);
				font.draw(batch, "Best: "+String.valueOf(highscore), Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*19/40);
				batch.draw(ball, ball.getX_Pos(), ball.getY_Pos(), ball.getScaledWidth(), ball.getScaledHeight());
				// The finger grows with finger_animate_counter: at 13 it is drawn at 13/30 + 1,
				// about 1.43 times its scaled size, anchored at its lower-left corner.
				batch.draw(finger, finger.getX_Pos(), finger.getY_Pos(), finger.getScaledWidth()*(finger_animate_counter/30+1)*FINGER_SIZER, finger.getScaledHeight()*(finger_animate_counter/30+1)*FINGER_SIZER);
			}
			else if(gamestate==20){
				runSettingsMechanics();
				batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				batch.draw(titel, titel.getX_Pos(), titel.getY_Pos(), titel.getScaledWidth(), titel.getScaledHeight());
				font.draw(batch, "Google ", Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*19/40);
				font.draw(batch, "Play: ", Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*34/80);
				font.draw(batch, "Sound: ", Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*29/80);
				batch.draw(start_button, start_button.getX_Pos(), start_button.getY_Pos(), start_button.getScaledWidth(), start_button.getScaledHeight());
				batch.draw(beenden_button, beenden_button.getX_Pos(), beenden_button.getY_Pos(), beenden_button.getScaledWidth(), beenden_button.getScaledHeight());
				batch.draw(settings_button, settings_button.getX_Pos(), settings_button.getY_Pos(), settings_button.getScaledWidth(), settings_button.getScaledHeight());
				batch.draw(balls_background, balls_background.getX_Pos(), balls_background.getY_Pos(), balls_background.getScaledWidth(), balls_background.getScaledHeight());
				// Only icons below number_of_unlocked_balls are drawn.
				for(int i = 0; i<settings_balls.size(); i++){
					if(i<number_of_unlocked_balls){
						batch.draw(settings_balls.get(i), settings_balls.get(i).getX_Pos(), settings_balls.get(i).getY_Pos(), settings_balls.get(i).getScaledWidth(), settings_balls.get(i).getScaledHeight());
					}
				}
				batch.draw(check, check.getX_Pos(), check.getY_Pos(), check.getScaledWidth(), check.getScaledHeight());
				if(google_play_on_flag==1 && handler.isSignedIn()){
					batch.draw(leaderboard_button, leaderboard_button.getX_Pos(), leaderboard_button.getY_Pos(), leaderboard_button.getScaledWidth(), leaderboard_button.getScaledHeight());
				} else{
					batch.draw(leaderboard_button_grau, leaderboard_button_grau.getX_Pos(), leaderboard_button_grau.getY_Pos(), leaderboard_button_grau.getScaledWidth(), leaderboard_button_grau.getScaledHeight());
				}
				// Each light pair shares one position, so exactly one image per pair is drawn each
				// frame.
				if(sound_on_flag==1){
					batch.draw(sound_on, sound_on.getX_Pos(), sound_on.getY_Pos(), sound_on.getScaledWidth(), sound_on.getScaledHeight());
				} else{
					batch.draw(sound_off, sound_off.getX_Pos(), sound_off.getY_Pos(), sound_off.getScaledWidth(), sound_off.getScaledHeight());
				}
				if(google_play_on_flag==1){
					batch.draw(google_on, google_on.getX_Pos(), google_on.getY_Pos(), google_on.getScaledWidth(), google_on.getScaledHeight());
				} else{
					batch.draw(google_off, google_off.getX_Pos(), google_off.getY_Pos(), google_off.getScaledWidth(), google_off.getScaledHeight());
				}
			}
			else if(gamestate==1){
				runGameMechanics();
				batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				font.draw(batch, "Score: "+String.valueOf(score), Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*16/40);
				font.draw(batch, "Best: "+String.valueOf(highscore), Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*19/40);
				batch.draw(ball, ball.getX_Pos(), ball.getY_Pos(), ball.getScaledWidth(), ball.getScaledHeight());
				for(int i = 0; i<activeColoredBalloonRectangles.size(); i++){
					batch.draw(activeColoredBalloonRectangles.get(i), activeColoredBalloonRectangles.get(i).getX_Pos(), activeColoredBalloonRectangles.get(i).getY_Pos(), activeColoredBalloonRectangles.get(i).getScaledWidth(), activeColoredBalloonRectangles.get(i).getScaledHeight());
				}
				for(int i = 0; i<activeBlackBalloonRectangles.size(); i++){
					batch.draw(activeBlackBalloonRectangles.get(i), activeBlackBalloonRectangles.get(i).getX_Pos(), activeBlackBalloonRectangles.get(i).getY_Pos(), activeBlackBalloonRectangles.get(i).getScaledWidth(), activeBlackBalloonRectangles.get(i).getScaledHeight());
				}
				// Each drawn frame costs a splash one frame of life. At zero the splash is
				// disposed, both parallel lists drop index i, and i steps back so the splash that
				// moved into slot i is not skipped.
				for(int i = 0; i<splashs.size(); i++){
					batch.draw(splashs.get(i), splashs.get(i).getX_Pos(), splashs.get(i).getY_Pos(), splashs.get(i).getScaledWidth(), splashs.get(i).getScaledHeight());
					splashs_time_left.set(i, splashs_time_left.get(i)-1); // count down the remaining frames of the splash
					if(splashs_time_left.get(i)==0){
						splashs.remove(i).dispose();
						splashs_time_left.remove(i);
						i--;
					}
				}
			}
			else if(gamestate==2){
				runGameOverMechanics();
				batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				batch.draw(gameover, gameover.getX_Pos(), gameover.getY_Pos(), gameover.getScaledWidth(), gameover.getScaledHeight());
				batch.draw(menu, menu.getX_Pos(), menu.getY_Pos(), menu.getScaledWidth(), menu.getScaledHeight());
				batch.draw(restart, restart.getX_Pos(), restart.getY_Pos(), restart.getScaledWidth(), restart.getScaledHeight());
				if(display_gratulation){
					batch.draw(grats, grats.getX_Pos(), grats.getY_Pos(), grats.getScaledWidth(), grats.getScaledHeight());
				}
				if(google_play_on_flag==1 && handler.isSignedIn()){
					batch.draw(leaderboard_button_gameover, leaderboard_button_gameover.getX_Pos(), leaderboard_button_gameover.getY_Pos(), leaderboard_button_gameover.getScaledWidth(), leaderboard_button_gameover.getScaledHeight());
				} else{
					batch.draw(leaderboard_button_grau_gameover, leaderboard_button_grau_gameover.getX_Pos(), leaderboard_button_grau_gameover.getY_Pos(), leaderboard_button_grau_gameover.getScaledWidth(), leaderboard_button_grau_gameover.getScaledHeight());
				}
				font.draw(batch, "Score: "+String.valueOf(score), Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*16/40);
				font.draw(batch, "Best: "+String.valueOf(highscore), Gdx.graphics.getWidth()*8/20, Gdx.graphics.getHeight()*19/40);
			}
			// Drawn after every state's content, so the ad strip always covers the top band at
			// full screen width.
			batch.draw(ad_space, ad_space.getX_Pos(), ad_space.getY_Pos(), Gdx.graphics.getWidth(),  ad_space.getScaledHeight());
			batch.end();
		}

	/**
	 * Handles a tap on the start screen. The tap becomes a circle in drawing coordinates and each
	 * button is tested on its own, so a tap overlapping two buttons triggers both.
	 */
	private void runStartScreenMechanics(){
		if(Gdx.input.justTouched()){ //check for user input
			int x_touch = Gdx.input.getX();
			int y_touch = Gdx.input.getY();
			// Subtracting from the height turns the top-origin touch y into the bottom-origin y
			// used for drawing: a touch at y 100 on a 1920-high screen becomes 1820.
			y_touch = Math.abs(y_touch-Gdx.graphics.getHeight()); // Y Koordinaten sind in Android umgekehrt
			Circle touch_circle = new Circle(x_touch, y_touch, scaled_touch_radius);
			if(Intersector.overlaps(touch_circle, start_button.getRectangle())){
				// Going to the pre-game screen resets the shown score.
				gamestate = 10;
				score = 0;
			}
			if(Intersector.overlaps(touch_circle, beenden_button.getRectangle())){
				endApp();
			}
			if(Intersector.overlaps(touch_circle,settings_button.getRectangle())){
				gamestate = 20;
				if(display_new_setting){
					display_new_setting = false;
				}
			}
			if(Intersector.overlaps(touch_circle, leaderboard_button.getRectangle()) && handler.isSignedIn()){
				handler.showScore();
			}
		}
	}

	/**
	 * Handles a tap in settings: toggling sound or Google, leaving for the start or pre-game
	 * screen, opening the leaderboard, exiting, or picking a ball. Every settings change is
	 * written at once through savePrefValues.
	 */
	private void runSettingsMechanics(){
		if(Gdx.input.justTouched()){ //check for user input
			int x_touch = Gdx.input.getX();
			int y_touch = Gdx.input.getY();
			y_touch = Math.abs(y_touch-Gdx.graphics.getHeight()); // Y Koordinaten sind in Android umgekehrt
			Circle touch_circle = new Circle(x_touch, y_touch, scaled_touch_radius);
			// The on and off lights share one position, so testing both makes the toggle work
			// whichever one is drawn.
			if(Intersector.overlaps(touch_circle, sound_on.getRectangle()) || Intersector.overlaps(touch_circle, sound_off.getRectangle())){
				if(sound_on_flag==1){
					sound_on_flag=-1;
				} else {
					sound_on_flag=1;
				}
				savePrefValues();
			}
			if(Intersector.overlaps(touch_circle, google_on.getRectangle()) || Intersector.overlaps(touch_circle, google_off.getRectangle())){
				// Turning Google off also signs out and turning it on signs in, each only when the
				// session state differs from the new setting.
				if(google_play_on_flag==1){
					google_play_on_flag=-1;
					if(handler.isSignedIn()){
						handler.signOut();
					}
				} else {
					google_play_on_flag=1;
					if(!handler.isSignedIn()){
						handler.signIn();
					}
				}
				savePrefValues();
			}
			if(Intersector.overlaps(touch_circle, settings_button.getRectangle())){
				gamestate = 0;
			}
			if(Intersector.overlaps(touch_circle, start_button.getRectangle())){
				gamestate = 10;
			}
			if(Intersector.overlaps(touch_circle, leaderboard_button.getRectangle()) && google_play_on_flag==1 && handler.isSignedIn()){
				handler.showScore();
			}
			if(Intersector.overlaps(touch_circle, beenden_button.getRectangle())){
				endApp();
			}
			for(int i=0; i<settings_balls.size(); i++){ //Touch check for balls in the settings/pause menu
				// Taps on locked icons are ignored. Picking a ball swaps which CircleTexture is
				// used in play and moves the check mark to that icon's y.
				if(Intersector.overlaps(touch_circle, settings_balls.get(i).getRectangle()) && i<number_of_unlocked_balls){
					selected_ball = i+1;
					ball = balls.get(i);
					check.setY_Pos(settings_balls.get(i).getY_Pos());
					savePrefValues();
				}
			}
		}
	}

	/**
	 * Rewrites the settings store in order: clear it, put the three values, then flush to persist
	 * them.
	 */
	private void savePrefValues(){
		pref_settings.clear();
		pref_settings.putInteger("sound", sound_on_flag);
		pref_settings.putInteger("google", google_play_on_flag);
		pref_settings.putInteger("selectedball", selected_ball);
		pref_settings.flush();
	}

	/**
	 * Animates the finger hint and waits for a tap on the ball to start play. The score is zeroed
	 * every frame here, because restart from game over comes straight to this state.
	 */
	private void runPreGameMechanics(){
		score = 0; // right before game starts set the score to 0 (important for playing again)
		// With an interval of 1 the countdown goes 1, 0, -1, so the counter steps every second
		// frame.
		finger_ani_intervall--;
		if(finger_ani_intervall<0){
			finger_animate_counter+=finger_animate_direction;
			// The counter bounces between 0 and 13: it turns down after passing 12 and turns up
			// after falling below 1.
			if(finger_animate_counter>12){
				finger_animate_direction=-1;
			}
			if(finger_animate_counter<1){
				finger_animate_direction=1;
			}
			finger_ani_intervall = FINGER_ANIMATION_INTERVALL;
		}
		if(Gdx.input.justTouched()){ //check for user input
			int x_touch = Gdx.input.getX();
			int y_touch = Gdx.input.getY();
			y_touch = Math.abs(y_touch-Gdx.graphics.getHeight()); // Y Koordinaten sind in Android umgekehrt
			Circle touch_circle = new Circle(x_touch, y_touch, scaled_touch_radius);
			if(Intersector.overlaps(touch_circle, ball.getCircle())){
				gamestate = 1;
			}
		}
	}


	/**
	 * Runs every frame while the game over screen is shown. The resets and clears repeat each
	 * frame with no further effect after the first. The score checks act only once, because after
	 * the first frame the score no longer exceeds session_highscore or highscore.
	 */
	private void runGameOverMechanics(){
		black_ballon_start = BLACK_BALLOON_STARTFRAME;
		black_balloon_count = 0;
		balloon_count = 0;
		// The ball goes back to the centre with the same upward kick it starts with, ready for the
		// pre-game screen.
		ball.setX_Pos(Gdx.graphics.getWidth()/2 - ball.getScaledWidth()/2 );
		ball.setY_Pos(Gdx.graphics.getHeight()/2);
		ball.setY_velocity(-30);
		ball.setX_velocity(0);
		// Textures are disposed before the lists are cleared, since clearing drops the lists'
		// references to them.
		activeColoredBalloonRectangles.forEach(RectangleTexture::dispose);
		activeBlackBalloonRectangles.forEach(RectangleTexture::dispose);
		splashs.forEach(RectangleTexture::dispose);
		activeColoredBalloonRectangles.clear();
		activeBlackBalloonRectangles.clear();
		splashs.clear(); // Array list needs to be cleared after each game
		splashs_time_left.clear();
		// A score is sent to the leaderboard only when it beats the best since this launch.
		if(score>session_highscore){
			session_highscore = score;
			handler.submitScore(score);
		}
		if(score>highscore){ // check if the score is higher in order to save the new highscore to the system if necessary
			// One extra ball per 50 points, counting the first ball: a score of 120 gives 120/50+1
			// = 3 balls. The count is capped at six before it is compared.
			int tempunlock = (score/BALL_UNLOCK_INTERVALL)+1; // this calculation gives the right amount of unlocked balls based on the score
			if(tempunlock>6){
				tempunlock=6; // Number of unlocked balls can not be higher than actual number of balls available.
			}
			// The unlock count is only ever raised. The congratulation and the marker on the
			// settings button appear only when it rises.
			if(tempunlock>number_of_unlocked_balls){	//check if this is a higher count than was unlocked already
				number_of_unlocked_balls=tempunlock;
				display_gratulation = true; // only display the gratulation if the new score is higher than an old score that unlocked a new ball
				display_new_setting = true;
			}
			highscore = score;
			// After the clear this store holds just the two values written below, and flush
			// persists them.
			pref.clear();
			pref.putInteger("score", highscore);
			pref.putInteger("unlockedballs", number_of_unlocked_balls);
			pref.flush();

		}
		if(Gdx.input.justTouched()){ //check for user input
			int x_touch = Gdx.input.getX();
			int y_touch = Gdx.input.getY();
			y_touch = Math.abs(y_touch-Gdx.graphics.getHeight()); // Y Koordinaten sind in Android umgekehrt
			Circle touch_circle = new Circle(x_touch, y_touch, scaled_touch_radius);
			// Both menu and restart hide the congratulation, so it shows on a later game over only
			// if earned again.
			if(Intersector.overlaps(touch_circle, menu.getRectangle())){
				gamestate = 0;
				display_gratulation = false;
			}
			if(Intersector.overlaps(touch_circle, leaderboard_button_gameover.getRectangle()) && google_play_on_flag==1 && handler.isSignedIn()){
				handler.showScore();
			}
			if(Intersector.overlaps(touch_circle, restart.getRectangle())){
				gamestate = 10;
				display_gratulation = false;
			}

		}
	}

	/**
	 * One frame of play. The game ends once the ball is more than twice its height below the
	 * bottom edge. Otherwise the ball moves, a tap is tested against the ball and every balloon,
	 * balloons drift and expire, and both spawn counters advance.
	 */
	private void runGameMechanics(){
		if(ball.getY_Pos()<0-ball.getScaledHeight()*2){
			gamestate = 2;
		}
		else {
			ball.move();
			if(Gdx.input.justTouched()){ //check for user input
				int x_touch = Gdx.input.getX();
				int y_touch = Gdx.input.getY();
				y_touch = Math.abs(y_touch-Gdx.graphics.getHeight()); // Y Koordinaten sind in Android umgekehrt
				Circle touch_circle = new Circle(x_touch, y_touch, scaled_touch_radius);
				if(Intersector.overlaps(touch_circle, ball.getCircle())){
					if(sound_on_flag==1){
						ball_sound.play();
					}
					score++;
					// A kick sets the vertical speed to -30, the same value the ball starts with,
					// and sets the horizontal speed from where the ball was hit.
					ball.setY_velocity(-30);
					ball.setX_velocity(calculateXVelocity(touch_circle, ball));
				}
				// Each coloured balloon under the tap gives 3 points and leaves a splash at its
				// position for SPLASH_LIFE_TIME frames. i steps back after each removal so the
				// next balloon is not skipped.
				for(int i=0; i<activeColoredBalloonRectangles.size(); i++){ //check if an colored baloon was touched
					if(Intersector.overlaps(touch_circle, activeColoredBalloonRectangles.get(i).getRectangle())){
						if(sound_on_flag==1){
							balloon_sound.play();
						}
						score +=3;
						splashs.add(new RectangleTexture(splash_path, activeColoredBalloonRectangles.get(i).getX_Pos(), activeColoredBalloonRectangles.get(i).getY_Pos()));
						splashs_time_left.add(SPLASH_LIFE_TIME); // the splash timer is kept in a separate array list
						activeColoredBalloonRectangles.remove(i).dispose();
						i--;
					}
				}
				// A black balloon under the tap ends the game and leaves a splash; the balloon
				// stays in its list until game over clears it.
				for(int i=0; i<activeBlackBalloonRectangles.size(); i++){//check if an black baloon was touched
					if(Intersector.overlaps(touch_circle, activeBlackBalloonRectangles.get(i).getRectangle())){
						if(sound_on_flag==1){
							balloon_sound.play();
						}
						gamestate = 2; // jump to gameover state
						splashs.add(new RectangleTexture(splash_path, activeBlackBalloonRectangles.get(i).getX_Pos(), activeBlackBalloonRectangles.get(i).getY_Pos()));
						splashs_time_left.add(SPLASH_LIFE_TIME); // the splash timer is kept in a separate array list
					}
				}
			}
			for(int i= 0; i<activeColoredBalloonRectangles.size(); i++){ //move all the balloons in a loop and remove unnecessary ones
				// The drift counter is shared by balloons of both colours and advances once per
				// balloon per frame, so its 20th step lands on whichever balloon is moving then.
				// With four balloons on screen, a new random vertical speed in [-2, 2) is set
				// about every five frames.
				balloon_y_velocity_change_counter++;
				if(balloon_y_velocity_change_counter==BALLOON_Y_VELOCITY_CHANGE_INTERVALL){
					activeColoredBalloonRectangles.get(i).setYVelocity((float) ((Math.random()*4)-2));
					balloon_y_velocity_change_counter = 0;
				}
				activeColoredBalloonRectangles.get(i).move();
				// Balloons move left and are disposed once they have passed the left edge by their
				// width; i-- keeps the loop on the element that moved into slot i.
				if(activeColoredBalloonRectangles.get(i).getX_Pos()<0-activeColoredBalloonRectangles.get(i).getWidth()){
					activeColoredBalloonRectangles.remove(i).dispose();
					i--;
				}
			}
			for(int i= 0; i<activeBlackBalloonRectangles.size(); i++){ //move all the balloons in a loop and remove unnecessary ones
				balloon_y_velocity_change_counter++;
				if(balloon_y_velocity_change_counter==BALLOON_Y_VELOCITY_CHANGE_INTERVALL){
					activeBlackBalloonRectangles.get(i).setYVelocity((float) ((Math.random()*4)-2));
					balloon_y_velocity_change_counter = 0;
				}
				activeBlackBalloonRectangles.get(i).move();
				if(activeBlackBalloonRectangles.get(i).getX_Pos()<0-activeBlackBalloonRectangles.get(i).getWidth()){
					activeBlackBalloonRectangles.remove(i).dispose();
					i--;
				}
			}
			// A coloured balloon appears every 201 frames: the counter climbs from 0 to 200, then
			// one more frame spawns a balloon and resets the counter.
			if(balloon_count<200){
				balloon_count++;
			} else {
				balloon_count=0;
				makeColoredBalloon();
			}
			// Black balloons use the shrinking interval: the first comes after 701 frames, then
			// the interval becomes 630, 567, 510 and so on, each plus one frame, and never drops
			// below 50.
			if(black_balloon_count<black_ballon_start){
				black_balloon_count++;
			} else{
				black_balloon_count=0;
				black_ballon_start = (int) (black_ballon_start*BLACK_BALLOON_DIFFICULTY_MULTIPLIER);
				if(black_ballon_start<BLACK_BALLON_INTERVALL_LIMIT){
					black_ballon_start = BLACK_BALLON_INTERVALL_LIMIT; // setting an lowest level the game will go up to with the black ballon
				}
				makeBlackBalloon();
			}
		}
	}

	/**
	 * Spawns a coloured balloon at the right edge at a random height within the spawn band, in one
	 * of the availableBallons colours, moving left at BALLOON_VELOCITY.
	 */
	private void makeColoredBalloon(){
		int temp_height = (int) ((Math.random()*(Gdx.graphics.getHeight()*BALLOON_MAX_HEIGHT_IN_RELATION_TO_THE_SCREEN))+(Gdx.graphics.getHeight()*BALLOON_MIN_HEIGHT_IN_RELATION_TO_THE_SCREEN));
		String temp_path = availableBallons.get((int) (Math.random() * availableBallons.size()));
		RectangleTexture temp_balloon = new RectangleTexture(temp_path, Gdx.graphics.getWidth(), temp_height);
		temp_balloon.setX_velocity(BALLOON_VELOCITY);
		activeColoredBalloonRectangles.add(temp_balloon);
	}

	/**
	 * Uses the same placement as makeColoredBalloon, but is always black and goes into the list
	 * whose taps end the game.
	 */
	private void makeBlackBalloon(){
		int temp_height = (int) ((Math.random()*(Gdx.graphics.getHeight()*BALLOON_MAX_HEIGHT_IN_RELATION_TO_THE_SCREEN))+(Gdx.graphics.getHeight()*BALLOON_MIN_HEIGHT_IN_RELATION_TO_THE_SCREEN));
		RectangleTexture temp_balloon = new RectangleTexture(black_balloon_path, Gdx.graphics.getWidth(), temp_height);
		temp_balloon.setX_velocity(BALLOON_VELOCITY);
		activeBlackBalloonRectangles.add(temp_balloon);
	}

	/**
	 * Maps where the ball was hit to a horizontal speed. The offset from the touch centre to the
	 * ball centre is divided by the sum of both radii, multiplied by NUMBER_OF_X_VELOCITY_REGIONS,
	 * truncated toward zero and negated. Example: ball x 100 with radius 50 gives a centre of 150;
	 * a touch at 170 with radius 50 gives a range of 100, and (150-170)/100*20 = -4, so the result
	 * is 4.
	 */
	private int calculateXVelocity(Circle touch_circle, CircleTexture ball){
		float x_ball = ball.getX_Pos() + ball.getScaledRadius(); // center of the ball
		float x_circle = touch_circle.x;
		float range = touch_circle.radius + ball.getScaledRadius();
		int result = (int) (((x_ball - x_circle) / range)*NUMBER_OF_X_VELOCITY_REGIONS);
		return -result;
	}

	/**
	 * Exit path for the beenden button on the start and settings screens.
	 */
	private void endApp(){
		if(handler.isSignedIn()){
			handler.stop(); // only stop the google game sevices client api if we currently are logged in
		}

		Gdx.app.exit();
	}

	/**
	 * Nothing is saved on pause, because settings are written as they change and the best score is
	 * written on game over.
	 */
	@Override
		public void pause () {
		}

	/**
	 * Frees every texture, sound and font and the batch. Each list is emptied only after its items
	 * are disposed, and the ball in play is handled apart from the rest of balls, so each texture
	 * is disposed exactly once.
	 */
	@Override
		public void dispose () {
			activeColoredBalloonRectangles.forEach(RectangleTexture::dispose);
			activeBlackBalloonRectangles.forEach(RectangleTexture::dispose);
			splashs.forEach(RectangleTexture::dispose);
			settings_balls.forEach(RectangleTexture::dispose);
			balls.remove(ball); // the selected ball is disposed on its own below
			balls.forEach(CircleTexture::dispose);
			activeColoredBalloonRectangles.clear();
			activeBlackBalloonRectangles.clear();
			splashs.clear();
			availableBallons.clear();
			splashs_time_left.clear();
			balls.clear();
			settings_balls.clear();
			check.dispose();
			batch.dispose();
			background.dispose();
			ball.dispose();
			titel.dispose();
			start_button.dispose();
			beenden_button.dispose();
			sound_on.dispose();
			sound_off.dispose();
			google_on.dispose();
			google_off.dispose();
			finger.dispose();
			ad_space.dispose();
			settings_button.dispose();
			leaderboard_button.dispose();
			leaderboard_button_grau.dispose();
			leaderboard_button_grau_gameover.dispose();
			leaderboard_button_gameover.dispose();
			gameover.dispose();
			menu.dispose();
			restart.dispose();
			font.dispose();
			grats.dispose();
			new_setting.dispose();
			balls_background.dispose();
			ball_sound.dispose();
			balloon_sound.dispose();
		}
}
