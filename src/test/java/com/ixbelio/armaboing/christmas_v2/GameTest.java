package com.ixbelio.armaboing.christmas_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class GameTest extends AppTest
{
	private BoardView view;
	private final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

	/** Starts the menu, taps a game button and lets the board be laid out. */
	private void startGame(int buttonId)
	{
		startBoard();
		tap(board.findViewById(buttonId));
		shadowOf(Looper.getMainLooper()).idle();
		view = boardView();
	}

	/** One frame as GraphicalThread draws it, after the given time. */
	private void frame(long milliseconds)
	{
		advance(milliseconds);
		view.refreshGame();
		view.onDraw(new Canvas(screen));
	}

	/** The countdown shows 3, 2, 1 and go, a second each, then the round runs. */
	private void countDown()
	{
		frame(0);
		int[] colours = {0xFF66BB6A, 0xFF4FC3F7, 0xFFFFEB3B, 0xFFFF9800};
		for (int second = 3; second >= 0; second--)
		{
			frame(second == 3 ? 0 : 1000);
			assertEquals(second, view.countDownTimeLapsed);
			int pixel = screen.getPixel(200, 235);
			for (int shift = 0; shift < 24; shift += 8)
			{
				assertEquals(colours[second] >> shift & 0xFF, pixel >> shift & 0xFF, 8);
			}
		}
		// go stays until the counter passes -100 ms
		frame(1000);
		assertEquals(BoardView.GAME_STATE_COUNTDOWN, view.gameState);
		frame(100);
		assertEquals(BoardView.GAME_STATE_RUNNING, view.gameState);
	}

	private Player[] players() throws Exception
	{
		Field field = BoardView.class.getDeclaredField("players");
		field.setAccessible(true);
		return (Player[]) field.get(view);
	}

	/** Plays frames until the player has a popped sprite that was not hit, and returns it. */
	private AnimatedSprite popped(int player) throws Exception
	{
		while (true)
		{
			for (AnimatedSprite sprite : players()[player].sprite)
			{
				if (sprite.animationRunning && !sprite.justBeenHit) return sprite;
			}
			frame(100);
		}
	}

	private void touch(int action, float x, float y)
	{
		touch(board.getWindow().getDecorView(), action, x, y);
	}

	private void press(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void hit(AnimatedSprite sprite)
	{
		press(sprite.xPosition + sprite.witdh / 2, sprite.yPosition + sprite.height / 2);
	}

	private void playUntilTimeUp()
	{
		while (view.gameState == BoardView.GAME_STATE_RUNNING) frame(1000);
		assertEquals(BoardView.GAME_STATE_SHOW_WINNER, view.gameState);
	}

	@Test
	public void onePlayerRound() throws Exception
	{
		startGame(R.id.buttonOnePlayer);
		assertTrue(music(false, State.STARTED));
		assertFalse(menuMusicPlaying());
		countDown();
		frame(1500);
		assertEquals("0:29", view.game.getCountDown());
		Score score = players()[0].score;
		for (int total : new int[] {1, 3, 6, 10, 15, 20})
		{
			hit(popped(0));
			assertEquals(total, score.getScore());
		}
		press(5, 465);
		hit(popped(0));
		assertEquals(21, score.getScore());
		playUntilTimeUp();
		assertEquals(0, view.winner);
		assertEquals(21, preferences().getInt("HighScore", -1));
		press(160, 235);
		assertEquals(BoardView.GAME_STATE_SHOW_WINNER, view.gameState);
		while (view.game.winnerLooserAnimation[0].state != TweenAnimation.STATE_ENDED) frame(50);
		press(160, 235);
		assertEquals(BoardView.GAME_STATE_WAIT_TO_START, view.gameState);
		assertEquals(0, players()[0].score.getScore());
	}

	@Test
	public void twoPlayerRound() throws Exception
	{
		startGame(R.id.buttonTwoPlayers);
		assertFalse(music(false, State.STARTED));
		// player 1, on the top half, faces player 2: turned over
		assertTrue(players()[0].isFlipped);
		assertFalse(players()[1].isFlipped);
		countDown();
		AnimatedSprite top = popped(0);
		AnimatedSprite bottom = popped(1);
		float[] first = {bottom.xPosition + 24, bottom.yPosition + 24};
		float[] second = {top.xPosition + 24, top.yPosition + 24};
		board.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_DOWN, 1, first, second));
		board.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, first, second));
		board.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, first, second));
		board.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_UP, 1, first, second));
		assertEquals(1, players()[0].score.getScore());
		assertEquals(1, players()[1].score.getScore());
		// the second finger was lifted: player 1's next tap that hits nothing is a miss
		press(5, 30);
		assertEquals(1, players()[0].currentComboScore);
		// a touch in the top half scores for player 1 only
		hit(popped(0));
		assertEquals(2, players()[0].score.getScore());
		assertEquals(1, players()[1].score.getScore());
		hit(popped(1));
		playUntilTimeUp();
		assertEquals(1, view.winner);
		frame(50);
		assertFalse(preferences().contains("HighScore"));
		// a theme with the upright player first turns over the second one's banner alone
		view.currentTheme.score.flip[0] = false;
		view.currentTheme.score.flip[1] = true;
		frame(50);
		// back on the menu, a one-player round has its music again
		key(KeyEvent.KEYCODE_BACK);
		tap(board.findViewById(R.id.buttonOnePlayer));
		assertTrue(music(false, State.STARTED));
	}

	private MotionEvent twoPointers(int action, int count, float[] first, float[] second)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (i == 0 ? first : second)[0];
			coords[i].y = (i == 0 ? first : second)[1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void menuPausesAndBackReturnsToTheMenu() throws Exception
	{
		startGame(R.id.buttonOnePlayer);
		countDown();
		frame(2000);
		AnimatedSprite sprite = popped(0);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(BoardView.GAME_STATE_PAUSE, view.gameState);
		assertTrue(music(false, State.PAUSED));
		// in the pause a bauble can't be hit
		hit(sprite);
		assertEquals(0, players()[0].score.getScore());
		frame(10000);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(BoardView.GAME_STATE_RUNNING, view.gameState);
		assertTrue(music(false, State.STARTED));
		frame(0);
		assertEquals("0:28", view.game.getCountDown());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(BoardView.GAME_STATE_STOPPED, view.gameState);
		assertTrue(board.findViewById(R.id.buttonOnePlayer) != null);
		assertTrue(menuMusicPlaying());
	}

	@Test
	public void aSurfaceMadeAgainGetsANewDrawingThread()
	{
		startGame(R.id.buttonOnePlayer);
		for (int made = 0; made < 2; made++)
		{
			// paused, the thread draws nothing: Robolectric's surface has no canvas
			view.gameState = BoardView.GAME_STATE_PAUSE;
			view.surfaceCreated(view.getHolder());
			view.surfaceDestroyed(view.getHolder());
		}
		assertEquals(BoardView.GAME_STATE_STOPPED, view.gameState);
	}

	@Test
	public void touchesThatDoNotScore() throws Exception
	{
		startGame(R.id.buttonOnePlayer);
		frame(0);
		press(160, 235);
		countDown();
		Player player = players()[0];
		AnimatedSprite sprite = popped(0);
		hit(sprite);
		assertEquals(2, player.currentComboScore);
		float x = sprite.xPosition + 24, y = sprite.yPosition + 24;
		// a release with no press, a move and a touch outside every zone neither score nor miss
		touch(MotionEvent.ACTION_UP, 5, 465);
		touch(MotionEvent.ACTION_MOVE, x, y);
		press(5, 30);
		assertEquals(2, player.currentComboScore);
		// a sprite scores once: touched again, it is a miss
		hit(sprite);
		assertEquals(1, player.score.getScore());
		assertEquals(1, player.currentComboScore);
		// a press that misses and a release on a sprite score on the release
		AnimatedSprite next = popped(0);
		touch(MotionEvent.ACTION_DOWN, 5, 465);
		touch(MotionEvent.ACTION_UP, next.xPosition + 24, next.yPosition + 24);
		assertEquals(2, player.score.getScore());
	}
}
