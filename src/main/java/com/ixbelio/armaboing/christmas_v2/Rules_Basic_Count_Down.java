package com.ixbelio.armaboing.christmas_v2;

/**
 * Rules for a timed game: they decide when something pops, when time is up and who won.
 */
public class Rules_Basic_Count_Down 
{
	/**
	 * Eleven frames in ms, using integer division: at 24 fps this is 41 * 11 = 451.
	 */
	private int initialPoppingDelay;
	private long currentGameLength;
	private long lastGameLength;
	/**
	 * Set only by start() and resume(). Game time accumulates from here.
	 */
	private  long lastTick;
	public int frameRate;
	/**
	 * Countdown in ms. 30999 makes the display start at 0:30, and truncation keeps each second
	 * shown for a full second.
	 */
	private int timer;
	public boolean timesUp;
	public boolean timeToPop;
	public TweenAnimation[] winnerLooserAnimation;
	private  boolean gameStarted;
	private int currentHighScore;
	
	private int numberOfPlayer;
	
	//----------------------------------------------------------------------
	//---------------------------- Constructor -----------------------------
	//----------------------------------------------------------------------

	public Rules_Basic_Count_Down(int players, Theme currentTheme, int HighScore, int currentFrameRate)
	{
		// Must be nonzero, since the popping delay divides 1000 by it.
		frameRate = currentFrameRate;
	
		// Point of the count down
		timer = 30999;
		
		// Period of time between two pop at the start of the game
		initialPoppingDelay = ((1000 / frameRate) * 11);
		
		// Various counter
		currentGameLength = 0;
		lastGameLength = 0;
		
		gameStarted = false;
		timesUp = false;
		timeToPop = false;
		
		numberOfPlayer = players;
		currentHighScore = HighScore;
		
		// Initialize the animation for displaying the winner
		initWinnerLooserAnimation(currentTheme);
	}
	
	//----------------------------------------------------------------------
	//------------------------------ Get Winner ----------------------------
	//----------------------------------------------------------------------
	
	// -1 means draw (or high score not beaten with one player), 0 means player 1 is the winner, 1 means player 2 is the winner.
	public int getWinner(Player[] Players)
	{
		int winner = -1;
		int scorePlayer1;
		int scorePlayer2;
		
		if (numberOfPlayer == 1)
		{
			// With one player, equalling the high score counts as a win.
			if (currentHighScore > Players[0].score.getScore())
			{
				winner = -1;
			}
			else
			{
				winner = 0;
			}
		}
		
		if (numberOfPlayer == 2)
		{
			scorePlayer1 = Players[0].score.getScore();
			scorePlayer2 = Players[1].score.getScore();
			
			if (scorePlayer1 == scorePlayer2)
			{
				winner = -1;
			} 
			else if (scorePlayer1 > scorePlayer2)
			{
				winner = 0;
			}
			else
			{
				winner = 1;
			}
		}
		
		return winner;
	}
	
	
	//----------------------------------------------------------------------
	//------------------------- Init Winner Looser animation ---------------
	//----------------------------------------------------------------------
	
	private void initWinnerLooserAnimation(Theme currentTheme)
	{
		// One entry per player. Player counts other than 1 or 2 leave the entries null.
		winnerLooserAnimation = new TweenAnimation[numberOfPlayer];
		
		// Both players use the size of the first winner bitmap.
		int animationWidth = currentTheme.winnerBitmap[0].getWidth();
		int animationHeight = currentTheme.winnerBitmap[0].getHeight();
		int boardWidth = currentTheme.boardBitmap.getWidth();
		int boardHeight  = currentTheme.boardBitmap.getHeight();
		
		if (numberOfPlayer == 1)
		{	
			// Horizontally centred, sliding from just above the board to its vertical centre.
			winnerLooserAnimation[0] = new TweenAnimation(30,
					(boardWidth - animationWidth) / 2, 0 - animationHeight, 255, 
					(boardWidth - animationWidth) / 2, (boardHeight - animationHeight) / 2 , 255, 
					0,40, 0, -1);	
		}
		
		// Player 1 drops into the centre of the top half, and player 2 rises from below into the
		// centre of the bottom half.
		if (numberOfPlayer == 2)
		{
			// Player 1
			winnerLooserAnimation[0] = new TweenAnimation(30,
					(boardWidth - animationWidth) / 2, 0 - animationHeight, 255, 
					(boardWidth - animationWidth) / 2, (boardHeight / 2 - animationHeight) / 2 , 255,
					0,40 , 0, -1);
			
			// Player 2
			winnerLooserAnimation[1] = new TweenAnimation(30,
					(boardWidth - animationWidth) / 2, boardHeight + animationHeight, 255, 
					(boardWidth - animationWidth) / 2, boardHeight / 2 + (boardHeight / 2 - animationHeight) / 2 , 255,
					0, -40, 0, -1);
		}	
	}
	
