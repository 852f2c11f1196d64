/*
 * Posts the app's single ongoing brightness notification, or clears all notifications when
 * ApplicationHelper says they may not be shown. The NotificationManager is fetched once and
 * cached. ApplicationHelper.CURRENTCONTEXT is filled from the first caller's context, then used to
 * build both the content intent and the notification.
 */
package it.tallenex.brightnessmanagerbase.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import it.tallenex.brightnessmanagerbase.MainActivity;
import it.tallenex.brightnessmanagerbase.R;
import it.tallenex.brightnessmanagerbase.helpers.ApplicationHelper;

public class NotifyManager {
	private static NotificationManager _notificationManager;
	
	public static NotificationManager getNotificationManager(Context context){
		if(_notificationManager==null){
			_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return _notificationManager;
	}
	
	public static void ShowNotification(Context context,String text,String subtext){
		if (ApplicationHelper.CURRENTCONTEXT==null)
			ApplicationHelper.CURRENTCONTEXT=context;
		NotificationManager nm=getNotificationManager(context);
		if(!ApplicationHelper.canShowNotification()){
			nm.cancelAll();
			return;
		}
		
		// Tapping the notification opens MainActivity.
		Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(ApplicationHelper.CURRENTCONTEXT, 0, notificationIntent,0);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ApplicationHelper.CURRENTCONTEXT)
		.setContentTitle(text)
		.setContentText(subtext)
		.setOngoing(true)
		.setContentIntent(contentIntent)
		.setSmallIcon(R.drawable.brightness);
		Notification notify= mBuilder.build();
		// Set after build(), so it replaces the small icon given to the builder.
		notify.icon=R.drawable.notify;
		notify.flags|=Notification.FLAG_NO_CLEAR;
		// Fixed id 0, so each call replaces the previous notification instead of adding another
		// one.
		nm.notify(0, notify);	
	}
	
}
