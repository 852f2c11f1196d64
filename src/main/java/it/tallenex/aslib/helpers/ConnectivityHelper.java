/*
 * Network checks and offline toasts. The methods without a context argument use
 * ApplicationHelper.CURRENTCONTEXT, so it must be set first; isServerReachable instead takes a
 * context and goes beyond link state by making an HTTP request.
 */
package it.tallenex.aslib.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConnectivityHelper {
	public static boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) ApplicationHelper.CURRENTCONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// A network still connecting counts as online here, unlike in isServerReachable.
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}

	public static boolean isOnlineWithToast()
	{
		ConnectivityManager cm = (ConnectivityManager) ApplicationHelper.CURRENTCONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// Same check as isOnline, plus a long toast when offline.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) return true;

		Toast.makeText(ApplicationHelper.CURRENTCONTEXT, "Connessione internet assente", Toast.LENGTH_LONG).show();

		return false;
	}

	public static void showOfflineToast()
	{
		Toast.makeText(ApplicationHelper.CURRENTCONTEXT, "Connessione internet assente", Toast.LENGTH_SHORT).show();
	}

	public static void showCachedOfflineToast()
	{
		Toast.makeText(ApplicationHelper.CURRENTCONTEXT, "Ricerca in modalit\u00e0 offline", Toast.LENGTH_SHORT).show();
	}

	public static boolean isServerReachable(Context context, String urlString)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null && ni.isConnected()) 
		{
			int code = 200;

			try
			{
				URL url = new URL(urlString);
				HttpURLConnection huc = (HttpURLConnection) url.openConnection();

				// Connecting gives up after 3000 ms, raising an IOException that makes the method
				// return false.
				huc.setConnectTimeout(3000);
				huc.connect();
				code = huc.getResponseCode();
				huc.disconnect();
			} 
			catch (MalformedURLException e) 
			{
				return false;
			} 
			catch (IOException e) 
			{
				return false;
			}

			// Only an exact 200 counts; a redirect (301) or 204 returns false.
			return (code == 200);
		}

		return false;
	}
}