	//----------------------------------------------------------------------
	//------------------------------- Get current count down ---------------
	//----------------------------------------------------------------------
	
	public String getCountDown()
	{
		updateCurrentGameLength();
		String timeString;
		
		// Says that time is up if it has reached the timer
		if (timer-currentGameLength<=0)
		{
			// Clamped so the display never goes negative.
			timeString = "0:00";
		}
		else
		{
			//get the current minutes and seconds formatted string.
			int currentMiliSecond = timer-(int)currentGameLength;
			// For example 30999 - 1500 = 29499 ms gives 29 s, shown as "0:29".
			int currentSeconds = currentMiliSecond/1000;
			int currentMinutes = currentSeconds/60;
			
			currentSeconds = currentSeconds%60;
			
			if(currentSeconds<10)
			{
				timeString=currentMinutes+":0"+currentSeconds;
			}
			else
			{
				timeString=currentMinutes+":"+currentSeconds;
			}
		}
		
		return timeString;
	}
	
	//----------------------------------------------------------------------
	//------------------------------ Update Status -------------------------
	//----------------------------------------------------------------------
	
	public void updateStatus()
	{
		if (gameStarted)
		{
			// Initialise at false, means nothing to pop
			timeToPop = false;
			// getCountDown() also advances the game length. Both share lastTick, so elapsed time
			// is added only once.
			updateCurrentGameLength();
			
			// See if something should pop
			if (currentGameLength-lastGameLength >= getCurrentPoppingDelay())
			{
				timeToPop=true;
				// The next pop is measured from this pop, not from a fixed schedule.
				lastGameLength=currentGameLength;
			}
			
			if (currentGameLength > timer)
			{
				// Never cleared in this class.
				timesUp = true;
			}
		}
	}
	
	//----------------------------------------------------------------------
	//------------------------- Update Current Game Length -----------------
	//----------------------------------------------------------------------
	
	private void updateCurrentGameLength()
	{
		// Add the time elapsed since lastTick to the game length.
		long currentTick = System.currentTimeMillis();
		currentGameLength = currentGameLength + currentTick - lastTick;
		lastTick=currentTick;
	}
	
	//----------------------------------------------------------------------
	//------------------------- Get Current Popping Delay ------------------
	//----------------------------------------------------------------------
	
	private long getCurrentPoppingDelay()
	{
		// The popping delay shrinks from the initial delay as the game
		// progresses, while a 200 ms part grows with the progress.
		
		// Returns milliseconds.
		
		float advanceOnTime = (float)currentGameLength/(float)timer;
		// Halfway through at 24 fps: 451 - 225.5 truncates to 225, plus 100 gives 325, plus 325/24
		// = 13 gives 338 ms. At the end the result is 200 + 8 = 208 ms.
		long currentSpawnDelay = (int)(initialPoppingDelay - (initialPoppingDelay*advanceOnTime));
		currentSpawnDelay += (int)(200*advanceOnTime);
		
		// Add a small extra delay proportional to one frame.
		return currentSpawnDelay+(int)(currentSpawnDelay*(1.0F/frameRate));
	}
	
	//----------------------------------------------------------------------
	//------------------------- Resume game you paused ---------------------
	//----------------------------------------------------------------------
	
	public void resume()
	{
		// Restarting lastTick keeps the paused time out of the game length.
		lastTick = System.currentTimeMillis();
	}
	
	//----------------------------------------------------------------------
	//------------------------- Start a fresh new game ---------------------
	//----------------------------------------------------------------------
	
	public void start()
	{
		gameStarted = true;
		// Game length starts counting from here. currentGameLength itself is not reset.
		lastTick = System.currentTimeMillis();
	}
}
