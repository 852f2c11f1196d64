/*
 * Shows a tips dialog with the given text once per new app versionCode, or on every call under the
 * Force strategy. The current versionCode is stored before the dialog is built, so a later call on
 * the same version shows nothing unless forced. Any exception is printed and the dialog is
 * skipped.
 */
package it.tallenex.aslib.helpers;

import android.app.Activity;

import it.tallenex.aslib.R;
import it.tallenex.aslib.managers.SharedPrefsManager;

public class NewsHelper
{
	public enum ShowStrategy
	{
		VersionCode,
		Force
	}
	
	public static String LAST_VERSION_NUMBER = "LAST_VERSION_NUMBER";
	
	
	
	public static void showNews(Activity activity, String news)
	{
		showNews(activity, news, ShowStrategy.VersionCode);
	}

	public static void showNews(Activity activity, String news, ShowStrategy strategy)
	{
		if(news.isEmpty())
			return;
		
		try 
		{
			int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			// Example: with 5 stored and 6 installed, 5 < 6 shows the dialog and stores 6. A later
			// call then compares 6 < 6 and skips it.
			int lastVersionCode = (Integer) SharedPrefsManager.getInstance().getSharedPreferencesValue(LAST_VERSION_NUMBER, ApplicationHelper.ValueType.Integer);
					
			if( 
				lastVersionCode < versionCode
				||
				strategy == ShowStrategy.Force
			  )
			{
				SharedPrefsManager.getInstance().setSharedPreferencesValue(LAST_VERSION_NUMBER, versionCode);
				
				DialogFactory.setCaller(activity);
				DialogFactory.setIcon(R.drawable.light);
				DialogFactory.setTitle("Tips");
				DialogFactory.setMessage(news);
				DialogFactory.setNegativeText(activity.getResources().getString(R.string.aslib_close));
				DialogFactory.makeDialog(activity);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
}
