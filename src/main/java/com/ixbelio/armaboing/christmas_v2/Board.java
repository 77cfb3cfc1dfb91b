/*
 * Runs the main menu: it lays out four animated buttons, plays menu music and click sounds through
 * SoundEngine according to saved preferences, and swaps the content view to a BoardView when a
 * game starts. Back during a game rebuilds the menu layout, and every resume after the first pause
 * rebuilds it too. A few seconds after onStart, a worker thread fetches an XML message from a
 * remote server. If the message's date differs from the stored one, the UI thread shows it once in
 * a dialog and then stores that date.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Board extends Activity {
	/**
	 * These preference values are filled by getSettings and unboxed by the touch listeners and
	 * startGame. They are read only after onStart has loaded them.
	 */
	private String Speed;
	private Boolean SoundEffects;
	private Boolean MusicMenu;
	private Boolean MusicGame;
	public String ThemeName;
	private BoardView mBoardView;
	public SoundEngine gameSoundEngine;
	private ImageView ivOnePlayer;
	private ImageView ivTwoPlayers;
	private ImageView ivSettings;
	private ImageView ivCredits;
	/**
	 * Sound id returned by addSoundFromRessource in onStart; it is passed back to playSound on
	 * every button press.
	 */
	private int soundClick;
	private Animation aOnePlayer;
	private Animation aTwoPlayers;
	private Animation aSettings;
	private Animation aCredits;
	SharedPreferences preferenceContent;
	/**
	 * Set only once a response stream was received, whether or not parsing succeeded. If the
	 * request returned null, it stays false, so the next onStart tries again.
	 */
	private boolean configurationAlreadyLoaded = false;
	/**
	 * Separates the first onResume, where onCreate has already built the menu, from later resumes
	 * that must rebuild it.
	 */
	private boolean haveBeenPausedBefore = false;
	public AdView mAd;

	private View.OnTouchListener ivOnePlayerTouchListener;
	private View.OnTouchListener ivTwoPlayersTouchListener;
	private View.OnTouchListener ivSettingsTouchListener;
	private View.OnTouchListener ivCreditsTouchListener;

	/**
	 * getSettings must run first, because registering the click sound and starting the music both
	 * read the flags it loads.
	 */
	@Override
	protected void onStart() {
		getSettings();
		soundClick = gameSoundEngine.addSoundFromRessource(this,
				R.raw.menu_button_click, "menuButtonClick", 1);
		startMusicMenu();
		// The delay is 4.5 seconds. The posted Runnable only starts a worker thread, so the
		// blocking network call never runs on the UI thread.
		ivCredits.postDelayed(new Runnable() {
			@Override
			public void run() {
				// the download runs beside the UI thread; getWebMessage posts the dialog back to it
				new Thread("getWebMessage") {
					@Override
					public void run() {
						getWebMessage();
					}
				}.start();
			}
		}, 4500);
		super.onStart();
	}

	/**
	 * The settings screen is the only activity started for a result here, so requestCode and
	 * resultCode are not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		getSettings(); // in case new SOUND settings were saved
		if (this.MusicMenu) {
			startMusicMenu();
		} else {
			gameSoundEngine.stopMusicAndReset();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The window title and fullscreen flags are set before setContentView. createMenuButtons must
	 * precede the listener and animation setup, because both dereference the button views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gameSoundEngine = new SoundEngine(this);
		setContentView(R.layout.main);
		createMenuButtons();
		addButtonsListeners();
		addButtonsAnimations();
		showAnimMenu();
	}

	/**
	 * Runs on the worker thread. It fetches the XML for the device language, compares the
	 * message's date attribute with the stored message_date, and shows the dialog only when the
	 * dates differ and the text is non-empty. For example, with stored "" and a message dated "A",
	 * the dialog shows and "A" is stored; the next fetch with date "A" shows nothing.
	 */
	public void getWebMessage() {
		if (!configurationAlreadyLoaded) {
			preferenceContent = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			InputStream xmlContent = callSynchronousUrl("http://www.game-config.example/configuration.php?lg=" + Locale.getDefault().getLanguage());
			if (xmlContent != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// refuse DOCTYPE declarations so no external entities get resolved
				try {
					// A parser lacking this feature throws here. The error is only logged, and
					// parsing continues without the restriction.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					Log.e("getAndSetConfiguration", "ParserConfigurationException " + e.getMessage());
				}
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					try {
						Document dom = builder.parse(xmlContent);
						Element root = dom.getDocumentElement();
						SharedPreferences.Editor prefEditor = preferenceContent.edit();
						// item(0) is null when the document has no message element; the next lines
						// handle that case.
						Element messageElement = (Element) root
								.getElementsByTagName("message").item(0);
						String lastMessageDate = preferenceContent
								.getString("message_date", "");
						// without a message element there is nothing new to show
						String currentMessageDate = messageElement == null ? lastMessageDate
								: messageElement.getAttribute("date");
						// When messageElement is null, both dates are equal, so && short-circuits
						// and getAttribute is never called on null.
						if (!lastMessageDate.equals(currentMessageDate)
								&& messageElement.getAttribute("text").trim()
										.length() != 0) {
							// Literal backslash-n sequences in the attribute become real line
							// breaks, and Linkify turns web URLs in the text into clickable spans.
							SpannableString linkifiedMessage = new SpannableString(
									messageElement.getAttribute("text")
											.trim()
											.replace("\\n", "\n"));
							Linkify.addLinks(linkifiedMessage, Linkify.WEB_URLS);
							if (linkifiedMessage.length() != 0) {
								// the dialog is shown by the UI thread, and only while the menu is up
								ivCredits.post(new Runnable() {
									@Override
									public void run() {
										AlertDialog messageDialog = new AlertDialog.Builder(
												Board.this)
												.setIcon(R.drawable.icon)
												.setTitle(
														messageElement
																.getAttribute("title"))
												.setMessage(linkifiedMessage)
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
															}
														})
												.create();
										// The movement method is set after show(), because the
										// dialog's message TextView exists only then. Without it,
										// the linkified URLs would not respond to taps.
										messageDialog.show();
										((TextView) messageDialog
												.findViewById(android.R.id.message))
												.setMovementMethod(LinkMovementMethod
														.getInstance());
										// The date is committed only after the dialog has been
										// shown, so a message whose dialog never appeared is
										// offered again on a later fetch.
										prefEditor.putString("message_date",
												currentMessageDate);
										prefEditor.commit();
									}
								});
							}
						}
					} catch (SAXException e) {
						Log.e("getAndSetConfiguration", "SAXException " + e.getMessage());
					} catch (IOException e) {
						Log.e("getAndSetConfiguration", "IOException " + e.getMessage());
					}
				} catch (ParserConfigurationException e) {
					Log.e("getAndSetConfiguration", "ParserConfigurationException " + e.getMessage());
				}
				configurationAlreadyLoaded = true;
			}
		}
	}

	/**
	 * Blocks the calling thread, with a 3000 ms socket timeout. It returns the response body
	 * stream only for HTTP 200. A non-200 status, an I/O error or an invalid URI each yield null.
	 */
	protected InputStream callSynchronousUrl(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.socket.timeout", 3000);
			URI uri = new URI(url);
			HttpGet requestObject = new HttpGet();
			requestObject.setURI(uri);
			HttpResponse httpResponse = httpClient.execute(requestObject);
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				return httpResponse.getEntity().getContent();
			}
		} catch (IOException e) {
			Log.e("CallUrl", "I/O error");
		} catch (URISyntaxException e) {
			Log.e("CallUrl", "URI syntax is invalid");
		}
		return null;
	}

	/**
	 * Must run again after every setContentView(R.layout.main), because the layout then holds new
	 * view objects.
	 */
	private void createMenuButtons() {
		ivOnePlayer = (ImageView) findViewById(R.id.buttonOnePlayer);
		ivTwoPlayers = (ImageView) findViewById(R.id.buttonTwoPlayers);
		ivSettings = (ImageView) findViewById(R.id.buttonSettings);
		ivCredits = (ImageView) findViewById(R.id.buttonCredits);
	}

	/**
	 * The player buttons start a game on ACTION_UP, while settings and credits launch on
	 * ACTION_DOWN. The click sound plays on ACTION_DOWN only when SoundEffects is true. Every
	 * listener returns false, leaving the event unconsumed.
	 */
	private void addButtonsListeners() {
		ivOnePlayerTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& Board.this.SoundEffects == true) {
					Board.this.gameSoundEngine.playSound(Board.this.soundClick,
							"menuButtonClick", 1, 1);
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					startGame(1);
				}
				return false;
			}
		};
		ivOnePlayer.setOnTouchListener(ivOnePlayerTouchListener);
		ivTwoPlayersTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& Board.this.SoundEffects == true) {
					Board.this.gameSoundEngine.playSound(Board.this.soundClick,
							"menuButtonClick", 1, 1);
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					startGame(2);
				}
				return false;
			}
		};
		ivTwoPlayers.setOnTouchListener(ivTwoPlayersTouchListener);
		ivSettingsTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (Board.this.SoundEffects == true) {
						Board.this.gameSoundEngine.playSound(Board.this.soundClick,
								"menuButtonClick", 1, 1);
					}
					launchSettings();
				}
				return false;
			}
		};
		ivSettings.setOnTouchListener(ivSettingsTouchListener);
		ivCreditsTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (Board.this.SoundEffects == true) {
						Board.this.gameSoundEngine.playSound(Board.this.soundClick,
								"menuButtonClick", 1, 1);
					}
					launchCredits();
				}
				return false;
			}
		};
		ivCredits.setOnTouchListener(ivCreditsTouchListener);
	}

	/**
	 * Only attaches the loaded animations to the buttons; showAnimMenu starts them.
	 */
	private void addButtonsAnimations() {
		aOnePlayer = AnimationUtils.loadAnimation(this, R.anim.button_one_player);
		ivOnePlayer.setAnimation(aOnePlayer);
		aTwoPlayers = AnimationUtils.loadAnimation(this, R.anim.button_two_players);
		ivTwoPlayers.setAnimation(aTwoPlayers);
		aSettings = AnimationUtils.loadAnimation(this, R.anim.button_settings);
		ivSettings.setAnimation(aSettings);
		aCredits = AnimationUtils.loadAnimation(this, R.anim.button_credits);
		ivCredits.setAnimation(aCredits);
	}

	public final void launchCredits() {
		Intent creditsIntent = new Intent(this, CreditsActivity.class);
		startActivity(creditsIntent);
	}

	/**
	 * Request code 69 routes the return through onActivityResult, which re-reads the settings.
	 */
	public final void launchSettings() {
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivityForResult(settingsIntent, 69);
	}

	/**
	 * Drops the game view, inflates the menu layout again and rebinds the button fields and touch
	 * listeners to the new views.
	 */
	public void restartMenu() {
		if (mBoardView != null) {
			mBoardView.clearAnimation();
			mBoardView = null;
		}
		setContentView(R.layout.main);
		createMenuButtons();
		addButtonsListeners();
		startMusicMenu();
	}

	/**
	 * Starts the table and button animations, then requests a new ad from the AdView in the
	 * layout.
	 */
	public void showAnimMenu() {
		TableLayout ivTableMenu = (TableLayout) findViewById(R.id.buttonTable);
		Animation aTableMenu = AnimationUtils.loadAnimation(Board.this, R.anim.button_table);
		ivTableMenu.setAnimation(aTableMenu);
		ivOnePlayer.startAnimation(aOnePlayer);
		ivTwoPlayers.startAnimation(aTwoPlayers);
		ivSettings.startAnimation(aSettings);
		ivCredits.startAnimation(aCredits);
		ivTableMenu.startAnimation(aTableMenu);
		mAd = (AdView) findViewById(R.id.ad); 
		mAd.setKeywords("game");
		mAd.requestFreshAd();
	}

	/**
	 * Nulling mBoardView makes onKeyDown and onResume treat the activity as being in the menu.
	 */
	@Override
	protected void onPause() {
		haveBeenPausedBefore = true;
		if (gameSoundEngine != null) {
			gameSoundEngine.stopMusic();
		}
		if (mBoardView != null) {
			mBoardView.stop();
			mBoardView = null;
		}
		super.onPause();
	}
	

	/**
	 * A resume that follows a pause rebuilds the menu, since the paused game view was dropped in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		if (haveBeenPausedBefore == true) {
			restartMenu();
		}
		super.onResume();
	}

	/**
	 * Back during a game stops it, returns to the menu and consumes the key; Back in the menu
	 * exits the process. Other keys go to the game view when one exists, otherwise to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			finish();
			System.exit(0);
			flag = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			if (mBoardView != null) {
				mBoardView.stop();
				mBoardView = null;
				flag = false;
				restartMenu();
			} else {
				finish();
				System.exit(0);
			}
			break;
		default:
			if (mBoardView != null) {
				flag = mBoardView.doKeyDown(keyCode, event);
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		}
		return flag;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Game music is enabled only for one player; with MusicGame true and nbPlayers 2, false is
	 * passed. The menu layout is then replaced by the game view.
	 */
	private void startGame(int nbPlayers) {
		mBoardView = new BoardView(this, // Context context,
				nbPlayers, // int numberOfPlayers,
				gameSoundEngine, // SoundEngine theSoundEngine,
				MusicGame && nbPlayers < 2, // Boolean musicgame, none with two players
				SoundEffects, // Boolean soundEffects,
				Speed);
		setContentView(mBoardView);
	}

	/**
	 * Finishing here means leaving the screen ends the activity instead of keeping it in the
	 * background.
	 */
	@Override
	protected void onStop() {
		if (gameSoundEngine != null) {
			gameSoundEngine.stopMusic();
		}
		if (mBoardView != null) {
			mBoardView.stop();
			mBoardView = null;
		}
		this.finish();
		super.onStop();
	}

	/**
	 * Each sound flag defaults to true. Speed and Theme default to the SpeedNormal and
	 * DefaultTheme string resources.
	 */
	private void getSettings() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		this.MusicMenu = settings.getBoolean("MusicMenu", true);
		this.MusicGame = settings.getBoolean("MusicGame", true);
		this.SoundEffects = settings.getBoolean("SoundEffects", true);
		this.Speed = settings.getString("Speed",
				getResources().getString(R.string.SpeedNormal));
		this.ThemeName = settings.getString("Theme",
				getResources().getString(R.string.DefaultTheme));

		// plays the menu music if it is enabled in the settings
		startMusicMenu();
	}

	/**
	 * Does nothing when menu music is disabled in the settings.
	 */
	private void startMusicMenu() {
		if (this.MusicMenu)
			gameSoundEngine.playMusicFromRessource(this, R.raw.menu_music, 0.3f, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	/**
	 * Quit ends the process. Any other item returns false and is left to default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.MENU_QUIT:
			finish();
			System.exit(0);
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

}
