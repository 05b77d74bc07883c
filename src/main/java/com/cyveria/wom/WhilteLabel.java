/*
 * Only the two-argument constructor, which layout inflation uses, reads the "image" preference.
 * The other constructors leave showimage false, so views made with them show no drawable and open
 * nothing on tap.
 */
package com.cyveria.wom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveria.android.PreferenceStore;
import com.cyveria.android.SdkUtils;

/**
 * Image view that shows the cyveria_whitelabel drawable when the stored "image" flag is set.
 * When the flag is set, a tap opens SdkUtils.utmSourceUrl followed by the app package name.
 */
public class WhilteLabel extends ImageView
{
	private Context context;
	private boolean showimage;
	public WhilteLabel(Context context) 
	{
		super(context);
		this.context = context;
	} 

	public WhilteLabel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		try
		{
			PreferenceStore pref = new PreferenceStore(context);
			showimage = PreferenceStore.getBoolean("image");
			if (showimage) 
			{
				// getIdentifier returns 0 when no drawable has that name, and
				// setBackgroundResource(0) then clears the background.
				int iconID = context.getResources().getIdentifier("cyveria_whitelabel", "drawable", context.getPackageName());
				setBackgroundResource(iconID);
				// Wrap-content sizing lets the view take the drawable's own size.
				ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				setLayoutParams(lay);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public WhilteLabel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Returns true for every event, including when the flag is off, so this view consumes all
	 * touches. Only ACTION_UP starts the link.
	 */
	public boolean onTouchEvent(MotionEvent touchevent) 
	{
		try
		{
			switch (touchevent.getAction()) 
			{
			case MotionEvent.ACTION_UP:
			{ 
				if (showimage) 
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SdkUtils.utmSourceUrl+context.getPackageName()));
					context.startActivity(i);
				}
			}
			break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}
}
