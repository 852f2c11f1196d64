package it.tallenex.brightnessmanagerbase.helpers;

import it.tallenex.aslib.managers.SharedPrefsManager;
import it.tallenex.brightnessmanagerbase.setup.AppKeys;

/**
 * Preference-backed switches. Each getter stores its default on the first read, so later reads
 * always find a stored Boolean.
 */
public class ApplicationHelper extends it.tallenex.aslib.helpers.ApplicationHelper{
	

	
	
	
		
	public static final String SHOW_NOTIFICATION ="SHOWNOTIFICATION";
	
	
	// is the notification to be shown?
	public static Boolean canShowNotification(){
		// if the preferences are not set yet we save it new
		if (!SharedPrefsManager.getInstance().sharedPreferencesContains(SHOW_NOTIFICATION)){
			// Notifications default to on.
			SharedPrefsManager.getInstance().setSharedPreferencesValue(SHOW_NOTIFICATION, true);
		}		
		return (Boolean)SharedPrefsManager.getInstance().getSharedPreferencesValue(SHOW_NOTIFICATION, ValueType.Boolean);			
	}	
	
	public static final String SERVICE_STARTED ="SERVICE_STARTED";
	
	
	public static Boolean isServiceStarted(){
		// if the preferences are not set yet we save it new
		if (!SharedPrefsManager.getInstance().sharedPreferencesContains(SERVICE_STARTED)){
			// An install with nothing stored counts as started.
			SharedPrefsManager.getInstance().setSharedPreferencesValue(SERVICE_STARTED, true);
		}		
		return (Boolean)SharedPrefsManager.getInstance().getSharedPreferencesValue(SERVICE_STARTED, ValueType.Boolean);			
	}
	
	/**
	 * This overload with a boolean argument writes the flag, and the no-argument one reads it.
	 */
	public static void isServiceStarted(boolean value){
		SharedPrefsManager.getInstance().setSharedPreferencesValue(SERVICE_STARTED, value);					
	}	
	

		
	// is the brightness to be inverted?
	public static Boolean isBrightnessInverted(){
		// if the preferences are not set yet we save it new
		if (!SharedPrefsManager.getInstance().sharedPreferencesContains(AppKeys.INVERT_BRIGHTNESS)){
			// Inverted brightness defaults to off.
			SharedPrefsManager.getInstance().setSharedPreferencesValue(AppKeys.INVERT_BRIGHTNESS, false);
		}		
		return (Boolean)SharedPrefsManager.getInstance().getSharedPreferencesValue(AppKeys.INVERT_BRIGHTNESS, ValueType.Boolean);			
	}	
	
	public static void isBrightnessInverted(boolean value){
		
		SharedPrefsManager.getInstance().setSharedPreferencesValue(AppKeys.INVERT_BRIGHTNESS, value);			
	
	}
		
	
}
