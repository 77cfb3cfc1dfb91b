/*
 * Stand-in for AdMob's old ad view (com.admob.android.ads), an ad service that no registry serves
 * and that is not rebuilt here. It is a plain View that shows no ad: layout/main.xml inflates it
 * and Board calls the two members below, which do nothing.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setKeywords(String keywords)
	{
	}

	public void requestFreshAd()
	{
	}
}
