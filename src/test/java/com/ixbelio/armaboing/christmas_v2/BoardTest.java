package com.ixbelio.armaboing.christmas_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.admob.android.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BoardTest extends AppTest
{
	@Test
	public void startShowsTheMenuWithItsMusic()
	{
		startBoard();
		for (int id : new int[] {R.id.buttonOnePlayer, R.id.buttonTwoPlayers, R.id.buttonSettings, R.id.buttonCredits})
		{
			assertEquals(View.VISIBLE, board.findViewById(id).getVisibility());
		}
		assertTrue(board.findViewById(R.id.ad) instanceof AdView);
		assertTrue(menuMusicPlaying());
		View content = board.findViewById(android.R.id.content);
		System.out.println("content " + content.getWidth() + "x" + content.getHeight());
	}

	@Test
	public void menuMusicOffPlaysNone()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("MusicMenu", false).commit();
		startBoard();
		assertFalse(menuMusicPlaying());
	}
}
