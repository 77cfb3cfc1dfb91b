/*
 * Base for the Robolectric tests that start Board as the host does and drive it through the main
 * looper, touch events and keys. Before each test it gives every media source a length and records
 * the shadow of each MediaPlayer the app creates, so the music helpers can inspect them later.
 * startBoard must run before the helpers that read board, such as boardView, music and key, since
 * they use it.
 */
package com.ixbelio.armaboing.christmas_v2;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts Board as the host does; tells Robolectric's MediaPlayer about the media it cannot decode. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	protected ActivityController<Board> controller;
	protected Board board;

	@Before
	public void setUpHost()
	{
		// Every data source reports 60000 ms of length and prepares with no delay, so no player
		// fails to prepare for lack of media info.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Shadows are kept in creation order and stay listed after release, so END players are
		// still counted and must be filtered by state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	protected void startBoard()
	{
		// setup() takes the activity through create, start, resume and visible, as a launch would.
		controller = Robolectric.buildActivity(Board.class).setup();
		board = controller.get();
	}

	/** The game screen that Board shows in place of the menu. */
	protected BoardView boardView()
	{
		// Valid only once a game has replaced the menu; with the menu still the first child of the
		// content root, the cast fails.
		return (BoardView) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static SharedPreferences preferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** True when a player of the menu music (or, with menu false, of an asset) is in that state. */
	protected boolean music(boolean menu, ShadowMediaPlayer.State state)
	{
		// The resource URI of the menu track, compared by DataSource equality with each player's
		// source.
		DataSource menuMusic = DataSource.toDataSource("android.resource://" + board.getPackageName() + "/" + R.raw.menu_music);
		for (ShadowMediaPlayer player : players)
		{
			// Players with no source are skipped; with menu true only the menu track counts, with
			// false any other track does, e.g. music(false, STARTED) is true while a game track
			// plays.
			if (player.getDataSource() != null && menuMusic.equals(player.getDataSource()) == menu && player.getState() == state) return true;
		}
		return false;
	}

	protected boolean menuMusicPlaying()
	{
		return music(true, ShadowMediaPlayer.State.STARTED);
	}

	protected static void advance(long milliseconds)
	{
		// Moves the scheduler's clock, and with it SystemClock, running every main-thread task
		// that falls due within that time.
		ShadowLooper.idleMainLooper(milliseconds, TimeUnit.MILLISECONDS);
	}

	protected static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// One pointer, down time equal to event time and no meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key pressed and released, as the window delivers it. */
	protected void key(int keyCode)
	{
		// Sent through the decor view so the window's own key handling, including the options
		// menu, takes part.
		View decor = board.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	protected static void tap(View view)
	{
		// Point (5, 5) lies inside any view larger than 5 pixels each way.
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_UP, 5, 5);
	}
}
