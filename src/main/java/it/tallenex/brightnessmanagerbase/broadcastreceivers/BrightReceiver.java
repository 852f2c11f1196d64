package it.tallenex.brightnessmanagerbase.broadcastreceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.tallenex.aslib.managers.SharedPrefsManager;
import it.tallenex.brightnessmanagerbase.helpers.ApplicationHelper;
import it.tallenex.brightnessmanagerbase.managers.BrightnessManager;
import it.tallenex.brightnessmanagerbase.setup.ApplicationSetup;

import java.util.Calendar;

public class BrightReceiver extends BroadcastReceiver {
	
	/**
	 * This flag is per process. Once it is set, StartService returns early, and no shown code
	 * clears it.
	 */
	private static boolean _running=false;

	public static void StartService(int delay, Context context) {
		if (ApplicationHelper.CURRENTCONTEXT==null) ApplicationHelper.CURRENTCONTEXT=context;
		// The context is passed to the prefs manager before the _running check, so preferences
		// work even when the start is skipped.
		SharedPrefsManager.getInstance().setContext(context);
		if (_running) return;
		// I stop the service just in case, just to be sure
		StopBackGround(context);
		_running=true;
		// we set the polling time for notifications
		int frequency = ApplicationSetup.NOTIFY_POLLING_SECONDS*1000;
		// we save the current time
		Calendar rightNow = Calendar.getInstance();
		// The first alarm fires delay seconds from now, for example 15 s when called from
		// BootReceiver.
		rightNow.add(Calendar.SECOND, delay);
		// We get the AlarmManager system service
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// we will register to this intent that will be broadcasted
		Intent intent = new Intent("it.tallenex.brightnessmanager.BRIGHTUPDATE");
		// Same action and request code 0 as StopBackGround, so both build a matching PendingIntent
		// and cancel() finds this alarm.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);			
		// we set the alarm
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,  rightNow.getTimeInMillis(),
				frequency, pintent);
		// force first update, unless the user has paused the service
		if (!ApplicationHelper.isServiceStarted()) return;
		if (ApplicationHelper.canShowNotification()) BrightnessManager.applyBrightnessAndNotify(context);
		else BrightnessManager.applyBrightness(context);

	}	
	// this is raised when an update is requested.
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPrefsManager.getInstance().setContext(context);
		
		String action = intent.getAction();
		if (ApplicationHelper.CURRENTCONTEXT==null) ApplicationHelper.CURRENTCONTEXT=context;
		// Alarm ticks are ignored unless the service-started flag is true. That flag defaults to
		// true when unset.
		if (("it.tallenex.brightnessmanager.BRIGHTUPDATE".equals(action)) && (ApplicationHelper.isServiceStarted())){
			// we raise the update: apply brightness and notify
			BrightnessManager.applyBrightnessAndNotify(context);				

		}		
	}	
	
	
		
	
    // this is to stop the background
	public static void StopBackGround(Context context){
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("it.tallenex.brightnessmanager.BRIGHTUPDATE");
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);			
		alarmManager.cancel(pintent);
	}
}
