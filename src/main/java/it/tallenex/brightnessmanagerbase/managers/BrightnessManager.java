/*
 * Computes a screen brightness from the time of day and writes it to the system brightness
 * setting. getBrightness finds today's sunrise and sunset, either from stored times or from a
 * sunrise/sunset calculator built once from the device position. It then maps the current moment
 * onto the user's minimum and maximum, ramping up over the hour after dawn and down over the hour
 * before dusk. applyBrightness and applyBrightnessAndNotify pass that value to setBrightness,
 * which writes only when the value changed; the latter also posts an ongoing notification through
 * NotifyManager. All state is static and shared by every caller.
 */
package it.tallenex.brightnessmanagerbase.managers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.managers.PositionManager;
import it.tallenex.aslib.managers.SharedPrefsManager;
import it.tallenex.brightnessmanagerbase.RefreshScreen;
import it.tallenex.brightnessmanagerbase.helpers.PreferencesHelper;
import it.tallenex.brightnessmanagerbase.setup.AppKeys;

import java.util.Calendar;
import java.util.TimeZone;

public class BrightnessManager {
	/**
	 * Preference keys for the user's bounds; a missing value or a stored -1 makes the getters fall
	 * back to the defaults below.
	 */
	public static String MAXBRIGHTNESS="MAXBRIGHTNESS";
	public static String MINBRIGHTNESS="MINBRIGHTNESS";
	
	private static Calendar _cDawn;
	private static Calendar _cDusk;
	/**
	 * Starts at -1, which no clamped value can equal, so the first setBrightness call always
	 * writes.
	 */
	private static float _lastBrightness=-1;

	
	private static float _maxDefaultBrightness=0.8f;
	private static float _minDefaultBrightness=0.4f;
	
	private static SunriseSunsetCalculator _ssCalculator;
	
	/**
	 * Length in minutes of the ramp after dawn and before dusk.
	 */
	private static Long _lFirstHourIncDecrement=60L;
	
	public static float getMaxBrightness(){
		Float fMax= (Float) SharedPrefsManager.getInstance().getSharedPreferencesValue(MAXBRIGHTNESS,ApplicationHelper.ValueType.Float);
		if(fMax==null || fMax== -1){
			return _maxDefaultBrightness;
		}
		return fMax;
	}
	public static float getMinBrightness(){
		Float fMin= (Float) SharedPrefsManager.getInstance().getSharedPreferencesValue(MINBRIGHTNESS,ApplicationHelper.ValueType.Float);
		if(fMin==null || fMin== -1){
			return _minDefaultBrightness;
		}
		return fMin;
	}
	public static void setMaxBrightness(float brightness){
		SharedPrefsManager.getInstance().setSharedPreferencesValue(MAXBRIGHTNESS, brightness);
	}
	public static void setMinBrightness(float brightness){
		SharedPrefsManager.getInstance().setSharedPreferencesValue(MINBRIGHTNESS, brightness);
	}
	
	/**
	 * Without a known position the given calendar is returned unchanged, so the input moment
	 * stands in as sunrise; otherwise the result is also kept in _cDawn.
	 */
	public static Calendar getCalendarDawn(Calendar calendar,Context context){
		if(getCalculator(context)==null)
			return calendar;
		_cDawn=getCalculator(context).getOfficialSunriseCalendarForDate(calendar);
		return _cDawn;
	}
	
	public static Calendar getCalendarDusk(Calendar calendar,Context context){
		if(getCalculator(context)==null)
			return calendar;
		_cDusk=getCalculator(context).getOfficialSunsetCalendarForDate(calendar);
		return _cDusk;
	}
	
	/**
	 * A stored SUNRISE_TIME contributes only its hour and minute, moved onto today, so a time
	 * saved on another day still marks today's sunrise; without one, sunrise is calculated for
	 * now.
	 */
	public static Calendar getCalendarDawn(Context context){
		Calendar result;
		if(SharedPrefsManager.getInstance().sharedPreferencesContains(AppKeys.SUNRISE_TIME)){
			Long lTime=(Long) SharedPrefsManager.getInstance().getSharedPreferencesValue(AppKeys.SUNRISE_TIME);
			Calendar cTemp=Calendar.getInstance();
			cTemp.setTimeInMillis(lTime);
			int hour=cTemp.get(Calendar.HOUR_OF_DAY);
			int minute=cTemp.get(Calendar.MINUTE);
			result=Calendar.getInstance();
			result.set(Calendar.HOUR_OF_DAY,hour);
			result.set(Calendar.MINUTE,minute);
			result.set(Calendar.SECOND,0);
			result.set(Calendar.MILLISECOND, 0);
		}
		else{
			result=getCalendarDawn(Calendar.getInstance(),context);
		}
		return result;
	}
	
	/**
	 * Same as the dawn variant, using SUNSET_TIME and the sunset calculation.
	 */
	public static Calendar getCalendarDusk(Context context){
		Calendar result;
		if(SharedPrefsManager.getInstance().sharedPreferencesContains(AppKeys.SUNSET_TIME)){
			Long lTime=(Long) SharedPrefsManager.getInstance().getSharedPreferencesValue(AppKeys.SUNSET_TIME);
			Calendar cTemp=Calendar.getInstance();
			cTemp.setTimeInMillis(lTime);
			int hour=cTemp.get(Calendar.HOUR_OF_DAY);
			int minute=cTemp.get(Calendar.MINUTE);
			result=Calendar.getInstance();
			result.set(Calendar.HOUR_OF_DAY,hour);
			result.set(Calendar.MINUTE,minute);
			result.set(Calendar.SECOND,0);
			result.set(Calendar.MILLISECOND, 0);
		}
		else{
			result=getCalendarDusk(Calendar.getInstance(),context);
		}
		return result;
	}
	
