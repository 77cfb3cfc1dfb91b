/*
 * Renders a "+score" label for a flying score into a small bitmap and keeps the tween animation
 * that moves it. The constructor sizes and allocates the bitmap and, for a flipped player, a
 * mirror matrix. getBitmap then draws the text and returns either the internal bitmap or a copy
 * turned half a turn.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextPaint;

//--------------------------------------------------------------------------------------------------
//----------------------------------- Flying Score Class -------------------------------------------
//--------------------------------------------------------------------------------------------------

class FlyingScore
{
	// public members
	public Boolean isFlipped;
	public TweenAnimation flyingScoreAnimation;
	public TextPaint flyingScoreTextPaint;
	public int score;
	public int width;
	public int height;
	public int flyingScoreIncrement;
	
	// Private members
	Matrix matrix;
	private Bitmap bitmap;
    private Canvas canvas;
    
	//--------------------------------------
    //----------- Constructors -------------
    //--------------------------------------
	
	public FlyingScore(int _score, Boolean _isFlipped, TweenAnimation animation, TextPaint textPaint)
	{
		// The cast applies before the doubling, so a text size of 30.7 gives a width of 60 and a
		// height of 30.
		width = (int) textPaint.getTextSize() *  2;
		height = (int) textPaint.getTextSize();
		flyingScoreAnimation = new TweenAnimation(animation);
		flyingScoreTextPaint = textPaint; 
		score = _score;
		isFlipped = _isFlipped;

        // Create new bitmap with backed canvas for that object
        canvas = new Canvas();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        canvas.setBitmap(bitmap);
		
		if (isFlipped)
		{
			matrix = new Matrix();
			// Scaling both axes by -1 turns the image half a turn, so the label reads upright from
			// the opposite side of the board.
			matrix.preScale(-1, -1);
		}
		else
		{
			matrix = null;
		}
	}

    //--------------------------------------
    //---------- Bitmap Handling -----------
    //--------------------------------------

	public Bitmap getBitmap()
	{		
		// The text's baseline sits on the bottom edge of the bitmap, starting at x 0.
		canvas.drawText("+" + score, 0, height, flyingScoreTextPaint);
		
		// Create and flip bitmap if we are on the player 2 side of the board
		Bitmap rotatedBitmap;
		
		if (isFlipped)
		{
			// Each flipped call returns a new bitmap; the unflipped branch returns the internal
			// bitmap itself.
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		}
		else
		{
			rotatedBitmap = bitmap;
		}
		
		return rotatedBitmap;
	}
}
