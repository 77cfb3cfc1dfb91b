/*
 * Runs a touch game on a SurfaceView in which each player taps animated sprites inside their own
 * screen zone. The constructor loads the theme, sounds, speed, high score and players, then builds
 * the sprites and calls initNewGame. refreshGame draws one frame for the current gameState into an
 * offscreen bitmap, and onDraw copies that bitmap to the screen. The states move from
 * wait-to-start to countdown (set by onDraw), then to running, then to show-winner when time is
 * up; a touch after the winner animation starts a new game. Touches are routed to the player whose
 * zone contains them, and two-finger input is read through getMultiTouchSecondPosition.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BoardView extends SurfaceView implements SurfaceHolder.Callback 
{
	/**The thread that actually draws the animation*/
    private GraphicalThread mGraphicThread;
    
    /**
     * The GraphicalThread is created in the constructor with the chosen frame rate, started in
     * surfaceCreated and joined in stop().
     */
    public int CounterFile = 0;
    
    /**Game state*/
    
    public int gameState;
    /**
     * gameState takes these values. initNewGame sets WAIT_TO_START, the first onDraw turns it into
     * COUNTDOWN, and the end of the countdown sets RUNNING. Time up sets SHOW_WINNER. The menu key
     * switches between RUNNING and PAUSE, and the back key and stop() set STOPPING and STOPPED.
     */
    public static final int GAME_STATE_WAIT_TO_START       = 0;	
    public static final int GAME_STATE_RUNNING             = 1;
    public static final int GAME_STATE_PAUSE         	   = 2;
    public static final int GAME_STATE_ASKS_TO_BE_STOPPED  = 3;		
    public static final int GAME_STATE_STOPPING            = 4;
    public static final int GAME_STATE_STOPPED			   = 5;
    public static final int GAME_STATE_COUNTDOWN		   = 6;
    public static final int GAME_STATE_SHOW_WINNER		   = 7;
    
    /**current Theme*/
	
    public Theme currentTheme;
	
	/**Music */
	private Boolean MusicGame;
	/**
	 * Every playSound call in this class is made only when this flag is true.
	 */
	private Boolean SoundEffects;
	private SoundEngine gameSoundEngine;
	
	/**
	 * These are the ids from addSoundFromAsset. They are assigned only while the engine's Done
	 * flag is false, and each playSound call also passes the name used when the sound was
	 * registered.
	 */
	public int soundFirstPlayerPop; 
	public int soundSecondPlayerPop ;
	public int soundCountDownTick;
	public int soundCountDownGo;
	
	/**
	 * Set from the Speed string: 7 for slow, 14 for normal and 21 for fast, and 21 when Speed
	 * matches none of them.
	 */
	public int framePerSecond;
	
	/**Timer variable *****************************/
    public long RealtimeFrameRate;
    public long maxFrameRate;
    public long minFrameRate;
    public int numberOfPlayer;
    /**
     * HighScore is -1 in games with more than one player. Otherwise it holds the stored
     * "HighScore" preference, which is 0 when absent. It is handed to each Score and to the rules.
     */
    public int HighScore;
    
    /**
     * This is the theme background, drawn first in every frame; its size also centres the
     * countdown image.
     */
    private Bitmap boardBitmap;
    
    /***Game***/
    public Rules_Basic_Count_Down game;
        
    /*Data for multi touch*/
    private Pattern multiTouchPattern;
	private Matcher oldMultitouchRegexMatcher;
	private Object multitouchSdkObject;
	private Point point2;
	public Point oldMultiPoint;
	private Method getXMethod;
	private Method getYMethod;
	private Method getGetPointerCountMethod;
	/**
	 * True when getX(int), getY(int) and getPointerCount() were found by reflection; when false,
	 * the second pointer is parsed from the event's text. Only set up in games with more than one
	 * player.
	 */
	private boolean multiTouchExistInSdk;
	
	/*Game Countdown*/
	private int countDownTime;
	public int countDownFrame;
	/**
	 * countDownTimeLapsed holds the whole seconds shown on the last frame, -1 before the first
	 * one, so each second's sound plays once. countDownLastTick is -1 until the first countdown
	 * frame and afterwards holds the time of the last frame.
	 */
	public int countDownTimeLapsed;
	private long countDownLastTick;
	/**
	 * Last position of the first pointer; the letter keys in doKeyDown also move it by one pixel.
	 */
	public float YPosition;
	public float XPosition;
	public float historicalXPosition;
	public float historicalYPosition;
	
	/*Scores and Player Informations*/
	private boolean[] playerScoredDuringThisTouch;
	/**
	 * These per-player flags are indexed like players. "In progress" runs from a press to its
	 * release. "Scored" records whether any hit landed since the press, so that a release with no
	 * hit counts as a miss.
	 */
	private boolean[] playerTouchActionInProgress;
    private Player[] players;
    /**
     * A scratch reference reused by the drawing and hit-test loops.
     */
    private AnimatedSprite tmpSprite;

    /**
     * Stays -1 until time is up, then holds the index returned by game.getWinner.
     */
    public int winner;
    
    /**
     * The offscreen frame, sized to the view in onSizeChanged. Every refresh method draws through
     * finalCanvas, so onSizeChanged must run before the first refresh.
     */
    private Bitmap finalBitmap;
    private Canvas finalCanvas;

	/**
	 * The steps run in an order the later ones need. The players exist before createSprite fills
	 * their sprite lists. The thread is built before initNewGame, which sets its frame rate.
	 */
	public BoardView(Context context, int playerNumber, SoundEngine currentGameSoundEngine, Boolean Music, Boolean SoundEffect, String Speed) 
	{
		super(context);

		// Initiate texture based on selected theme
		currentTheme = new Theme(context, "christmas", playerNumber);
		
		// Initiate Sound
		this.MusicGame = Music;
		this.SoundEffects = SoundEffect;

		gameSoundEngine = currentGameSoundEngine;

		// The engine's Done flag makes the four sounds register only once per engine.
		if (!gameSoundEngine.Done)
		{
			this.soundFirstPlayerPop = gameSoundEngine.addSoundFromAsset(context, currentTheme.themeName + "/sound/player1.mp3", "firstPlayerPop", 1);
			this.soundSecondPlayerPop  = gameSoundEngine.addSoundFromAsset(context, currentTheme.themeName + "/sound/player2.mp3", "secondPlayerPop", 1);
			this.soundCountDownTick = gameSoundEngine.addSoundFromAsset(context, currentTheme.themeName + "/sound/countdown_tick.mp3", "countDownTick", 1);
			this.soundCountDownGo = gameSoundEngine.addSoundFromAsset(context, currentTheme.themeName + "/sound/countdown_go.mp3", "countDownGo", 1);
			gameSoundEngine.Done = true;
		}
		
		
		framePerSecond = 21;
		// Only exact string matches count; a Speed equal to the SpeedSlow resource gives 7 frames
		// per second.
		if (Speed.compareTo(this.getResources().getString(R.string.SpeedSlow)) == 0) framePerSecond = 7;
		if (Speed.compareTo(this.getResources().getString(R.string.SpeedNormal)) == 0) framePerSecond = 14;
		if (Speed.compareTo(this.getResources().getString(R.string.SpeedFast)) == 0) framePerSecond = 21;

		
		/**
		 *Initiate graphical thread and players information  
		 */
		this.numberOfPlayer = playerNumber;
		
		// With several players, set up the second-pointer lookup and use no high score. With one
		// player, read the saved high score.
		if (numberOfPlayer > 1)
		{
			initMultiTouch();
			HighScore = -1;
		}
		else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			HighScore = prefs.getInt("HighScore", 0);
		}

		// Registering the callback is what lets surfaceCreated start the thread and
		// surfaceDestroyed stop it.
		getHolder().addCallback(this);
		mGraphicThread = new GraphicalThread(getHolder(), this,framePerSecond);

				
		YPosition=60;
		XPosition=60;
		
		this.oldMultiPoint = new Point(0,0);

		playerScoredDuringThisTouch = new boolean[numberOfPlayer];
		playerTouchActionInProgress = new boolean[numberOfPlayer];
		
		players = new Player[playerNumber];

		// Each player takes its flip flag, flying-score paint and game zone from its own theme
		// entry. The theme arrays need at least numberOfPlayer entries.
		for (int Counter=0; Counter < numberOfPlayer; Counter++)
		{
			players[Counter] = new Player(this.currentTheme.score.flip[Counter], this.currentTheme.themePlayer[Counter].flyingScoreTextPaint, this.currentTheme.themePlayer[Counter].gameZone);
			playerScoredDuringThisTouch[Counter] = false ;
			playerTouchActionInProgress[Counter] = false ;
		}
		
		// Preload selected theme
		createSprite(context);

		this.boardBitmap = currentTheme.boardBitmap;
		
	    initNewGame();

		// The music loops at volume 0.5; otherwise the engine's music is stopped and reset.
		if (MusicGame)
		{
			gameSoundEngine.playMusicFromAsset(context, currentTheme.themeName + "/music/game_music.mp3", 0.5f,true);
		}
		else
		{
			gameSoundEngine.stopMusicAndReset();
		}
	}
	
	
	/**
	 * Init new Game
	 */
	private void initNewGame()
	{
		/**
		 * Init score and players
		 */

		for (int Counter=0; Counter< numberOfPlayer; Counter++)
		{
			// Each game gives every player a new Score at its theme position, carrying the current
			// HighScore, and resets the player with a combo score of 1.
			players[Counter].score = new Score(currentTheme.score.position[Counter],currentTheme.score.defaultText, currentTheme.score.textPaint, currentTheme.score.flip[Counter], HighScore);
			players[Counter].resetPlayer();
			players[Counter].currentComboScore = 1;  
			
		}

		// Java division turns 3999 ms into the shown digits. 3999 to 3000 ms shows 3, then 2, then
		// 1. Values from 999 down to -100 ms show 0, because -50 / 1000 is 0. The countdown ends
		// below -100.
		this.countDownTime = 3999;
		this.countDownFrame = 0;
		this.countDownTimeLapsed = -1;
		this.countDownLastTick = -1; 
		gameState = GAME_STATE_WAIT_TO_START;
		winner = -1;
		
		// The countdown and winner frames switch the thread to 20 frames per second, so the game
		// speed is restored here.
		mGraphicThread.frameRate.setFrameRate(this.framePerSecond);
		
		// Each new game gets fresh rules.
		this.game = new  Rules_Basic_Count_Down(this.numberOfPlayer, this.currentTheme, this.HighScore, this.framePerSecond);
	}
	
	
	/**
	 * Init All sprite
	 */
	private void createSprite(Context context)
	{
	
		
		for (int CounterPlayer=0; CounterPlayer < players.length; CounterPlayer++)
		{
			// spritePosition refers to the theme's own position list. The inner loop's count comes
			// from player 0's list, and each sprite takes its position from this player's own
			// list.
			players[CounterPlayer].spritePosition = currentTheme.themePlayer[CounterPlayer].Position;
			
			for (int Counter=0; Counter < this.currentTheme.themePlayer[0].Position.size(); Counter++)
			{ 
				// With Cloud Animation
				players[CounterPlayer].sprite.add(new AnimatedSprite(currentTheme.themePlayer[CounterPlayer].spriteAnimation, currentTheme.cloudAnimation, currentTheme.themePlayer[CounterPlayer].Position.get(Counter), currentTheme.themePlayer[CounterPlayer].hitZoneOffset));
			}
		}
	}
	
	/**
	 * Start a random sprite for each player
	 */
	public void startRandomSprite()
	{
		for (int CounterPlayer=0; CounterPlayer < players.length; CounterPlayer++)
		{
			// The index falls in [0, size). For example, with six positions, a random value of
			// 0.83 gives 4.98, which truncates to 4.
			int spriteToStart =  (int) (Math.random() * players[CounterPlayer].spritePosition.size());
			
			// A running sprite gets one more random pick. That second pick is started without
			// being checked.
			if (players[CounterPlayer].sprite.get(spriteToStart).animationRunning) spriteToStart =  (int) (Math.random() * players[CounterPlayer].spritePosition.size());
			
			players[CounterPlayer].sprite.get(spriteToStart).startAnimation();
		}
	}
	
	 @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	 	{
		
		    // Rebuilt at the new view size on every size change. RGB_565 stores no alpha.
		    finalBitmap = Bitmap.createBitmap ( w, h, Bitmap.Config.RGB_565 );
		    finalCanvas = new Canvas ( finalBitmap );
		    super.onSizeChanged(w, h, oldw, oldh);
	 	}
	
	/**
	 * refresh Count Down Frame
	 */
	public void refreshCountDownFrame()
	{
		// Clear with black 
		finalCanvas.drawColor (Color.BLACK);
		// The countdown frame shows the background, a fixed "0:00" clock and the scores.
		finalCanvas.drawBitmap(boardBitmap, 0, 0, null);
		finalCanvas.drawText("0:00",currentTheme.clock.left,currentTheme.clock.top,currentTheme.clock.textPaint);	
			
		for (int Counter=0; Counter < players.length; Counter++)
		{
			finalCanvas.drawBitmap(players[Counter].score.getBitmapScore(),players[Counter].score.Size.left,players[Counter].score.Size.top,null);
		}
				
		// The first countdown frame sets the last tick to now, so its elapsed time is 0.
		if (this.countDownLastTick == -1)
		{
			countDownLastTick = System.currentTimeMillis(); 
		}
		// Subtracts the milliseconds since the last frame. For example, 3999 minus 50 gives 3949,
		// which shows 3.
		countDownTime = countDownTime -  (int) (System.currentTimeMillis() - countDownLastTick);
		int TimeLapsed = countDownTime / 1000;					
		countDownLastTick = System.currentTimeMillis();
					
		// When the shown second changes while still above 0, the thread switches to 20 frames per
		// second and the tick sound plays. Reaching 0 plays the go sound instead.
		if (this.countDownTimeLapsed != TimeLapsed && TimeLapsed > 0)
		{
			mGraphicThread.frameRate.setFrameRate(20);
			if (this.SoundEffects)  gameSoundEngine.playSound(this.soundCountDownTick,"countDownTick",0.3f,1);
		}
		if (this.countDownTimeLapsed != TimeLapsed && TimeLapsed == 0)
		{
			if (this.SoundEffects)  gameSoundEngine.playSound(this.soundCountDownGo,"countDownGo",0.1f,1);
		}
		this.countDownTimeLapsed = TimeLapsed;
				
		// Below -100 ms the game frame rate returns, the state becomes RUNNING and the rules
		// start. That frame draws no countdown image.
		if (countDownTime < -100)
		{
			mGraphicThread.frameRate.setFrameRate(this.framePerSecond);
			gameState = GAME_STATE_RUNNING;
			game.start();
		}
		else
		{
			// Centres the image on the board. For example, a board 480 wide and an image 200 wide
			// give x = 140.
			int x=(boardBitmap.getWidth() - currentTheme.countDownAnimation.witdh) / 2;
			int y=(boardBitmap.getHeight() - currentTheme.countDownAnimation.height) / 2;
			
			finalCanvas.drawBitmap(currentTheme.countDownAnimation.getFrame(TimeLapsed),x, y ,null);
		}
	}

	/**
	 * Refresh Game Frame
	 */
	public void refreshGameFrame()
	{
		// Clear with black 
		finalCanvas.drawColor (Color.BLACK);
		finalCanvas.drawBitmap(boardBitmap, 0, 0, null);
		
		// One paint is reused for every flying score, with its alpha set per score.
		Paint AlphaPaint = new Paint();
		int CounterFlyingScore;
		int CounterPlayer;
				
		for (CounterPlayer=0; CounterPlayer < players.length; CounterPlayer++)
		{
			// Every player's sprite count is taken from player 0's list.
			int spriteSize = players[0].sprite.size();
			
			//Clear old sprite
			players[CounterPlayer].cleanOldFlyingScores();
			// The count is read after the cleanup, so only the remaining flying scores are drawn.
			int flyingScoreSize = players[CounterPlayer].flyingScores.size();
			
			for (int Counter=0; Counter < spriteSize; Counter++)
			{
				tmpSprite = players[CounterPlayer].sprite.get(Counter); 
				
				if (tmpSprite.animationRunning) 
				{
					finalCanvas.drawBitmap(tmpSprite.getNextFrame(),tmpSprite.xPosition, tmpSprite.yPosition , null);
				}
				// The overlay is drawn at the same position over the sprite's own frame.
				if (tmpSprite.hasOverlayAnimation && tmpSprite.overlayAnimationRunning)
				{
					finalCanvas.drawBitmap(tmpSprite.getNextOverlayFrame(),tmpSprite.xPosition, tmpSprite.yPosition, null);
				}
			}
			
			// Flying scores move and show once a frame, whether or not a sprite is running
			for (CounterFlyingScore = 0; CounterFlyingScore < flyingScoreSize; CounterFlyingScore++)
			{
				// An entry that is missing when its turn comes is skipped instead of ending the
				// frame.
				try
				{
					FlyingScore currentFlyingScore = players[CounterPlayer].flyingScores.get(CounterFlyingScore);
					currentFlyingScore.flyingScoreAnimation.updateAnimationProperties();
				
					AlphaPaint.setAlpha(currentFlyingScore.flyingScoreAnimation.currentAlpha);
					// Centred on x and raised by whole heights. For example, x = 100 and width 40
					// give 80; height 20 and increment 2 lift the score by 40.
					finalCanvas.drawBitmap(currentFlyingScore.getBitmap(),currentFlyingScore.flyingScoreAnimation.currentXPosition - currentFlyingScore.width /2 , currentFlyingScore.flyingScoreAnimation.currentYPosition - currentFlyingScore.height * currentFlyingScore.flyingScoreIncrement , AlphaPaint);
				
				}
				catch (IndexOutOfBoundsException  e)
				{
					// Do nothing
				}
			}
			
		}
		
		// The clock text comes from the rules.
		finalCanvas.drawText(this.game.getCountDown(),currentTheme.clock.left,currentTheme.clock.top,currentTheme.clock.textPaint);	
		
		// Scores are drawn last, above the sprites and flying scores.
		for (int Counter=0; Counter < players.length; Counter++)
		{
			finalCanvas.drawBitmap(players[Counter].score.getBitmapScore(),players[Counter].score.Size.left,players[Counter].score.Size.top,null);
		}
	}
	
	/**
	 * Refresh Winner Frame
	 */
	public void refreshWinnerFrame()
	{
		// Clear with black 
		finalCanvas.drawColor (Color.BLACK);
		finalCanvas.drawBitmap(boardBitmap, 0, 0, null);
		finalCanvas.drawText("0:00",currentTheme.clock.left,currentTheme.clock.top,currentTheme.clock.textPaint);
				
		for (int Counter=0; Counter < players.length; Counter++)
		{
			finalCanvas.drawBitmap(players[Counter].score.getBitmapScore(),players[Counter].score.Size.left,players[Counter].score.Size.top,null);
		}
		
		Bitmap currentBitmap;
		Paint currentPaint = new Paint();
		Matrix matrix = new Matrix();
		
		// One tween per player index, drawn at its own position and alpha.
		for (int Counter=0; Counter < game.winnerLooserAnimation.length; Counter++)
		{
			game.winnerLooserAnimation[Counter].updateAnimationProperties();
			
			if ( currentTheme.score.flip[Counter])
			{
				// Scaling by -1 on both axes turns the bitmap 180 degrees for players whose score
				// is flipped. Each of them gets a matrix of its own.
				matrix = new Matrix();
				matrix.preScale(-1.0f,-1.0f);
			}
			else
			{
				matrix = null;
			}
			
			if (this.winner == Counter)
			{
				// A new bitmap is built every frame; a null matrix copies it without turning. The
				// winner index gets its winner bitmap, and every other index gets its loser
				// bitmap.
				currentBitmap = Bitmap.createBitmap(currentTheme.winnerBitmap[Counter], 0, 0, currentTheme.winnerBitmap[Counter].getWidth(), currentTheme.winnerBitmap[Counter].getHeight(), matrix, false);						
				currentPaint.setAlpha(this.game.winnerLooserAnimation[Counter].currentAlpha);
			}
			else
			{
				currentBitmap = Bitmap.createBitmap(currentTheme.looserBitmap[Counter], 0, 0, currentTheme.looserBitmap[Counter].getWidth(), currentTheme.looserBitmap[Counter].getHeight(), matrix, false);
				currentPaint.setAlpha(this.game.winnerLooserAnimation[Counter].currentAlpha);
			}
			
			finalCanvas.drawBitmap(currentBitmap, this.game.winnerLooserAnimation[Counter].currentXPosition , this.game.winnerLooserAnimation[Counter].currentYPosition ,currentPaint);
		}
	
	}
	
	/**
	 * Update the game and render the frame for the current state
	 */
	public void refreshGame()
	{		
		// States not listed draw nothing new, so onDraw keeps showing the last frame; that
		// includes PAUSE.
		switch (gameState)
		{
			case GAME_STATE_RUNNING:
				// The rules update first; when they report it is time to pop, one sprite starts
				// per player.
				this.game.updateStatus();
				
				if (this.game.timeToPop) this.startRandomSprite();
							
				// The frame rate switches to 20 for the winner animation, and the winner is
				// computed from the players.
				if (this.game.timesUp) 
				{
					//If Timesup
					mGraphicThread.frameRate.setFrameRate(20);
					
					//Determine Winner
					this.winner = this.game.getWinner(players);

					// When a one-player game reports winner 0, the score is saved as the high
					// score and the next initNewGame uses it.
					if ((numberOfPlayer == 1) && (winner == 0))
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					
						// Store High Score
						SharedPreferences.Editor prefEdit = prefs.edit();
						prefEdit.putInt("HighScore", players[0].score.getScore());
						prefEdit.commit();
						HighScore = players[0].score.getScore();
					}
					gameState = GAME_STATE_SHOW_WINNER;
				}
				// The tick that ends the game still draws a game frame; SHOW_WINNER takes over on
				// the next call.
				refreshGameFrame();
				break;
			case GAME_STATE_COUNTDOWN:
				refreshCountDownFrame();
				break;
			case GAME_STATE_SHOW_WINNER:
				refreshWinnerFrame();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		// The first draw starts the countdown, so it begins only once the view is drawn.
		if (gameState == GAME_STATE_WAIT_TO_START) gameState = GAME_STATE_COUNTDOWN;
		canvas.drawBitmap(finalBitmap,0,0,null);
	}
	
	/**
	 * Capture KeyBoard Event
	 */
	public boolean doKeyDown(int keyCode, KeyEvent msg) 
	{		
        // D and A move XPosition, and Z and W move YPosition. Back sets STOPPING, and stop() then
        // sets STOPPED. Menu toggles pause only from RUNNING or PAUSE.
        switch (keyCode) 
        {
        case KeyEvent.KEYCODE_D:
        	XPosition=XPosition+1;
        	break;
        case KeyEvent.KEYCODE_Z:
        	YPosition=YPosition+1;
        	break;
        case KeyEvent.KEYCODE_W:
        	YPosition=YPosition-1;
        	break;
        case KeyEvent.KEYCODE_A:
        	XPosition=XPosition-1;
        	break;
        case KeyEvent.KEYCODE_BACK:
           gameState = GAME_STATE_STOPPING;
           this.stop(); 
           break;
        case KeyEvent.KEYCODE_MENU :
        	if (gameState == GAME_STATE_RUNNING)
        	{
        		gameState = GAME_STATE_PAUSE;
        		pause(); 
        	}
        	else if (gameState == GAME_STATE_PAUSE)
        	{
        		gameState = GAME_STATE_RUNNING;
        		resume(); 
        	}
        	break;
        }

		// Every key, handled or not, returns the View's default result.
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Touch Listener for game zone
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
    	int action;
    	boolean result = false;
    	
		action = event.getAction();
		
		// Moves return false without any handling; the scoring rules work only on presses and
		// releases.
		if (action == MotionEvent.ACTION_MOVE)
		{
			result = false;
		}
		else
		{
			if ( gameState == GAME_STATE_COUNTDOWN || gameState == GAME_STATE_PAUSE)
			{
				// Touches are ignored during the countdown and the pause
				result = true;
			}
			else if ( gameState == GAME_STATE_SHOW_WINNER)
			{
				// Start a new game once the winner animation has ended
				if (this.game.winnerLooserAnimation[0].state == TweenAnimation.STATE_ENDED)
				{
					// The first player's winner tween decides when a touch may restart the game.
					this.initNewGame();
				}
				result = true;
			}
			else
			{
				/**
				 * Get first touch position
				 *
				 */
				this.XPosition = event.getX();
				this.YPosition = event.getY();
				this.checkIfSpriteWasHit(this.XPosition, this.YPosition, event.getAction());
							
				/**
				 * Get second touch position
				 * 
				 */
				if (this.numberOfPlayer > 1)
				{
					Point secondPoint = this.getMultiTouchSecondPosition(event);
					// (0,0) means no second pointer. A position equal to the last one handled is
					// not checked again, so the first finger's events for a still second finger do
					// not score twice; the second finger's own press and release count.
					if ( (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_UP || ! secondPoint.equals(this.oldMultiPoint.x,this.oldMultiPoint.y)) && (! secondPoint.equals(0,0)) )
					{
						this.checkIfSpriteWasHit(secondPoint.x, secondPoint.y, event.getAction());
						this.oldMultiPoint.set(secondPoint.x, secondPoint.y);
					}
				}

				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * MultiTouch Init
	 */
	private void initMultiTouch()
	{
		// Fallback pattern to read the second pointer from MotionEvent.toString()
		multiTouchPattern = Pattern.compile("x2=([0-9]+)\\.[0-9]+ y2=([0-9]+)\\.[0-9]+");

		// Look up the multi touch methods by reflection; if they are missing,
		// the second pointer is parsed from the event text instead
		multiTouchExistInSdk = true;
		// If any of the three lookups fails, the text fallback is used.
		try
		{
			getYMethod = MotionEvent.class.getMethod("getY", int.class);
			getXMethod = MotionEvent.class.getMethod("getX", int.class);
			getGetPointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
		} 
		catch(SecurityException e)
		{
			multiTouchExistInSdk=false;
			e.printStackTrace();
		} 
		catch(IllegalArgumentException e)
		{
			multiTouchExistInSdk=false;
			e.printStackTrace();
		}
		catch(NoSuchMethodException e)
		{
			multiTouchExistInSdk=false;
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Return second point position
	 */
	private Point getMultiTouchSecondPosition (MotionEvent event)
	{
		// A new point is made on each call; it stays (0,0) when there is no second pointer. If a
		// call fails, the error is printed and whatever was set so far remains.
		this.point2 = new Point(0,0);

		if(multiTouchExistInSdk)
		{
			try
			{
				// getX, getY and getPointerCount are called by reflection

				multitouchSdkObject = getGetPointerCountMethod
				.invoke(event);
				// Pointer index 1 is read only when the event reports more than one pointer.
				if(((Number) multitouchSdkObject).intValue() > 1)
				{
					multitouchSdkObject = getXMethod.invoke(event, 1);
					point2.x = ((Number) multitouchSdkObject).intValue();
					multitouchSdkObject = getYMethod
					.invoke(event, 1);
					point2.y = ((Number) multitouchSdkObject).intValue();
				}

			}
			catch(SecurityException e)
			{
			e.printStackTrace();
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch(InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// The pattern captures the integer parts; an event text containing "x2=120.5 y2=300.0"
			// gives 120 and 300.
			oldMultitouchRegexMatcher = multiTouchPattern
			.matcher(event.toString());
			if(oldMultitouchRegexMatcher.find())
			{
				point2.x = Integer.parseInt(oldMultitouchRegexMatcher.group(1));
				point2.y = Integer.parseInt(oldMultitouchRegexMatcher.group(2));
			}
		}
		
		return point2;
	}
	
	/**
	 * Check if a sprite was hit by press (screen/key)
	 */
	private void checkIfSpriteWasHit(float XPos, float YPos, int actionEvent)
	{
		int Counter;
		int counterPlayer;
		
		// The first player whose zone holds the point is chosen. When no zone holds it,
		// counterPlayer ends equal to players.length and nothing happens.
		for (counterPlayer=0; counterPlayer < players.length; counterPlayer++)
		{
			if ( players[counterPlayer].gameZone.contains((int)XPos, (int)YPos)) 
			{
				// Yes, We got the Good Player
				break;
			}
		}
		
		// If Not Out of bound
		if (counterPlayer < players.length)
		{
			// A press of the first, second or third pointer
			if (actionEvent == MotionEvent.ACTION_DOWN || actionEvent == MotionEvent.ACTION_POINTER_DOWN || actionEvent == MotionEvent.ACTION_POINTER_2_DOWN || actionEvent == MotionEvent.ACTION_POINTER_3_DOWN)
			{
				// A press is ignored while that player's scoring touch is still down; any other
				// press starts a new touch with no hit yet.
				if (this.playerScoredDuringThisTouch[counterPlayer] && this.playerTouchActionInProgress[counterPlayer]) return;
			
				this.playerTouchActionInProgress[counterPlayer] = true;
				this.playerScoredDuringThisTouch[counterPlayer] = false;
			}
			
			boolean goingUp = false;
			if (actionEvent == MotionEvent.ACTION_UP || actionEvent == MotionEvent.ACTION_POINTER_UP || actionEvent == MotionEvent.ACTION_POINTER_2_UP || actionEvent == MotionEvent.ACTION_POINTER_3_UP)
			{
				// A release with no tracked press is ignored.
				if (! this.playerTouchActionInProgress[counterPlayer] ) return;
				this.playerTouchActionInProgress[counterPlayer] = false;
				goingUp = true;
			}
			
			Boolean hitted=false;
			// The sprite count comes from player 0, as in the drawing code.
			int maxSprite = players[0].sprite.size();
			for (Counter=0; Counter < maxSprite; Counter++)
			{
				tmpSprite = players[counterPlayer].sprite.get(Counter);
				
				// Only running sprites not yet hit can score. justBeenHit stops the same sprite
				// scoring again, and overlapping sprites under the point each score.
				if (tmpSprite.animationRunning && (! tmpSprite.justBeenHit))
				{
					if (tmpSprite.hitZone.contains((int)XPos, (int)YPos))
					{
						hitted = true;
						tmpSprite.justBeenHit = true;
						tmpSprite.startOverlayAnimation();
						
						if (this.SoundEffects)
						{
							// Only players 0 and 1 have pop sounds.
							if (counterPlayer == 0) gameSoundEngine.playSound(this.soundFirstPlayerPop, "firstPlayerPop", 1f, 1);
							if (counterPlayer == 1) gameSoundEngine.playSound(this.soundSecondPlayerPop, "secondPlayerPop", 1f, 1);
						}
						
						this.players[counterPlayer].addScore((int)XPos, (int)YPos);
					}
				}
			}
			
			// Hits collect over the whole touch. A press that misses followed by a release that
			// hits scores with no miss, and a hit on the press carries through a miss on the
			// release.
			this.playerScoredDuringThisTouch[counterPlayer] =  this.playerScoredDuringThisTouch[counterPlayer] | hitted;
			 
			if ( (! this.playerScoredDuringThisTouch[counterPlayer]) && goingUp)
			{
				// A release ends the touch: with no hit since the press it counts one miss, then
				// the flag clears for the next touch.
				this.players[counterPlayer].missedScore();
			}
			if (goingUp) this.playerScoredDuringThisTouch[counterPlayer] = false;
		}
	}

	/** 
	 * Capture création de surface
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// The thread is created in the constructor and started here. surfaceDestroyed stops and
		// joins it through stop(), so a surface created again needs a new thread.
		if (mGraphicThread.getState() == Thread.State.TERMINATED) mGraphicThread = new GraphicalThread(getHolder(), this, mGraphicThread.frameRate.getFrameRate());
		mGraphicThread.setRunning(true);
		mGraphicThread.start();
	}

	/**
	 * Surface destruction
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		this.stop();
	}
	
	/**
	 * Surface change (unused)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}
	
	/**
	 * Stop the thread
	 */
	public void stop()
	{
    	// Running is cleared before joining, and the join is retried until it returns without
    	// interruption. The music stops only after the thread has ended. The back key and
    	// surfaceDestroyed both call this.
    	boolean retry=true;
    	mGraphicThread.setRunning(false);
    	while (retry)
    	{
         	try 
         	{
        		mGraphicThread.join();
				gameSoundEngine.stopMusic();				
    			retry=false;
			}
         	catch (InterruptedException e){ }
    	}
		gameState = GAME_STATE_STOPPED;

	}
	
	/**
	 * Pause Game
	 */
	private void pause()
	{
		// Only the music pauses here; refreshGame draws nothing in PAUSE.
		gameSoundEngine.pauseMusic();
	}
	
	/**
	 * Resume game
	 */
	private void resume()
	{
		// The rules resume before the music.
		this.game.resume();
		gameSoundEngine.resumeMusic();
	}
}
