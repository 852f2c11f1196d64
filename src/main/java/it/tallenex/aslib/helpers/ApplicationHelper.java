/*
 * Shared application state and small utilities: a no-disturb flag kept in SharedPrefsManager, an
 * in-memory running flag, a language lookup cached from the static CURRENTCONTEXT, a standard OK
 * alert, the app version name and an online check. CURRENTCONTEXT must be set before
 * getCurrentLanguage first runs, since that call reads it.
 */
package it.tallenex.aslib.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.tallenex.aslib.managers.SharedPrefsManager;

import java.util.Locale;

public class ApplicationHelper {
	/**
	 * Passed to SharedPrefsManager.getSharedPreferencesValue alongside a key, e.g. Boolean for
	 * NODISTURB.
	 */
	public enum ValueType { Integer, Boolean, String, Long, Float };
	public enum Language { ITA, ENG };

	public static String EN = "en";
	public static String IT = "it";
	public static String LANGUAGE = "LANGUAGE";
	public static String ISRUNNING = "ISRUNNING";
	public static String NODISTURB = "NODISTURB";

	private static Locale _locale = null;

	@Deprecated
	public static Context CURRENTCONTEXT;

	public static boolean isNoDisturb()
	{
		// A missing key means no-disturb was never set, so false is returned without reading it.
		if (SharedPrefsManager.getInstance().sharedPreferencesContains(NODISTURB))
			return (Boolean)SharedPrefsManager.getInstance().getSharedPreferencesValue(NODISTURB, ValueType.Boolean);

		return false;
	}

	public static void isNoDisturb(boolean value)
	{
		SharedPrefsManager.getInstance().setSharedPreferencesValue(NODISTURB, value);
	}

	/**
	 * Held only in memory: it starts true when the class loads and is not saved.
	 */
	private static boolean _isRunning = true;

	public static boolean isRunning()
	{
		return _isRunning;
	}

	public static void isRunning(boolean value)
	{
		_isRunning = value;
	}

	public static Language getCurrentLanguage()
	{
		// The locale is read once and cached, so a later change of device language is not picked
		// up by later calls.
		if (_locale == null)
		{
			Resources res = CURRENTCONTEXT.getResources();

			res.getDisplayMetrics();

			Configuration conf = res.getConfiguration();

			_locale = conf.locale;
		}

		if (_locale.getLanguage().equals(EN))
			return Language.ENG;

		if (_locale.getLanguage().equals(IT))
			return Language.ITA;

		// Any language other than English, such as "fr", falls back to Italian.
		return Language.ITA;
	}

	public static void showStandardAlert(Context context, String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message)
		.setTitle(title)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	public static String getVersionName(Context context)
    {
        String version = "";

        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            version = pInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return version;
    }

	public static boolean isDeviceOnline(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			// No active network, or any exception while asking, counts as offline.
			if (activeNetwork == null)
				return false;

			return activeNetwork.isConnected();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}
}
