/*
 * Turns an incoming push message into a system notification. onReceive drops messages with no
 * data, messages hidden while the app is in the foreground, and messages flagged to disable the
 * push. It then either posts at once or first loads the caption image and posts from the loader's
 * callback. sendNotification builds the message notification and, on Android N and later, a group
 * summary, creating two channels on Android O and later. sendNotification uses the context that
 * onReceive stores in a shared field, including when it runs later from the image callback.
 */
package com.galvano.platform.message.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.galvano.platform.common.internal.image.ImageLoader;
import com.galvano.platform.common.internal.image.ImageWorker;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.message.JoypleMessageImpl;
import com.galvano.platform.message.model.JoyplePushMessage;

/**
 * Lazily created singleton. The holder class is initialised on the first GetInstance call.
 */
public class JoypleNotificationHandler {
	private static final String 			TAG = JoypleUtil.GetClassTagName(JoypleNotificationHandler.class);
	
	/**
	 * Overwritten by every onReceive call, so a delayed image callback uses the context of the
	 * latest call.
	 */
	Context _context;

    private static final class JoypleNotificationHandlerHolder
    {
        public static final JoypleNotificationHandler instance = new JoypleNotificationHandler();
    }

    public static JoypleNotificationHandler GetInstance()
    {
        return JoypleNotificationHandlerHolder.instance;
    }
	
	public void onReceive(Context context, final JoyplePushMessage joyplePushMessage) {
		_context = context;
		
		// This check has to come first: the later checks read the bundle, which is null when it
		// fails.
		if (!joyplePushMessage.isAvailable())
		{
			JoypleLogger.e(TAG + "Push Bundle is null");
			return;
		}
		// A display_type of 2 marks the message as background-only, so it is dropped only while
		// the app is in the foreground.
		if (!joyplePushMessage.isShowForground() && JoypleMessageImpl.GetInstance().IsForeground())
		{
			JoypleLogger.d(TAG + "push Message is not show Forground");
			return;
		}
		if (joyplePushMessage.disableJoyplePush())
		{
			return;
		}
		
		// A missing img key also reads as empty, so only a non-empty URL takes the asynchronous
		// image path.
		if (TextUtils.isEmpty(joyplePushMessage.getCaptionUrl()))
		{
			sendNotification(joyplePushMessage, null);
		}
		else
		{
			ImageLoader.getInstance(_context).loadBitmap(joyplePushMessage.getCaptionUrl(), new ImageWorker.ImageLoadingListener()
			{
				@Override
				public void onLoadingComplete(Bitmap loadedImage)
				{
					JoypleLogger.d(TAG + "%s", "Completed load image");
					// If the loader hands over a null bitmap, sendNotification falls back to the
					// big-text style.
					sendNotification(joyplePushMessage, loadedImage);
				}
			});
		}
	}
	
	private void sendNotification(JoyplePushMessage joyplePushMessage, Bitmap captionImage)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);
		// Two notifications are built: the message itself and a group summary sharing the
		// "GalvanoGameGroup" key.
		NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(_context);

		// BigPictureStyle is applied only with a loaded image on API 16 or later; otherwise the
		// title and full text show in BigTextStyle with a large icon.
		if (captionImage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			NotificationCompat.BigPictureStyle bpstyle = new NotificationCompat.BigPictureStyle();
			bpstyle.setBigContentTitle(joyplePushMessage.getTitle());
			bpstyle.setSummaryText(joyplePushMessage.getContent());
			bpstyle.bigPicture(captionImage);
			builder.setStyle(bpstyle);
			groupBuilder.setStyle(bpstyle);
		} else {
			// The resource id falls back to the application icon when the configured large icon
			// name is empty or not found.
			Bitmap largeIconBitmap = BitmapFactory.decodeResource(_context.getResources(),
					joyplePushMessage.getLargeIconResId());
			NotificationCompat.BigTextStyle bigstyle = new NotificationCompat.BigTextStyle();
			bigstyle.setBigContentTitle(joyplePushMessage.getTitle());
			bigstyle.bigText(joyplePushMessage.getContent());
			builder.setStyle(bigstyle);
			builder.setLargeIcon(largeIconBitmap);
			groupBuilder.setStyle(bigstyle);
			groupBuilder.setLargeIcon(largeIconBitmap);
		}

		String channelId = "GalvanoGameChannel";
		String channelName = "GalvanoGameChannel";

		String channelGroupId = "GalvanoGameGroupChannel";
		String channelGroupName = "GalvanoGameGroupChannel";

		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(joyplePushMessage.getSmallIconResId());
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setContentIntent(joyplePushMessage.getAppPendingIntent());
		builder.setTicker(joyplePushMessage.getTitle());
		builder.setContentTitle(joyplePushMessage.getTitle());
		builder.setContentText(joyplePushMessage.getContent());
		builder.setGroup("GalvanoGameGroup");

		groupBuilder.setWhen(System.currentTimeMillis());
		groupBuilder.setSmallIcon(joyplePushMessage.getSmallIconResId());
		groupBuilder.setAutoCancel(true);
		groupBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		groupBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		groupBuilder.setContentIntent(joyplePushMessage.getAppPendingIntent());
		groupBuilder.setTicker(joyplePushMessage.getTitle());
		groupBuilder.setContentTitle(joyplePushMessage.getTitle());
		groupBuilder.setContentText(joyplePushMessage.getContent());
		groupBuilder.setGroup("GalvanoGameGroup");
		groupBuilder.setGroupSummary(true);

		NotificationManager notificationManager = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message channel gets high importance and the summary channel low; creating a channel
		// whose id already exists does not change its importance, so repeating these calls on
		// later pushes keeps the first settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel;

			channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			builder.setChannelId(channel.getId());

			channel = new NotificationChannel(channelGroupId, channelGroupName, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			groupBuilder.setChannelId(channel.getId());

		} else {
			// Before Android O the same high and low split is expressed through per-notification
			// priority.
			builder.setPriority(Notification.PRIORITY_HIGH);
			groupBuilder.setPriority(Notification.PRIORITY_LOW);
		}
		// The id comes from the current time, so each push normally gets its own slot instead of
		// replacing the previous notification.
		notificationManager.notify(joyplePushMessage.getNotificationId(), builder.build());
		// Group summary notification for bundled notifications
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The summary always uses id 0, so each new summary replaces the previous one rather
			// than stacking.
			notificationManager.notify(0, groupBuilder.build());
		}
	}
}
