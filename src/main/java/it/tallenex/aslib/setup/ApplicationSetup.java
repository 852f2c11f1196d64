/*
 * Holds app-wide constants: a debug switch, a notification polling interval in seconds, and the
 * location update distance and time thresholds.
 */
package it.tallenex.aslib.setup;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSetup {
	public static final String UNLOCKCODE="UNLOCKCODE";
	
	public static final boolean DEBUG=false;
	public static final int NOTIFY_POLLING_SECONDS=120;
	
	//LOCATION ALERTNESS
	public static final int LOCATION_UPDATE_MIN_DISTANCE=150000;//in metri
	/**
	 * 1000*60*60 = 3,600,000 milliseconds, which is one hour.
	 */
	public static final int LOCATION_UPDATE_MIN_TIME=1000*60*60;//in MILLISECONDI

	
	public static List<String> getAccountsName(Context context){
    	List<String> names=new ArrayList<String>();
        
        return names;
	}
	
}
