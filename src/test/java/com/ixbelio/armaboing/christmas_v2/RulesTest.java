/*
 * Unit tests for the round's rules, score banner, flying scores, tweens and frame timer, driven by
 * Robolectric's clock through advance. player builds a Player on a 320 by 470 field with a "000"
 * score banner and then adds the given points; rules builds a christmas round for a player count,
 * a high score and 14 frames a second.
 */
package com.ixbelio.armaboing.christmas_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.text.TextPaint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules that the rounds rest on. */
public class RulesTest extends AppTest
{
	private static Player player(boolean flipped, int score)
	{
		TextPaint paint = new TextPaint();
		paint.setTextSize(20);
		// The rect is the 320 by 470 field, the size GameTest draws into.
		Player player = new Player(flipped, paint, new Rect(0, 0, 320, 470));
		// A fresh Score replaces the player's own, with a "000" template and high score -1, and
		// the points are added on top.
		player.score = new Score(new Rect(0, 0, 100, 50), "000", paint, flipped, -1);
		player.score.addToScore(score);
		return player;
	}

	private static Rules_Basic_Count_Down rules(int players, int highScore)
	{
		// 14 is the frame rate the popping delay is worked out from.
		return new Rules_Basic_Count_Down(players, new Theme(RuntimeEnvironment.getApplication(), "christmas", players), highScore, 14);
	}

	@Test
	public void winner()
	{
		// One player wins (0) only when the score reaches the high score: 10 of 10 wins, 9 of 10
		// gives -1.
		assertEquals(-1, rules(1, 10).getWinner(new Player[] {player(false, 9)}));
		assertEquals(0, rules(1, 10).getWinner(new Player[] {player(false, 10)}));
		assertEquals(0, rules(2, -1).getWinner(new Player[] {player(true, 5), player(false, 4)}));
		assertEquals(1, rules(2, -1).getWinner(new Player[] {player(true, 4), player(false, 5)}));
		// Two players: the higher score wins, and a tie gives -1.
		assertEquals(-1, rules(2, -1).getWinner(new Player[] {player(true, 5), player(false, 5)}));
	}

	@Test
	public void clockTimeUpAndPause()
	{
		Rules_Basic_Count_Down game = rules(1, 0);
		advance(5000);
		game.updateStatus();
		// Before start nothing pops, however much time passes.
		assertFalse(game.timeToPop);
		game.start();
		// A round lasts 30 seconds.
		assertEquals("0:30", game.getCountDown());
		advance(22000);
		// 22 s after start, 30 - 22 leaves 0:08.
		assertEquals("0:08", game.getCountDown());
		// paused time is left out once the game resumes
		advance(60000);
		game.resume();
		game.updateStatus();
		assertFalse(game.timesUp);
		// After the 60 s gap, 8999 ms more do not end the round and one more millisecond does.
		advance(8999);
		game.updateStatus();
		assertFalse(game.timesUp);
		advance(1);
		game.updateStatus();
		assertTrue(game.timesUp);
		// The clock shows 0:00 at time up.
		assertEquals("0:00", game.getCountDown());
	}

	@Test
	public void poppingDelayShrinksAsTheGameGoesOn()
	{
		Rules_Basic_Count_Down game = rules(1, 0);
		game.start();
		// at 14 frames a second the first delay is 71 * 11 ms, less the share of the time gone,
		// plus the share of a frame: 819 ms
		advance(818);
		// 818 ms after start is one short of the 819 ms delay.
		game.updateStatus();
		assertFalse(game.timeToPop);
		advance(1);
		game.updateStatus();
		assertTrue(game.timeToPop);
		// The flag holds for one update only; the next update clears it.
		game.updateStatus();
		assertFalse(game.timeToPop);
		// near the end it nears 200 ms: 231 ms after a pop at 29.8 s
		advance(29000);
		game.updateStatus();
		advance(230);
		game.updateStatus();
		assertFalse(game.timeToPop);
		advance(1);
		game.updateStatus();
		assertTrue(game.timeToPop);
	}

