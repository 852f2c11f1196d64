/*
 * Callback contract through which menu choices reach a handler: notification visibility, time
 * format and brightness inversion.
 */
package it.tallenex.brightnessmanagerbase.listeners;

import it.tallenex.aslib.utils.MyDateUtils;

public interface MenuListener {
	public  void changeNotificationOption(boolean status);
	public  void changeDateFormat(MyDateUtils.TimeFormat format);
	public  void changeInvertedBrigthtness(boolean status);
}
