/*
 * Tests the message Board fetches about 4.5 s after starting: a local ConfigServer answers a
 * configuration file for the device's language, and a message with a date is shown once in an
 * alert dialog with clickable links, its date then stored in preferences. serve writes the file
 * and starts the server, messageShown starts Board and moves the clock past the delay, and
 * messageFetched waits for the download thread before running the UI work it posted. Exceptions
 * from any thread are caught and asserted null, so a failed download cannot pass silently.
 */
package com.ixbelio.armaboing.christmas_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import gameconfig.ConfigServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageTest extends AppTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConfigServer server;
	/**
	 * Set from the download thread; the join in messageFetched orders that write before the check.
	 */
	private Throwable crash;

	/** The configuration with this message, or with none when date is null. */
	private static byte[] configuration(String date, String text)
	{
		// With a null date the configuration has no message element at all.
		String message = date == null ? "" : "<message date=\"" + date + "\" title=\"Merry Christmas\" text=\"" + text + "\"/>";
		return ("<configuration>" + message + "</configuration>").getBytes(StandardCharsets.UTF_8);
	}

	/** The configuration server answers this message for the device's language. */
	private void serve(String date, String text) throws Exception
	{
		// The file is named by the default locale's language code, the name the server looks up
		// for the language it is asked for.
		Files.write(folder.getRoot().toPath().resolve(Locale.getDefault().getLanguage() + ".xml"), configuration(date, text));
		server = new ConfigServer(folder.getRoot().toPath(), 80);
	}

	/** An exception that ends a thread of the app's ends the app too. */
	@Before
	public void catchCrashes()
	{
		// Covers threads with no handler of their own, such as the download thread, whose failures
		// would otherwise not reach the test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
	}

	@After
	public void stopServer()
	{
		// Cleared so the handler does not outlive this test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// null when the test never called serve.
		if (server != null) server.stop();
	}

	/** Starts Board as the host does and lets the clock pass the 4.5 s after which it fetches the message. */
	private AlertDialog messageShown() throws Exception
	{
		// Cleared so getLatestAlertDialog returns only a dialog from this start, or null.
		ShadowAlertDialog.reset();
		startBoard();
		advance(4500);
		return messageFetched();
	}

	/** Waits for the download beside the UI thread, then lets the UI thread show what it got. */
	private AlertDialog messageFetched() throws Exception
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// Blocks until the download thread ends; a thread that has already ended is not listed
			// and is not waited for.
			if (thread.getName().equals("getWebMessage")) thread.join();
		}
		// Runs the dialog work the download thread posted to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(crash);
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
		// The address in the text was turned into a link span.
		assertEquals("http://www.game-site.example", links[0].getURL());
		// LinkMovementMethod is what makes the link respond to touches.
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		// The stored date is what keeps the same message from showing again.
		assertEquals("2026-12-17", storedDate());
		// The first Board is fully destroyed; the second start reads the same preferences, sees
		// the same date and shows no dialog.
		controller.pause().stop().destroy();
		assertNull(messageShown());
	}

	@Test
	public void emptyTextShowsNothing() throws Exception
	{
		// A blank text counts as no message: no dialog and no stored date.
		serve("2026-12-18", " ");
		assertNull(messageShown());
		assertNull(storedDate());
	}

	@Test
	public void noMessageShowsNothing() throws Exception
	{
		// The configuration has no message element.
		serve(null, null);
		assertNull(messageShown());
		assertNull(storedDate());
	}

	@Test
	public void theMenuDoesNotWaitForASlowServer() throws Exception
	{
		// A bare socket on the loopback address, port 80, backlog 1, that answers only when the
		// test chooses to.
		try (ServerSocket slowServer = new ServerSocket(80, 1, InetAddress.getLoopbackAddress()))
		{
			ShadowAlertDialog.reset();
			startBoard();
			// advance returns before any answer is sent, which holds only if the fetch is not on
			// the UI thread.
			advance(4500);
			// the UI thread is free before the server answers
			try (Socket connection = slowServer.accept())
			{
				BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
				// Reads the request headers up to the blank line that ends them.
				while (!request.readLine().isEmpty()) { }
				// HTTP/1.0 with no Content-Length, so the body ends when the socket closes at the
				// end of this block.
				connection.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.UTF_8));
				connection.getOutputStream().write(configuration("2026-12-19", "Snow tonight"));
			}
			assertTrue(messageFetched().isShowing());
		}
	}

	@Test
	public void noServerShowsNothing() throws Exception
	{
		// Nothing listens on port 80: the failed fetch crashes no thread, shows no dialog, stores
		// nothing and leaves Board running.
		assertNull(messageShown());
		assertNull(storedDate());
		assertFalse(board.isFinishing());
	}
}
