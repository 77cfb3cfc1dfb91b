/*
 * Shows a small settings window where the player toggles menu music, game music and sound effects
 * and cycles a speed setting, then saves these values to the default shared preferences. onCreate
 * binds the views and their click listeners. onStart loads the stored values into those views each
 * time the screen becomes visible. The checkbox and speed helpers keep each control's label and
 * background colour in step with its value. The chosen speed is kept in settedSpeed between
 * clicks, and only the OK button writes the four values back, while Cancel closes without saving.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

public class SettingsActivity extends Activity 
{
	/**
	 * These are bound in onCreate and read later by the listeners and by onStart, so onCreate must
	 * have run before either uses them.
	 */
	CheckBox checkBoxMenuMusic, checkBoxGameMusic, checkBoxSounds;	
	Button buttonCancel, buttonOk, buttonSpeed;
	/**
	 * Holds the speed text last applied by setSpeedState; OK saves this value under the Speed key.
	 */
	String settedSpeed;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);			
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Fixes the window at 220 by 150 pixels, so the settings layout has to fit inside that
		// size.
		this.getWindow().setLayout(220, 150);
		setContentView(R.layout.settings);
        
		// Init CheckBoxes:
		checkBoxMenuMusic = (CheckBox) findViewById(R.id.CheckBoxMenuMusic);
		checkBoxGameMusic = (CheckBox) findViewById(R.id.CheckBoxGameMusic);
		checkBoxSounds = (CheckBox) findViewById(R.id.CheckBoxSounds);
		buttonSpeed = (Button) findViewById(R.id.ButtonSpeed);

		checkBoxMenuMusic.setOnClickListener(
        		new OnClickListener()
        		{
        			@Override
        			public void onClick(View v)
        			{
        				// The box has already toggled itself when this runs; passing its own state
        				// back only refreshes the On/Off label and the colour.
        				setCheckBoxState(checkBoxMenuMusic, checkBoxMenuMusic.isChecked(), "Menu Music");
        			}        		
        		});

		checkBoxGameMusic.setOnClickListener(
        		new OnClickListener()
        		{
        			@Override
        			public void onClick(View v)
        			{
        				setCheckBoxState(checkBoxGameMusic, checkBoxGameMusic.isChecked(), "Game Music");
        			}        		
        		});

		checkBoxSounds.setOnClickListener(
        		new OnClickListener()
        		{
        			@Override
        			public void onClick(View v)
        			{
        				setCheckBoxState(checkBoxSounds, checkBoxSounds.isChecked(), "Sound Effects");
        			}        		
        		});

		buttonSpeed.setOnClickListener(
        		new OnClickListener()
        		{
        			@Override
        			public void onClick(View v)
        			{
        				switchSpeedState(buttonSpeed);
        			}        		
        		});
		
		// Init Buttons:
		buttonOk = (Button) findViewById(R.id.ButtonOk);
		buttonOk.setOnClickListener(
        		new OnClickListener()
        		{
        			@Override
        			public void onClick(View v)
        			{
        				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        				SharedPreferences.Editor prefEdit = prefs.edit();
        				// These keys and types must match the reads in onStart; the values saved
        				// are whatever the controls show now, not what was first loaded.
        				prefEdit.putBoolean("MusicMenu", checkBoxMenuMusic.isChecked());
        				prefEdit.putBoolean("MusicGame", checkBoxGameMusic.isChecked());        				
        				prefEdit.putBoolean("SoundEffects", checkBoxSounds.isChecked());
        				prefEdit.putString("Speed", settedSpeed);
        				prefEdit.commit();
        				
        				// Only this path sets RESULT_OK, while Cancel finishes with the default
        				// cancelled result, so a caller can tell the two apart.
        				setResult(RESULT_OK, null);
        				finish();
        			}        			
        		});
		
		buttonCancel = (Button) findViewById(R.id.ButtonCancel);
		buttonCancel.setOnClickListener(
        		new OnClickListener()
        		{
        			@Override
        			public void onClick(View v)
        			{
        				finish();
        			}        			
        		});	
	}
	
	@Override
	protected void onStart() 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Runs on every start, so changes left unsaved by Cancel are replaced by the stored
		// values; a key that was never saved defaults to on.
		setCheckBoxState(checkBoxMenuMusic, prefs.getBoolean("MusicMenu", true), "Menu Music");
		setCheckBoxState(checkBoxGameMusic, prefs.getBoolean("MusicGame", true), "Game Music");		
		setCheckBoxState(checkBoxSounds, prefs.getBoolean("SoundEffects", true), "Sound Effects");		
		// When no speed has been saved yet, the normal speed string is used.
		settedSpeed = prefs.getString("Speed", getResources().getString(R.string.SpeedNormal));
		setSpeedState(buttonSpeed, settedSpeed);
		super.onStart();
	}
	
	/**
	 * Sets the box, then reads its state back to choose the suffix and background; for example,
	 * false with "Sound Effects" gives "Sound Effects Off" on the light purple colour.
	 */
	public void setCheckBoxState(CheckBox currentCheckBox, Boolean state, String checkBoxString)
	{
		currentCheckBox.setChecked(state);
		if (currentCheckBox.isChecked())
		{
			currentCheckBox.setText(checkBoxString + " On");
			currentCheckBox.setBackgroundResource(R.color.DarkPurple);
		}
		else
		{
			currentCheckBox.setText(checkBoxString + " Off");
			currentCheckBox.setBackgroundResource(R.color.LightPurple);
		}
	}	
	
	/**
	 * Advances the speed by matching the button's current text, which setSpeedState writes as
	 * "Speed : " followed by the speed string: slow goes to normal, normal to fast, and fast back
	 * to slow. Text that matches none of the three leaves both the button and settedSpeed
	 * unchanged.
	 */
	public void switchSpeedState(Button currentButton)
	{
		String currentSpeed = currentButton.getText().toString();
		if (currentSpeed.contains(getResources().getString(R.string.SpeedSlow)))
		{
			setSpeedState(currentButton, getResources().getString(R.string.SpeedNormal));
		}
		else if (currentSpeed.contains(getResources().getString(R.string.SpeedNormal)))
		{
			setSpeedState(currentButton, getResources().getString(R.string.SpeedFast));
		}
		else if (currentSpeed.contains(getResources().getString(R.string.SpeedFast)))
		{
			setSpeedState(currentButton, getResources().getString(R.string.SpeedSlow));
		}
	}
	
	/**
	 * Stores the value first, then matches it by substring to set the label and colour; a value
	 * matching no known speed is still stored, but the button is left as it was.
	 */
	void setSpeedState(Button currentButton, String currentSpeed)
	{		
		settedSpeed = currentSpeed;

		if (currentSpeed.contains(getResources().getString(R.string.SpeedSlow)))
		{
			currentButton.setText("Speed : " + getResources().getString(R.string.SpeedSlow));
			currentButton.setBackgroundResource(R.color.ColorSpeedSlow);
		}
		else if (currentSpeed.contains(getResources().getString(R.string.SpeedNormal)))
		{
			currentButton.setText("Speed : " + getResources().getString(R.string.SpeedNormal));
			currentButton.setBackgroundResource(R.color.ColorSpeedNormal);
		}
		else if (currentSpeed.contains(getResources().getString(R.string.SpeedFast)))
		{
			currentButton.setText("Speed : " + getResources().getString(R.string.SpeedFast));
			currentButton.setBackgroundResource(R.color.ColorSpeedFast);
		}
	}
}
