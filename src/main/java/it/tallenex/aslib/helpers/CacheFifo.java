/*
 * Stores string values in SharedPrefsManager under their own keys, recording insertion order as
 * one comma-joined string under KEYS so the oldest key can be evicted.
 */
package it.tallenex.aslib.helpers;

import android.text.TextUtils;

import it.tallenex.aslib.managers.SharedPrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CacheFifo {
	public static String KEYS = "KEYS";
	public static int LIMIT = 500;

	public static List<String> getKeys()
	{
		String keys = (String) SharedPrefsManager.getInstance().getSharedPreferencesValue(KEYS, ApplicationHelper.ValueType.String);

		if (TextUtils.isEmpty(keys)) 
			return new ArrayList<String>();
		
		return new ArrayList<String>(Arrays.asList(keys.split(",", -1)));
	}
	
	public static String keysListToString(List<String> list)
	{
		String listString = "";

		for (String s : list)
			listString += s + ",";
		
		return listString;
	}

	public static void putCache(String key, String value)
	{
		List<String> keys = getKeys();
		
		// An existing key keeps its place in the order and only its value is replaced.
		if (!keys.contains(key))
		{
			// Evict the oldest entry once the limit is exceeded
			if (keys.size() > LIMIT)
			{
				String removeKey = keys.get(0);
				keys.remove(0);
				
				SharedPrefsManager.getInstance().removeSharedPreferences(removeKey);
			}

			// keysListToString leaves a trailing comma, so appending the key gives e.g. "a,b," +
			// "c" = "a,b,c"; with no keys it is just "c".
			SharedPrefsManager.getInstance().setSharedPreferencesValue(KEYS, keysListToString(keys) + key);
		}

		SharedPrefsManager.getInstance().setSharedPreferencesValue(key, value);
	}
}
