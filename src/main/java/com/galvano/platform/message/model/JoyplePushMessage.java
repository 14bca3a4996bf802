/*
 * Wraps the data Bundle of a push message and reads the title, text, image URL and display flags
 * from it. The notification icon names come from shared preferences and are read once, at
 * construction. The bundle accessors dereference the bundle without a null check, so isAvailable
 * has to be checked before them.
 */
package com.galvano.platform.message.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

public class JoyplePushMessage
{
	public static final String DISPLAY_TYPE_TAG = "display_type";
	public static final String DISABLE_JOYPLE_PUSH_TAG = "disableJoyplePush";
	public static final String TITLE_TAG = "title";
	public static final String MESSAGE_TAG = "body";
	public static final String MESSAGE_GCM_TAG = "msg";
	public static final String CAPTION_TAG = "img";
	
	private Context _context;
	private Bundle _bundle;
	private String _smallIcon = "";
	private String _largeIcon = "";
	
	public JoyplePushMessage(Context context, Bundle bundle)
	{
		_context = context;
		_bundle = bundle;

		// a null bundle is reported later through isAvailable()
		if (_bundle != null)
		{
			_bundle.getString(MESSAGE_GCM_TAG, "");
			JoypleLogger.d("[" + JoyplePushMessage.class.getSimpleName() + "] " + _bundle.toString());
		}
		
		_smallIcon = JoypleSharedPreferenceManager.getNotificationSmallIconName(_context);
		_largeIcon = JoypleSharedPreferenceManager.getNotificationLargeIconName(_context);
	}

	public int getNotificationId()
	{
		// Keeps only the low 32 bits of the millisecond clock, so the value can be negative, and
		// two calls in the same millisecond return the same id.
		return (int)System.currentTimeMillis();
	}

	/**
	 * display_type may arrive as a String or an Integer; "2" or 2 hides the message in the
	 * foreground, and a missing key or any other type shows it.
	 */
	public boolean isShowForground()
	{
		Object showForground = _bundle.get(DISPLAY_TYPE_TAG);
		if (showForground instanceof String)
		{
			return !showForground.equals("2");
		}
		else if (showForground instanceof Integer)
		{
			return !showForground.equals(2);
		}
		else
		{
			return true;
		}
	}
	
	public boolean disableJoyplePush()
	{
		// Only the exact String "true" disables the push; a Boolean true or "TRUE" gives false.
		Object disableJoyplePush = _bundle.get(DISABLE_JOYPLE_PUSH_TAG);
		if (disableJoyplePush instanceof String)
		{
			return disableJoyplePush.equals("true");
		}
		
		return false;
	}
	
	public String getTitle()
	{
		return _bundle.getString(TITLE_TAG, "");
	}
	
	public String getContent()
	{
		// Prefers the body key and falls back to the msg key when body is missing or empty.
		String content = _bundle.getString(MESSAGE_TAG, "");
		return TextUtils.isEmpty(content) ? _bundle.getString(MESSAGE_GCM_TAG, "") : content;
	}
	
	public String getCaptionUrl()
	{
		return _bundle.getString(CAPTION_TAG, "");
	}
	
	public PendingIntent getAppPendingIntent()
	{
		Intent launchIntent = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent.
		// FLAG_IMMUTABLE satisfies the mutability flag that Android 12 and later require.
		return PendingIntent.getActivity(_context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public int getSmallIconResId()
	{
		int resId;
		if (TextUtils.isEmpty(_smallIcon))
		{
			resId = _context.getApplicationInfo().icon;
		}
		else
		{
			// getIdentifier returns 0 for an unknown drawable name, which the check below turns
			// into the application icon.
			resId = _context.getResources().getIdentifier(_smallIcon, "drawable", _context.getPackageName());
			if (resId <= 0)
			{
				resId = _context.getApplicationInfo().icon;	
			}
		}
		return resId;
	}
	
	public int getLargeIconResId()
	{
		int resId;
		if (TextUtils.isEmpty(_largeIcon))
		{
			resId = _context.getApplicationInfo().icon;
		}
		else
		{
			resId = _context.getResources().getIdentifier(_largeIcon, "drawable", _context.getPackageName());
			if (resId <= 0)
			{
				resId = _context.getApplicationInfo().icon;	
			}
		}
		return resId;
	}
	
	public boolean isAvailable()
	{
		return _bundle != null;
	}
}
