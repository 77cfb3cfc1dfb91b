/*
 * Moves x, y and alpha by fixed steps each frame toward their end values, clamping at the end,
 * while counting frames. The caller calls updateAnimationProperties once per frame and reads the
 * public current fields. The state goes from WAITING to RUNNING on the first update, and to ENDED
 * once every value sits at its end and the frame count equals EndAfterNumberOfFrame. userValue is
 * stored and copied but never read here.
 */
package com.ixbelio.armaboing.christmas_v2;

public class TweenAnimation
{
	public int currentXPosition;
	public int currentYPosition;
	private int endXPosition;
	private int endYPosition;
	public int currentAlpha;
	private int endAlpha;
	private int xPositionIncrement;
	private int yPositionIncrement;
	private int alphaIncrement;
	public int EndAfterNumberOfFrame;
	public int currentFrame;
	public int userValue;
	public int state;
	public static final int STATE_WAITING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_ENDED = 2;

	/**
	 * Calls made after ENDED change nothing. Each value is clamped based on the sign of its step.
	 * For example, x going from 0 to 10 in steps of 4 gives 4, 8, then 12 clamped to 10. A step of
	 * zero takes the else branch, so it snaps to the end only when the current value is below it.
	 */
	public void updateAnimationProperties()
	{
		if(state == STATE_ENDED) return;
		if(state == STATE_WAITING) state = STATE_RUNNING;
		currentFrame++; 
		currentXPosition += xPositionIncrement;
		if(xPositionIncrement>0) {if(currentXPosition>endXPosition){currentXPosition=endXPosition;}}
		else {if(currentXPosition<endXPosition){currentXPosition=endXPosition;}}
		currentYPosition += yPositionIncrement;
		if(yPositionIncrement>0) {if(currentYPosition>endYPosition){currentYPosition=endYPosition;}}
		else {if(currentYPosition<endYPosition){currentYPosition=endYPosition;}}
		currentAlpha += alphaIncrement;
		if(alphaIncrement>0) {if(currentAlpha>endAlpha){currentAlpha=endAlpha;}}
		else {if(currentAlpha<endAlpha){currentAlpha=endAlpha;}}
		// All four conditions must hold at once. With an end frame of 5, the state reaches ENDED
		// on the fifth call only if x, y and alpha have already reached their end values by then.
		if(	currentXPosition==endXPosition && 
			currentYPosition==endYPosition && 
			currentAlpha==endAlpha && 
			currentFrame==EndAfterNumberOfFrame)
		{state = STATE_ENDED;}
	}
	
	public TweenAnimation(	int EndAfterNumberOfFrame,
							int startXPosition,
							int startYPosition,
							int startAlpha,
							int endXPosition,
							int endYPosition,
							int endAlpha,
							int xPositionIncrement,
							int yPositionIncrement,
							int alphaIncrement,
							int userValue)
	{
		currentXPosition = startXPosition;
		currentYPosition = startYPosition;
		currentAlpha = startAlpha;
		this.endXPosition = endXPosition;
		this.endYPosition = endYPosition;
		this.endAlpha = endAlpha;
		this.xPositionIncrement = xPositionIncrement;
		this.yPositionIncrement = yPositionIncrement;
		this.alphaIncrement = alphaIncrement;
		this.EndAfterNumberOfFrame = EndAfterNumberOfFrame;
		currentFrame = 0;
		this.userValue = userValue;
		state = STATE_WAITING;
	}
	
	/**
	 * Copies the source's current values, not its starting ones, but resets the frame count to 0
	 * and the state to WAITING. A copy of a half-run tween therefore continues from where the
	 * source is.
	 */
	public TweenAnimation(TweenAnimation tweenAnimation)
	{
		currentXPosition = tweenAnimation.currentXPosition;
		currentYPosition = tweenAnimation.currentYPosition;
		currentAlpha = tweenAnimation.currentAlpha;
		endXPosition = tweenAnimation.endXPosition;
		endYPosition = tweenAnimation.endYPosition;
		endAlpha = tweenAnimation.endAlpha;
		xPositionIncrement = tweenAnimation.xPositionIncrement;
		yPositionIncrement = tweenAnimation.yPositionIncrement;
		alphaIncrement = tweenAnimation.alphaIncrement;
		EndAfterNumberOfFrame = tweenAnimation.EndAfterNumberOfFrame;
		currentFrame = 0;
		userValue = tweenAnimation.userValue;
		state = STATE_WAITING;
	}
}