	/**
	 * Built from the first position obtained and the default time zone, then reused for the life
	 * of the process; returns null while no position is available.
	 */
	private static SunriseSunsetCalculator getCalculator( Context context ){
		if(_ssCalculator!=null)
			return _ssCalculator;
		
		Location location=PositionManager.getInstance().getLocation(context);
		if(location==null)
			return null;
		com.luckycatlabs.sunrisesunset.dto.Location loc = new com.luckycatlabs.sunrisesunset.dto.Location(location.getLatitude(), location.getLongitude());
		_ssCalculator=new SunriseSunsetCalculator(loc, TimeZone.getDefault());
		return _ssCalculator;
	}
	
	private static void setBrightness(Context context,float brightness){
		
			// Values under 0.1 are raised to 0.1 before the change check.
			if(brightness<0.1f)
				brightness=0.1f;
			if(brightness!=_lastBrightness){
				_lastBrightness=brightness;
				// The system setting runs from 0 to 255 and the product is truncated, so 0.5
				// becomes 127.
				Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, (int) (255 * brightness));
				// RefreshScreen shows the new value on the screen, then closes itself.
				Intent refresh=new Intent(context, RefreshScreen.class);
				refresh.putExtra("brightness_value", brightness);
				// Required because the context passed in may not be an Activity.
				refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(refresh);
			}
		}
	
	public static float getBrightness(Context context){
		// With no position there is no sunrise or sunset to compare against, so the maximum is
		// used.
		if(PositionManager.getInstance().getLocation(context)==null){
			return getMaxBrightness();
		}
		float result=getMaxBrightness();
		Calendar cNow=Calendar.getInstance();
		Calendar cDawn=getCalendarDawn(context);
		Calendar cDusk=getCalendarDusk(context);
		
		// Times are compared in whole seconds.
		Long lNow=cNow.getTimeInMillis()/1000;
		Long lDawn=cDawn.getTimeInMillis()/1000;
		Long lDusk=cDusk.getTimeInMillis()/1000;
		
		// Before dawn or after dusk, the minimum applies.
		if(!(lNow>=lDawn && lNow<=lDusk)){
		  	result=getMinBrightness();
		}else{
			if(lNow>=lDawn && lNow<=lDusk){
				// Within the first 60 minutes after dawn the value is minutes elapsed / 60, with
				// minutes truncated by long division: 30 minutes gives 0.5, which the clamp keeps;
				// 10 minutes gives 0.167, which the clamp raises to the 0.4 default minimum.
				if((Math.abs(lDawn-lNow)/60)<_lFirstHourIncDecrement){
				  	result=(float)(Math.abs(lDawn-lNow)/60)/_lFirstHourIncDecrement;
				}else{
					// Same ramp in the last hour before dusk; otherwise the result stays at the
					// maximum.
					if((Math.abs(lDusk-lNow)/60)<_lFirstHourIncDecrement){
						result=(float)(Math.abs(lDusk-lNow)/60)/_lFirstHourIncDecrement;
					}
						
				}
				result=checkBrightnessRange(result);
			}
		}
		
		// Inversion flips the already clamped value, so 0.8 becomes 0.2; the result is not clamped
		// again here, but setBrightness still raises it to at least 0.1.
		if(it.tallenex.brightnessmanagerbase.helpers.ApplicationHelper.isBrightnessInverted())
			return 1.0f-result;
		return result;
	}
	/**
	 * Floors the value at 0.01, then clamps it to the stored or default minimum and maximum,
	 * checking the minimum first.
	 */
	public static float checkBrightnessRange(float result){
		if(result <0.01f)
			return 0.01f;
		
		if(result<getMinBrightness()){
	  		return getMinBrightness();
	  	}
	  	if(result>getMaxBrightness()){
	  		return getMaxBrightness();
	  	}
	  	return result;
	}
	
	public static void applyBrightnessAndNotify(Context context){
		applyBrightnessAndNotify(true, context);
	}
	public static void applyBrightness(Context context){
		applyBrightnessAndNotify(false,context);
	}
	/**
	 * Computes the value once, so the setting and the notification text show the same number.
	 */
	private static void applyBrightnessAndNotify(boolean notify,Context context){
		float brightness=getBrightness(context);
		setBrightness(context, brightness);
		if(notify)
			notify(brightness,context);
	}
	/**
	 * Recomputes the value for the notification without touching the system setting.
	 */
	public static void notifyOnly(Context context){
		notify(getBrightness(context),context);
	}
	private static void notify(float brightness,Context context){
		String subtext=String.format("sunrise: %s sunset: %s", PreferencesHelper.getHumanTimeSunrise(context),PreferencesHelper.getHumanTimeSunset(context));
		NotifyManager.ShowNotification(context,"Brightness: "+getBrightnessPerc(brightness)+"%",subtext);
	}
	
	/**
	 * Truncates rather than rounds, so 0.555 gives 55.
	 */
	public static int getBrightnessPerc(float brightness){
		return (int)(brightness*100);
	}
	
}