	@Test
	public void flyingScoresRiseOrSinkAndEndedOnesArePruned()
	{
		Player player = player(false, 0);
		// Two hits in a row make combo values 1 and 2.
		player.addScore(100, 200);
		player.addScore(100, 200);
		TweenAnimation first = player.flyingScores.get(0).flyingScoreAnimation;
		first.updateAnimationProperties();
		// An upright player's flying score rises, so its y drops below the 200 it started at.
		assertTrue(first.currentYPosition < 200);
		// Its 25th frame ends the first flying score.
		for (int frame = 1; frame < 25; frame++) first.updateAnimationProperties();
		assertEquals(TweenAnimation.STATE_ENDED, first.state);
		// The third hit, worth 3, prunes the ended first score: 2, 3 remain, and the total is 1 +
		// 2 + 3 = 6.
		player.addScore(100, 200);
		assertEquals(2, player.flyingScores.size());
		assertEquals(3, player.flyingScores.get(1).score);
		assertEquals(6, player.score.getScore());
		Player flipped = player(true, 0);
		flipped.addScore(100, 200);
		flipped.flyingScores.get(0).flyingScoreAnimation.updateAnimationProperties();
		// A flipped player's flying score sinks instead, its y growing past 200.
		assertTrue(flipped.flyingScores.get(0).flyingScoreAnimation.currentYPosition > 200);
	}

	@Test
	public void tweenEndsOnlyOnItsLastFrameWithEveryValueArrived()
	{
		// A 4-frame tween whose x goes from 0 to 100.
		TweenAnimation tween = new TweenAnimation(4, 0, 0, 255, 100, 0, 255, 30, 0, 0, 0);
		for (int frame = 1; frame < 4; frame++) tween.updateAnimationProperties();
		assertEquals(TweenAnimation.STATE_RUNNING, tween.state);
		// After 3 of 4 frames x is 90 and the tween still runs.
		assertEquals(90, tween.currentXPosition);
		// The copy takes the source's current values and frame count.
		TweenAnimation copy = new TweenAnimation(tween);
		tween.updateAnimationProperties();
		assertEquals(TweenAnimation.STATE_ENDED, tween.state);
		assertEquals(100, tween.currentXPosition);
		// the copy starts where the source was, and arrives on its first frame: too early to end
		copy.updateAnimationProperties();
		assertEquals(100, copy.currentXPosition);
		assertEquals(TweenAnimation.STATE_RUNNING, copy.state);
		// a value that arrives after the last frame never ends the tween
		TweenAnimation late = new TweenAnimation(2, 0, 0, 255, 100, 0, 255, 30, 0, 0, 0);
		for (int frame = 0; frame < 10; frame++) late.updateAnimationProperties();
		assertEquals(TweenAnimation.STATE_RUNNING, late.state);
	}

	@Test
	public void frameRateRefreshesOncePerFrameTime()
	{
		// 20 frames a second means 50 ms a frame.
		FramePerSecond frameRate = new FramePerSecond(20);
		advance(49);
		frameRate.update();
		// 49 ms is short of a frame.
		assertFalse(frameRate.timeToRefresh());
		advance(1);
		// getCurrentFrame reads the clock itself: at 50 ms it is 1 before update runs.
		assertEquals(1, frameRate.getCurrentFrame());
		frameRate.update();
		assertTrue(frameRate.timeToRefresh());
		// Reading the flag clears it until the next frame time.
		assertFalse(frameRate.timeToRefresh());
		// 7 frames a second is about 142 ms a frame: 100 ms is short, 142 ms is enough.
		frameRate.setFrameRate(7);
		advance(100);
		frameRate.update();
		assertFalse(frameRate.timeToRefresh());
		advance(42);
		frameRate.update();
		assertTrue(frameRate.timeToRefresh());
	}

	@Test
	public void scoreTextIsPaddedToThreeDigits()
	{
		Score score = player(false, 7).score;
		// Scores are padded with zeros to three digits.
		assertEquals("007", score.getPrintableScore());
		score.addToScore(35);
		assertEquals("042", score.getPrintableScore());
		score.addToScore(1192);
		// Longer scores are shown in full, not cut to three digits.
		assertEquals("1234", score.getPrintableScore());
		// A high score of 0 reads "000".
		assertEquals("000", new Score(new Rect(0, 0, 100, 50), "000", new TextPaint(), false, 0).HighScoreString);
	}
}
