/*
 * Shows a dialog for overriding the sunrise or sunset time. The two public entry points each
 * inflate their own layout, and both go through showTimePreference, which uses Day to pick the
 * preference key, view ids and title. A checkbox decides whether the time is custom. On Apply, an
 * unchecked box removes the key so the computed dawn or dusk applies again, while a checked box
 * stores the picked hour and minute as milliseconds. Either way, the listener is then asked to
 * reapply brightness. Lite builds get the purchase prompt instead of a save. The four formatters
 * render dawn or dusk times in the user's 12- or 24-hour format.
 */
package it.tallenex.brightnessmanagerbase.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import it.tallenex.aslib.helpers.AdvertiseHelper;
import it.tallenex.aslib.managers.SharedPrefsManager;
import it.tallenex.aslib.utils.MyDateUtils;
import it.tallenex.brightnessmanagerbase.R;
import it.tallenex.brightnessmanagerbase.listeners.BrightnessListener;
import it.tallenex.brightnessmanagerbase.managers.BrightnessManager;
import it.tallenex.brightnessmanagerbase.setup.AppKeys;
import it.tallenex.brightnessmanagerbase.setup.ApplicationSetup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PreferencesHelper {

	/**
	 * Selects which of the two times a dialog edits.
	 */
	public enum Day{
		Sunrise,
		Sunset	
	}
	
	private static AlertDialog _alert;
	
	/**
	 * Shared between the checkbox listener and Apply. It starts true only when a custom time is
	 * stored, and follows the checkbox after that.
	 */
	private static boolean _isCustom; 
	
	public static void showSunsetPreference(final BrightnessListener listener, Activity activity){
		View v = LayoutInflater.from(activity).inflate(R.layout.sunset_time, null);
		
		showTimePreference(listener, Day.Sunset, v,activity);
	}
	
	
	public static void showSunrisePreference(final BrightnessListener listener, Activity activity){
		View v = LayoutInflater.from(activity).inflate(R.layout.sunrise_time, null);

		showTimePreference(listener, Day.Sunrise, v,activity);
	}
	
	
	
	private static void showTimePreference(final BrightnessListener listener, final Day day, View v, final Activity activity){
		// Every id and label below is picked from the same Day, so the sunrise and sunset layouts
		// need matching picker, checkbox and text ids.
		final String key = (day==Day.Sunrise?AppKeys.SUNRISE_TIME : AppKeys.SUNSET_TIME);
		int timepicker = (day==Day.Sunrise? R.id.tpSunrise: R.id.tpSunset);
		int checkbox = (day==Day.Sunrise? R.id.cbSunrise: R.id.cbSunset);
		int textview = (day==Day.Sunrise? R.id.tvSunrise: R.id.tvSunset);
		String title= (day==Day.Sunrise? "Sunrise" : "Sunset");
		
		Long saved =null; 
		final Calendar cTime;
		// The key being present is what marks the time as custom. Its value is read as epoch
		// milliseconds.
		if (SharedPrefsManager.getInstance().sharedPreferencesContains(key)){
			saved=(Long)SharedPrefsManager.getInstance().getSharedPreferencesValue(key);
			_isCustom=true;
		} else _isCustom=false;
		
		// With no stored time, the picker starts from the dawn or dusk computed by
		// BrightnessManager.
		if (saved==null){
			saved=(day==Day.Sunrise? BrightnessManager.getCalendarDawn(activity).getTimeInMillis() :BrightnessManager.getCalendarDusk(activity).getTimeInMillis());
		}
				
		// The calendar keeps the full date of the saved or computed time. Apply changes only the
		// hour and minute, so a stored 07:30 changed to 06:45 keeps its date.
		cTime = Calendar.getInstance();
		cTime.setTimeInMillis(saved);
		
		
		final TimePicker timePicker = (TimePicker)v.findViewById(timepicker);		
		final CheckBox cbSetting = (CheckBox)v.findViewById(checkbox);
		final TextView tvHuman = (TextView)v.findViewById(textview);
		cbSetting.setChecked(_isCustom);
		// The picker can only be edited while the custom checkbox is checked.
		timePicker.setEnabled(_isCustom);
		// The label shows the time from the same single-argument dawn or dusk call used as the
		// fallback above.
		tvHuman.setText((day==Day.Sunrise? getHumanTimeSunrise(activity):getHumanTimeSunset(activity)));						
		cbSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				timePicker.setEnabled(isChecked);
				_isCustom=isChecked;
			}
		});
		
		// Uses the 24-hour picker unless the current format is h12, matching the drawer toggle.
		timePicker.setIs24HourView(!MyDateUtils.getCurrentTimeFormat().equals(MyDateUtils.TimeFormat.h12));						
		timePicker.setCurrentHour(cTime.get(Calendar.HOUR_OF_DAY));				
		timePicker.setCurrentMinute(cTime.get(Calendar.MINUTE));
		
		AlertDialog.Builder builder =new AlertDialog.Builder(activity);
		builder.setView(v).setTitle(title)
			.setNegativeButton("Close", new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int which)
		        {
		            dialog.cancel();
		        }
		    });						
		    
		    builder.setPositiveButton("Apply", new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	// Lite builds store nothing here and only show the purchase prompt.
		        	if (ApplicationSetup.isLite(activity.getBaseContext())) {
						AdvertiseHelper.showBuy(activity);
					} else {
			        	 if (!_isCustom) {
								// With the key removed, the next dialog falls back to the computed
								// time and opens with the checkbox unchecked.
								SharedPrefsManager.getInstance().removeSharedPreferences(key);
								
							} else {	
								
								 int hour, min;				 
					             hour=timePicker.getCurrentHour();
					             min=timePicker.getCurrentMinute();
					             cTime.set(Calendar.HOUR_OF_DAY, hour);
					             cTime.set(Calendar.MINUTE, min);
								SharedPrefsManager.getInstance().setSharedPreferencesValue(key, cTime.getTimeInMillis());
							}
							if(listener!=null){
								listener.applyBrightness();
							}
							dialog.cancel();
					}	
		        	
		        }
		    });
		    _alert = builder.create();
		    _alert.show();
		
		
		
	}
	
	
	
    /**
     * The "Real" variants pass a Calendar for the current moment to the two-argument
     * BrightnessManager call; the other two use the single-argument call. All four format with
     * TIME12 when the format is h12 and with TIME24 otherwise.
     */
    public static String getHumanRealTimeSunrise(Context context){
		return new SimpleDateFormat(MyDateUtils.getCurrentTimeFormat().equals(MyDateUtils.TimeFormat.h12)? MyDateUtils.TIME12:MyDateUtils.TIME24).format(new Date(BrightnessManager.getCalendarDawn(Calendar.getInstance(),context).getTimeInMillis()));
	}
	
	public static String getHumanRealTimeSunset(Context context){
		return new SimpleDateFormat(MyDateUtils.getCurrentTimeFormat().equals(MyDateUtils.TimeFormat.h12)? MyDateUtils.TIME12:MyDateUtils.TIME24).format(new Date(BrightnessManager.getCalendarDusk(Calendar.getInstance(), context).getTimeInMillis()));
	}
	
	public static String getHumanTimeSunrise(Context context){
		return new SimpleDateFormat(MyDateUtils.getCurrentTimeFormat().equals(MyDateUtils.TimeFormat.h12)? MyDateUtils.TIME12:MyDateUtils.TIME24).format(new Date(BrightnessManager.getCalendarDawn(context).getTimeInMillis()));
	}
	
	public static String getHumanTimeSunset(Context context){
		return new SimpleDateFormat(MyDateUtils.getCurrentTimeFormat().equals(MyDateUtils.TimeFormat.h12)? MyDateUtils.TIME12:MyDateUtils.TIME24).format(new Date(BrightnessManager.getCalendarDusk(context).getTimeInMillis()));
	}
}
