/*
 * Tests the menu screen of Board: its buttons, ad view and music, the settings dialog and how its
 * result reaches preferences and the next round, the credits page and the options menu.
 * openSettings catches the intent Board starts for a result, pauses Board and builds
 * SettingsActivity from that intent. closeSettings hands the dialog's result code back and resumes
 * Board, and only after that is the menu music checked. Preferences written before startBoard are
 * what Board and the dialog read on start.
 */
package com.ixbelio.armaboing.christmas_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class BoardTest extends AppTest
{
	@Test
	public void startShowsTheMenuWithItsMusic()
	{
		startBoard();
		// Each of the four menu buttons must be on screen.
		for (int id : new int[] {R.id.buttonOnePlayer, R.id.buttonTwoPlayers, R.id.buttonSettings, R.id.buttonCredits})
		{
			assertTrue(board.findViewById(id).isShown());
		}
		assertTrue(board.findViewById(R.id.ad) instanceof AdView);
		assertTrue(menuMusicPlaying());
		// each new track releases the player of the one before
		int held = 0;
		// Only players not in END are counted, so exactly one held player means each earlier
		// track's player was released.
		for (ShadowMediaPlayer player : players) if (player.getState() != ShadowMediaPlayer.State.END) held++;
		assertEquals(1, held);
	}

	@Test
	public void menuMusicOffPlaysNone()
	{
		// commit writes synchronously, so Board sees the value when it starts just after.
		preferences().edit().putBoolean("MusicMenu", false).commit();
		startBoard();
		assertFalse(menuMusicPlaying());
	}

	/** Touches Settings on the menu and starts the settings dialog over it. */
	private SettingsActivity openSettings()
	{
		// Only a press is sent: Settings reacts on ACTION_DOWN, with no click needed.
		touch(board.findViewById(R.id.buttonSettings), MotionEvent.ACTION_DOWN, 5, 5);
		// Started for a result; the same intent builds the dialog so it gets whatever Board put in
		// it.
		Intent intent = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// Board is paused as the host pauses it while the dialog covers it.
		controller.pause();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Back on the menu with the dialog's result. */
	private void closeSettings(SettingsActivity settings)
	{
		assertTrue(settings.isFinishing());
		// The dialog's own result code goes back to Board, with no data.
		shadowOf(board).receiveResult(new Intent(board, SettingsActivity.class), shadowOf(settings).getResultCode(), null);
		controller.resume();
	}

	private void assertShows(SettingsActivity settings, int id, String text, int colour)
	{
		TextView view = (TextView) settings.findViewById(id);
		assertEquals(text, view.getText().toString());
		// The background must be a ColorDrawable; its colour is compared with the resolved
		// resource colour.
		assertEquals(settings.getResources().getColor(colour), ((ColorDrawable) view.getBackground()).getColor());
	}

	@Test
	public void settingsOkStoresTheChoicesThatTheMenuAndTheNextRoundUse()
	{
		startBoard();
		SettingsActivity settings = openSettings();
		assertShows(settings, R.id.CheckBoxMenuMusic, "Menu Music On", R.color.DarkPurple);
		assertShows(settings, R.id.CheckBoxGameMusic, "Game Music On", R.color.DarkPurple);
		assertShows(settings, R.id.CheckBoxSounds, "Sound Effects On", R.color.DarkPurple);
		assertShows(settings, R.id.ButtonSpeed, "Speed : Normal", R.color.ColorSpeedNormal);
		settings.findViewById(R.id.CheckBoxMenuMusic).performClick();
		assertShows(settings, R.id.CheckBoxMenuMusic, "Menu Music Off", R.color.LightPurple);
		Button speed = (Button) settings.findViewById(R.id.ButtonSpeed);
		// Speed cycles Normal, Fast, Slow and back to Normal, each with its own label and colour.
		speed.performClick();
		assertShows(settings, R.id.ButtonSpeed, "Speed : Fast", R.color.ColorSpeedFast);
		speed.performClick();
		assertShows(settings, R.id.ButtonSpeed, "Speed : Slow", R.color.ColorSpeedSlow);
		settings.findViewById(R.id.ButtonOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Each default is the opposite of the expected value, so a key that was never stored fails
		// the check.
		assertFalse(preferences().getBoolean("MusicMenu", true));
		assertTrue(preferences().getBoolean("MusicGame", false));
		assertTrue(preferences().getBoolean("SoundEffects", false));
		assertEquals("Slow", preferences().getString("Speed", ""));
		closeSettings(settings);
		assertFalse(menuMusicPlaying());
		tap(board.findViewById(R.id.buttonOnePlayer));
		shadowOf(Looper.getMainLooper()).idle();
		// Slow speed gives the next round 7 frames per second.
		assertEquals(7, boardView().framePerSecond);
	}

	@Test
	public void settingsCancelStoresNothing()
	{
		// Stored before start, so the dialog opens showing Off and Fast.
		preferences().edit().putBoolean("MusicMenu", false).putString("Speed", "Fast").commit();
		startBoard();
		SettingsActivity settings = openSettings();
		assertShows(settings, R.id.CheckBoxMenuMusic, "Menu Music Off", R.color.LightPurple);
		assertShows(settings, R.id.ButtonSpeed, "Speed : Fast", R.color.ColorSpeedFast);
		settings.findViewById(R.id.CheckBoxMenuMusic).performClick();
		settings.findViewById(R.id.ButtonSpeed).performClick();
		// Two clicks from Fast go through Slow and wrap to Normal.
		settings.findViewById(R.id.ButtonSpeed).performClick();
		assertShows(settings, R.id.ButtonSpeed, "Speed : Normal", R.color.ColorSpeedNormal);
		settings.findViewById(R.id.ButtonCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		// Cancel left the stored choices as they were, despite the changes shown in the dialog.
		assertFalse(preferences().getBoolean("MusicMenu", true));
		assertEquals("Fast", preferences().getString("Speed", ""));
		closeSettings(settings);
		assertFalse(menuMusicPlaying());
		// with menu music turned on and OK, the menu music starts
		settings = openSettings();
		settings.findViewById(R.id.CheckBoxMenuMusic).performClick();
		settings.findViewById(R.id.ButtonOk).performClick();
		closeSettings(settings);
		assertTrue(menuMusicPlaying());
	}

	@Test
	public void creditsLoadTheThemesPageAndClose()
	{
		startBoard();
		// Credits also opens on a press, and is started without asking for a result.
		touch(board.findViewById(R.id.buttonCredits), MotionEvent.ACTION_DOWN, 5, 5);
		Intent intent = shadowOf(board).getNextStartedActivity();
		assertEquals(CreditsActivity.class.getName(), intent.getComponent().getClassName());
		CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, intent).setup().get();
		WebView web = (WebView) credits.findViewById(R.id.webviewCredits);
		// The credits page is loaded into the web view as is, and JavaScript stays off.
		assertEquals("http://www.game-site.example/credits_christmas.php", shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getJavaScriptEnabled());
		credits.findViewById(R.id.ButtonCloseCredits).performClick();
		assertTrue(credits.isFinishing());
	}

	@Test
	public void menuKeyShowsTheOptionsMenuWithQuit()
	{
		startBoard();
		key(KeyEvent.KEYCODE_MENU);
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> quit = new ArrayList<View>();
		// The options menu is its own window, so every window the window manager holds is searched
		// for the Quit item.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(board.getWindowManager())).getViews())
		{
			window.findViewsWithText(quit, "Quit", View.FIND_VIEWS_WITH_TEXT);
		}
		// Exactly one Quit item, and showing the menu does not end the activity.
		assertEquals(1, quit.size());
		assertFalse(board.isFinishing());
	}
}
