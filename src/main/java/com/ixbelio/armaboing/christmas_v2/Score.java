/*
 * Draws one player's score into its own bitmap sized to Size, with an optional high score line
 * below it. The constructor measures a default text to fix the drawing offsets. addToScore and
 * resetScore change the total, and getBitmapScore erases and redraws on each call, turning the
 * result half a turn for a flipped player. A HighScore of -1 means no high score line: the score
 * is then centred vertically instead of sitting at the top.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextPaint;

//--------------------------------------------------------------------------------------------------
//----------------------------------- Score Class -------------------------------------------
//--------------------------------------------------------------------------------------------------

class Score
{	
	// private members
	private TextPaint textPaint;
	private TextPaint textPaintHighScore;
	private int score = 0;
	int HighScore;
	private boolean flipScore;
	private int offsetX;
	private int offsetY;
	private int HighScoreOffsetX;
	private int HighScoreOffsetY;
	private Bitmap bitmapScore;
    private Canvas canvas;
    
    // Public members
    public Rect Size;              // Size in pixel.
    public Rect RealSize;		   // Real Size for centering in the middle Y axis.
    String HighScoreString;
    
    //--------------------------------------
    //----------- Constructors -------------
    //--------------------------------------
    
	public Score(Rect _Size, String defaultScoreText, TextPaint fontPaint, boolean _flipScore, int currentHighScore)
	{
		HighScore = currentHighScore;
		// Built once here, so the drawn high score always shows the value given to the
		// constructor.
		HighScoreString = getPrintableHighScore();
		
		Size = _Size;
		flipScore = _flipScore;
		
		textPaint = new TextPaint(fontPaint);

		RealSize = new Rect();
		textPaint.getTextBounds(defaultScoreText, 0, defaultScoreText.length(), RealSize);
		
		if (HighScore != -1)
		{
			// Offset the score so it is horizontally centered at the top of the player area
			offsetX = (_Size.width() - RealSize.width()) / 2;
			offsetY = RealSize.height();
			
			// Initialize High Score
			textPaintHighScore = new TextPaint(textPaint);
			// Adds 0x33 to each colour channel, so 0xFF808080 becomes 0xFFB3B3B3; a channel above
			// 0xCC carries into the next one.
			int lightenedColor = textPaint.getColor() + 3355443; // 0x333333
			textPaintHighScore.setColor(lightenedColor);
			textPaintHighScore.setTextSize(textPaint.getTextSize() - 10);
			
			// RealSize is overwritten here with the smaller text's bounds, still measured on the
			// default text.
			textPaintHighScore.getTextBounds(defaultScoreText, 0, defaultScoreText.length(), RealSize);
			HighScoreOffsetX = (Size.width() - RealSize.width()) / 2;
			// With score text 40 px high and high score text 30 px high, the score baseline is at
			// y 40 and the high score baseline at y 75.
			HighScoreOffsetY = offsetY + RealSize.height() + 5;
			
		}
		else
		{
			offsetX = (_Size.width() - RealSize.width()) / 2;
			// Centred baseline: a 100 px tall area and 40 px text give (100-40)/2+40 = 70.
			offsetY = (_Size.height() - RealSize.height()) / 2 + RealSize.height();
		}
		
        // Create new bitmap with backed canvas for that object
        bitmapScore = Bitmap.createBitmap(_Size.width(), _Size.height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmapScore);
	}

	public int addToScore(int score_to_add)
	{
		score = score + score_to_add;
		return score;
	}
	
	//--------------------------------------
	//---------- Bitmap Handling -----------
	//--------------------------------------

	public Bitmap getBitmapScore()
	{
		// Clean current bitmap
		bitmapScore.eraseColor(Color.TRANSPARENT);
		
		// Draw text on that bitmap
		canvas.drawText(getPrintableScore(), offsetX, offsetY, textPaint);
		
		// Draw high score point if needed
		if (HighScore != -1)
		{
			canvas.drawText(HighScoreString, HighScoreOffsetX, HighScoreOffsetY, textPaintHighScore);
		}
		
		// Create and flip bitmap if we are on the player 2 side of the board
		Bitmap rotatedBitmap;
		
		if (flipScore)
		{
			Matrix matrix = new Matrix();
			matrix.preScale(-1, -1);
			rotatedBitmap = Bitmap.createBitmap(bitmapScore, 0, 0, bitmapScore.getWidth(), bitmapScore.getHeight(), matrix, false);
		}
		else
		{
			// The internal bitmap is shared with the caller and is erased and redrawn by the next
			// call.
			rotatedBitmap = bitmapScore;
		}
		
		return rotatedBitmap;
	}
	

	public String getPrintableScore()
	{
		// Pads to three digits: 7 gives "007", 42 gives "042", and 123 stays "123".
		return ((score < 10) ? "00" + score : ((score < 100) ? "0" + score : Integer.toString(score)));
	}

	public String getPrintableHighScore()
	{
		// -1 yields "00-1", but that string is never drawn, because the high score line is skipped
		// for -1.
		return ((HighScore < 10) ? "00" + HighScore : ((HighScore < 100) ? "0" + HighScore : Integer.toString(HighScore)));
	}
	
	//--------------------------------------
	
	public TextPaint getTextPaint()
	{
		return textPaint;
	}
	
	
	public float getXPosition()
	{
		return Size.left;
	}

	public float getYPosition()
	{
		return Size.top;
	}
	
	//--------------------------------------
	
	public int getScore()
	{
		return score;
	}
	
	public void resetScore()
	{
		score = 0;
	}
}
