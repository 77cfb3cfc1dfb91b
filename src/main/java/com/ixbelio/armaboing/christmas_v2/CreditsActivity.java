/*
 * Shows the credits in a small window with a blurred background: a WebView, with JavaScript off,
 * loads a page named after the theme preference, and a button closes the activity.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class CreditsActivity extends Activity
{
	private Button buttonClose;
	private WebView webview;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// The fixed size, 306 by 420 pixels, keeps the window smaller than the screen.
		getWindow().setLayout(306, 420);
		
		setContentView(R.layout.credits);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The theme falls back to the DefaultTheme string when no preference is stored.
		String ThemeName = prefs.getString("Theme", this.getResources().getString(R.string.DefaultTheme));
		
		webview = (WebView) findViewById(R.id.webviewCredits);
		webview.getSettings().setJavaScriptEnabled(false);
		// The theme name is lowercased into the page name; a theme of "Christmas" loads
		// credits_christmas.php.
		webview.loadUrl("http://www.game-site.example/credits_" + ThemeName.toLowerCase() + ".php");
		
		buttonClose = (Button) findViewById(R.id.ButtonCloseCredits);
		buttonClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
    }
}
