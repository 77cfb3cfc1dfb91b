package com.ixbelio.armaboing.christmas_v2;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
//----------------------------- Player Class -------------------------------------------------------
//--------------------------------------------------------------------------------------------------

class Player
{
	// Public Members
	// Table of animated sprites for that player
	public ArrayList<AnimatedSprite> sprite = new ArrayList<AnimatedSprite>();
	
	// Table of sprite position in the monitor for that player
	public ArrayList<Point> spritePosition = new ArrayList<Point>();
	
	// Current score
	public Score score;       // Current score of that player
	public Rect gameZone;     // Zone of the game for that player
	public Boolean isFlipped;
	
	public ArrayList<FlyingScore> flyingScores = new ArrayList<FlyingScore>();
	public int currentComboScore;
	
	public TextPaint originalFlyingScoreTextPaint;
	public int flyingScoreIncrement;
	
	//--------------------------------------
	//----------- Constructors -------------
	//--------------------------------------
	
	public Player(boolean _isFlipped, TextPaint textPaint, Rect playerGameZone)
	{
		isFlipped = _isFlipped;
		originalFlyingScoreTextPaint = textPaint;
		// The combo starts at 1. Each hit scores the combo and then raises it up to 5, and a miss
		// resets it to 1.
		currentComboScore = 1;
		
		if (isFlipped)
		{
			// Screen y grows downward, so flying scores rise for the normal player and sink for
			// the flipped one.
			flyingScoreIncrement = 1;
		}
		else
		{
			flyingScoreIncrement = -1;
		}
		
		// Copies the rect, so later changes to the caller's rect do not move this player's zone.
		gameZone = new Rect(playerGameZone);
	}

	//--------------------------------------
	//------------ Reset Player ------------
	//--------------------------------------
	
	public void resetPlayer()
	{	
		flyingScores.clear();
				
		if (sprite.size() > 0)
		{	
			for (int Counter=0 ; Counter<sprite.size() ; Counter++)
			{
				sprite.get(Counter).reset();
			}
		}
	}

	//--------------------------------------
	
	public void addScore(int xPosition, int yPosition)
	{
		// Finished animations are pruned before each new one, which keeps the list from
		// growing.
		cleanOldFlyingScores();
				
		// Create a flying score with its animation
		// Offset the Y position so we see the animation on top.
		TweenAnimation tmpAnimation = new TweenAnimation(25, xPosition, yPosition , 255,
				                                 xPosition, yPosition + flyingScoreIncrement * 50, 0,
				                                 0, flyingScoreIncrement * 3, -15, currentComboScore);
		
		FlyingScore tmpFlyingScore = new FlyingScore(currentComboScore, isFlipped, tmpAnimation, originalFlyingScoreTextPaint);
		flyingScores.add(tmpFlyingScore);
		
		// score is not set by the constructor and must be assigned before the first addScore call.
		score.addToScore(currentComboScore);
		
		// Continue combo if not maxed
		if (currentComboScore < 5)
		{
			// Successive hits score 1, 2, 3, 4, 5, 5, and so on.
			currentComboScore++;
		}
	}
	
	//--------------------------------------
	
	public void cleanOldFlyingScores()
	{
		// Clean old score
		for (int Counter = 0 ; Counter < flyingScores.size() ; Counter++)
		{
			if (flyingScores.get(Counter).flyingScoreAnimation.state == TweenAnimation.STATE_ENDED)
			{
				flyingScores.remove(Counter);
				// Step back so the element shifted into this index is also checked.
				Counter--;
			}
		}
	}
	
	//--------------------------------------
	
	public void missedScore()
	{
		currentComboScore = 1;
	}
	
	//--------------------------------------

}
