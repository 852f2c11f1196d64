/*
 * Preference key names for brightness inversion and user-set sunrise and sunset times.
 */
package it.tallenex.brightnessmanagerbase.setup;

public class AppKeys {
	public static String INVERT_BRIGHTNESS="INVERT_BRIGHTNESS";
	public static String SUNRISE_TIME="SUNRISE_TIME";
	public static String SUNSET_TIME="SUNSET_TIME";
}
