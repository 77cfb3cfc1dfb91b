/*
 * Runs the draw loop on its own thread until setRunning(false). Each pass outside pause locks the
 * surface canvas and lets FramePerSecond decide whether game logic advances. It then draws the
 * board under the holder lock and posts the canvas.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class GraphicalThread extends Thread 
{
	private SurfaceHolder _surfaceHolder;
	/**
	 * Volatile, so a stop requested from another thread is seen by the loop.
	 */
	private volatile boolean _run = false;
	public FramePerSecond frameRate;
	private BoardView mBoardView;

	public GraphicalThread(SurfaceHolder surfaceHolder, BoardView panel, int desiredFrameRate) 
	{
        _surfaceHolder = surfaceHolder;
        mBoardView = panel;
        frameRate = new FramePerSecond(desiredFrameRate);
	}

	public void setRunning(boolean run) 
	{
		_run = run;
	}

	public void run() 
	{
		Canvas c;
		while (_run) 
		{
            c = null;
			try
			{
                // Nothing is locked or drawn while the game is paused, but the loop keeps spinning
                // until setRunning(false).
                if (mBoardView.gameState != BoardView.GAME_STATE_PAUSE)
            	{
                	c = _surfaceHolder.lockCanvas(null);
				
                	frameRate.update();
                
                	// Logic advances only once 1000/fps ms have passed since the last refresh,
                	// while drawing happens on every pass.
                	if (frameRate.timeToRefresh())
                	{
                		mBoardView.refreshGame();
                	}

				    synchronized (_surfaceHolder) 
                    {
				    	mBoardView.onDraw(c);
                    }
            	}
			} 
			finally 
			{
                if (c != null)
                {
                	_surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
	}
}
