package com.ixbelio.armaboing.christmas_v2;

//--------------------------------------------------------------------
//----------------------------- Frame Per Second Class ---------------
//--------------------------------------------------------------------

class FramePerSecond
{
	//  Public members
	public boolean shouldRefresh;
	public long maxFrameRate;
	public long minFrameRate;
	
	// Private members
	private int frameRate;
	private int milliSecondToObtainFrameRate;
	private long lastTick = 0;
	private long lastRealTimeTick;
	private long NombreTotalFrameRate;
	private long NombrereleveFrameRate;
		
	//-----------------------------------------------------------------
	//-----------------------------CONSTRUCTOR-------------------------
	//-----------------------------------------------------------------
	
	public FramePerSecond(int DesiredFrameRate)
	{
		frameRate = DesiredFrameRate;
		// Integer division: 24 fps gives 41 ms per frame. A rate of 0 throws ArithmeticException,
		// and a rate above 1000 gives 0, so update() always flags a refresh.
		milliSecondToObtainFrameRate = 1000/frameRate;
		lastTick = System.currentTimeMillis();
		lastRealTimeTick = lastTick;
		shouldRefresh = false;
		NombreTotalFrameRate = 0;
		NombrereleveFrameRate=0;
		maxFrameRate=0;
		// The minimum starts high so the first positive reading replaces it.
		minFrameRate=1000;
		
	}
	
	public FramePerSecond()
	{
		this(24);
	}
	
	//-----------------------------------------------------------------
	//-------------------------GET CURRENT FRAME-----------------------
	//-----------------------------------------------------------------
	
	public int getCurrentFrame()
	{
		// Get the difference between the last time we created
		// This frame and the current milliseconds.
		// The result is capped at the frame rate.
		
		long Span = System.currentTimeMillis()-lastTick;
		int currentFrame = (int) (frameRate * Span/1000);
		
		// The result never exceeds frameRate.
		return (currentFrame > frameRate) ? frameRate : currentFrame;
	}

	//-----------------------------------------------------------------
	//-------------------GET AVERAGE FRAME RATE------------------------
	//-----------------------------------------------------------------
	
	public long getAverageFrameRateFromStart()
	{
		// Calculate the current framerate and add it to the previous
		// framerate obtained
		long frameRate = System.currentTimeMillis()-lastRealTimeTick;
		// Calls must be at least 1 ms apart or this divides by zero. A 40 ms interval gives 25.
		frameRate = 1000/frameRate;
		NombreTotalFrameRate += frameRate;
		NombrereleveFrameRate+=1;
		
		if (frameRate > maxFrameRate)
		{
			maxFrameRate = frameRate;
		}
		
		// Intervals over 1000 ms read as 0. They are kept out of the minimum but still count
		// toward the average.
		if (frameRate < minFrameRate && frameRate>0)
		{
		minFrameRate = frameRate;
		}
		
		// Both frame-rate methods share lastRealTimeTick, so calling one restarts the interval the
		// other measures.
		lastRealTimeTick = System.currentTimeMillis();
		
		// Integer average of every reading since construction.
		return (NombreTotalFrameRate/NombrereleveFrameRate);
	}
	
//-----------------------------------------------------------------
//--------------------GET REAL TIME FRAME RATE---------------------
//-----------------------------------------------------------------
	
public long getRealTimeFrameRate()
{
	// Calculate the current framerate
	long frameRate = System.currentTimeMillis()-lastRealTimeTick;
	frameRate = 1000/frameRate;
	
	if (frameRate > maxFrameRate)
	{
		maxFrameRate = frameRate;
	}
	
	if (frameRate < minFrameRate && frameRate>0)
	{
	minFrameRate = frameRate;
	}

	lastRealTimeTick = System.currentTimeMillis();
	
	return (frameRate);
}
	
	//-----------------------------------------------------------------
	//--------------------------Get Frame Rate-------------------------
	//-----------------------------------------------------------------
	
	public int getFrameRate()
	{
		return frameRate;
	}
	
	//-----------------------------------------------------------------
	//--------------------------Set Frame Rate-------------------------
	//-----------------------------------------------------------------
	
	public void setFrameRate(int frameRateToSet)
	{
		frameRate=frameRateToSet;
		// The same division rules as in the constructor apply to the new rate.
		milliSecondToObtainFrameRate = 1000/frameRate;
	}
	
	//-----------------------------------------------------------------
	//---------------------------TIME TO REFRESH-----------------------
	//-----------------------------------------------------------------
	//
	// If we should refresh we will return true and reset
	// the value as we know the refresh will take care of the
	// refresh rate of the program.
	// This way the refresh should only occur if the desired
	// frame rate is reached.
	
	public boolean timeToRefresh()
	{
		if (shouldRefresh)
		{
			shouldRefresh=false;
			// Restarting lastTick here makes the next frame interval count from this refresh.
			// update() never moves it.
			lastTick = System.currentTimeMillis();
			return true;
		}
		else
		{
			return false;
		}
	}

	//-----------------------------------------------------------------
	//---------------------------------UPDATE--------------------------
	//-----------------------------------------------------------------
	
	public void update()
	{
		// update() only raises or lowers the flag. timeToRefresh() consumes it.
		if (System.currentTimeMillis()-lastTick >= milliSecondToObtainFrameRate)
		{
			shouldRefresh=true;
		}
		else
		{
			shouldRefresh=false;
			
		}
	}
}
