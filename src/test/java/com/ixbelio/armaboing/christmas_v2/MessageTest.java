package com.ixbelio.armaboing.christmas_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import gameconfig.ConfigServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageTest extends AppTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConfigServer server;

	/** The configuration server answers this message for the device's language. */
	private void serve(String date, String text) throws Exception
	{
		String xml = "<configuration><message date=\"" + date + "\" title=\"Merry Christmas\" text=\"" + text + "\"/></configuration>";
		Files.write(folder.getRoot().toPath().resolve(Locale.getDefault().getLanguage() + ".xml"), xml.getBytes(StandardCharsets.UTF_8));
		server = new ConfigServer(folder.getRoot().toPath(), 80);
	}

	@After
	public void stopServer()
	{
		if (server != null) server.stop();
	}

	/** Starts Board as the host does and lets the clock pass the 4.5 s after which it fetches the message. */
	private AlertDialog messageShown()
	{
		ShadowAlertDialog.reset();
		startBoard();
		advance(4500);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String storedDate()
	{
		return preferences().getString("message_date", null);
	}

	@Test
	public void messageIsShownOncePerDate() throws Exception
	{
		serve("2026-12-17", "New themes soon on http://www.game-site.example");
		AlertDialog dialog = messageShown();
		assertTrue(dialog.isShowing());
		assertEquals("Merry Christmas", shadowOf(dialog).getTitle().toString());
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals("New themes soon on http://www.game-site.example", message.getText().toString());
		URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
		assertEquals("http://www.game-site.example", links[0].getURL());
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals("2026-12-17", storedDate());
		controller.pause().stop().destroy();
		assertNull(messageShown());
	}

	@Test
	public void emptyTextShowsNothing() throws Exception
	{
		serve("2026-12-18", " ");
		assertNull(messageShown());
		assertNull(storedDate());
	}

	@Test
	public void noServerShowsNothing()
	{
		assertNull(messageShown());
		assertNull(storedDate());
		assertFalse(board.isFinishing());
	}
}
