/*
 * App-level settings extending the library setup: a debug flag, the notification polling interval
 * and license strings, with lite mode always off and unlock always on.
 */
package it.tallenex.brightnessmanagerbase.setup;

import android.content.Context;

public class ApplicationSetup extends it.tallenex.aslib.setup.ApplicationSetup{
	
	public static boolean DEBUG;
    /**
     * Evaluated when the class initializes: 30 seconds if DEBUG is true at that moment, otherwise
     * 300.
     */
    public static final int NOTIFY_POLLING_SECONDS=DEBUG?30:300;
    
    public static String[] LICENSES={
    								 "LICENSE_KEY_PLACEHOLDER_1",
    								 "LICENSE_KEY_PLACEHOLDER_2",
    								 "LICENSE_KEY_PLACEHOLDER_3"
    								 };
    
    public static boolean isLite(Context context){
    	return false;
    }
    
    private static boolean isUnlocked(Context context){
    	return true;
    }
		
}
