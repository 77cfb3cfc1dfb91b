/*
 * Tracks playback for a sprite built from a main frame sequence and an optional overlay sequence,
 * returning one bitmap per call as the caller steps through frames. Frame counters are 1-based,
 * and the index passed to SpriteAnimation.getFrame is always the counter minus one. The main
 * animation wraps at its end and keeps running only when loop is set; the overlay stops when it
 * passes its end. The hit zone is computed once, in the constructor.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

class AnimatedSprite {
	private SpriteAnimation animation;
	private SpriteAnimation overlayAnimation;
	public ArrayList<Bitmap> Frame;
	public int witdh;
	public int height;
	public int frameNumber;
	public int currentFrame;
	public int overlayFrameNumber;
	public int currentOverlayFrame;
	public int xPosition;
	public int yPosition;
	public boolean justBeenHit;
	public Rect hitZone;
	public boolean animationRunning;
	public boolean overlayAnimationRunning;
	public boolean loop;
	public Boolean hasOverlayAnimation;
	/**
	 * hitZone is the sprite box grown by hitZoneOffset on each side. For example, position
	 * (100,50), size 40x30 and offset 5 give Rect(95,45,145,85). It is not updated when xPosition
	 * or yPosition change later.
	 */
	public AnimatedSprite(SpriteAnimation spriteAnimation, SpriteAnimation overlayAnimation, Point position, int hitZoneOffset) {
		animation = spriteAnimation;
		if (overlayAnimation != null) {
			this.overlayAnimation = overlayAnimation;
			hasOverlayAnimation = true;
		} else {
			hasOverlayAnimation = false;
		}
		witdh = animation.witdh;
		height = animation.height;
		frameNumber = spriteAnimation.frameNumber;
		overlayFrameNumber = overlayAnimation != null ? overlayAnimation.frameNumber : 0;
		currentFrame = 1;
		currentOverlayFrame = 1;
		xPosition = position.x;
		yPosition = position.y;
		justBeenHit = false;
		hitZone = new Rect(position.x - hitZoneOffset, position.y - hitZoneOffset,
				position.x + witdh + hitZoneOffset, position.y + height + hitZoneOffset);
		animationRunning = false;
		loop = false;
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public void startAnimation() {
		currentFrame = 1;
		animationRunning = true;
	}

	public void stopAnimation() {
		currentFrame = 1;
		animationRunning = false;
	}

	public void startOverlayAnimation() {
		currentOverlayFrame = 1;
		overlayAnimationRunning = true;
	}

	public void stopOverlayAnimation() {
		overlayAnimationRunning = false;
		currentOverlayFrame = 1;
	}

	/**
	 * While running, each call moves one frame forward. With frameNumber 3 the counters go 2, 3,
	 * 1; on the wrap the animation stops unless loop is set, and justBeenHit is cleared. While not
	 * running, each call returns the first bitmap.
	 */
	public Bitmap getNextFrame() {
		if (animationRunning) {
			currentFrame = currentFrame + 1;
			if (currentFrame > frameNumber) {
				currentFrame = 1;
				if (!loop) {
					animationRunning = false;
				}
				justBeenHit = false;
			}
		} else {
			currentFrame = 1;
		}
		return animation.getFrame(currentFrame - 1);

	}

	/**
	 * With 4 overlay frames the calls return indexes 1, 2, 3, and then 3 again as the overlay
	 * stops. Later calls return index 0, because a stopped overlay resets to frame 1.
	 */
	public Bitmap getNextOverlayFrame() {
		if (overlayAnimationRunning) {
			currentOverlayFrame = currentOverlayFrame + 1;
			if (currentOverlayFrame > overlayFrameNumber) {
				overlayAnimationRunning = false;
				// stay on the last frame once the overlay animation ends
				currentOverlayFrame = overlayFrameNumber;
			}
		} else {
			currentOverlayFrame = 1;
		}
		return overlayAnimation.getFrame(currentOverlayFrame - 1);

	}

	/**
	 * The counters are set to 0 here. The next getNextFrame or getNextOverlayFrame call while
	 * stopped sets them back to 1 before reading a bitmap.
	 */
	public void reset() {
		animationRunning = false;
		overlayAnimationRunning = false;
		currentFrame = 0;
		currentOverlayFrame = 0;
		justBeenHit = false;
	}

}
