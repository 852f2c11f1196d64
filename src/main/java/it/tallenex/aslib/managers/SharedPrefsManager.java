/*
 * Wraps Android SharedPreferences behind a shared instance, which needs a Context from setContext
 * before anything works. Without a context, the typed getters return null and the writers do
 * nothing. The preferences object is resolved lazily and cached: it is the named private file when
 * setPreferenceFile gave a non-empty name, and the default preferences otherwise. Calling
 * invalidate drops the cache so that a new name or context takes effect. The deprecated methods
 * always use the default preferences and ignore any named file, and every write uses a synchronous
 * commit.
 */
package it.tallenex.aslib.managers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import it.tallenex.aslib.helpers.ApplicationHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPrefsManager
{
    /**
     * Null or empty selects the default preferences. It is read only when the cache is empty, so
     * changing it after first use needs invalidate.
     */
    private String _preferenceFile;
    private Context _context;
    /**
     * Null until first resolved, and again after invalidate.
     */
    private SharedPreferences _sharedPref = null;

    private static SharedPrefsManager _instance = null;

    public static SharedPrefsManager getInstance()
    {
        if (_instance == null)
            _instance = new SharedPrefsManager();

        return _instance;
    }

    /**
     * The next access resolves the preferences again from the current context and file name.
     */
    public void invalidate()
    {
        _sharedPref = null;
    }

    public void setPreferenceFile(String preferenceFile)
    {
        _preferenceFile = preferenceFile;
    }

    public void setContext(Context context)
    {
        _context = context;
    }

    public Context getContext()
    {
        return _context;
    }

    /**
     * setContext does not clear this cache, so a new context only applies once invalidate has run.
     */
    private SharedPreferences getSharedPreference()
    {
        if (_context == null)
            return null;

        if (_sharedPref == null)
        {
            if (!TextUtils.isEmpty(_preferenceFile))
                _sharedPref = _context.getSharedPreferences(_preferenceFile, Context.MODE_PRIVATE);
            else
                _sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        }

        return _sharedPref;
    }

    // getters & setters ----------------------------------------------------------------------------------------------------------------------

    public String getStringPreference(String key)
    {
        return getStringPreference(key, "");
    }

    /**
     * There are three outcomes: null with no context, def when the key is absent, and the stored
     * value otherwise. A stored value of another type makes getString throw ClassCastException.
     */
    public String getStringPreference(String key, String def)
    {
        SharedPreferences sharedPreferences = getSharedPreference();

        if (sharedPreferences == null)
            return null;

        if (!sharedPreferences.contains(key))
            return def;

        return sharedPreferences.getString(key, def);
    }

    public Long getLongPreference(String key)
    {
        // Long.MIN_VALUE stands for an absent key.
        return getLongPreference(key, Long.MIN_VALUE);
    }

    public Long getLongPreference(String key, Long def)
    {
        SharedPreferences sharedPreferences = getSharedPreference();

        if (sharedPreferences == null)
            return null;

        if (!sharedPreferences.contains(key))
            return def;

        return sharedPreferences.getLong(key, def);
    }

    public Integer getIntPreference(String key)
    {
        // Integer.MIN_VALUE stands for an absent key.
        return getIntPreference(key, Integer.MIN_VALUE);
    }

    public Integer getIntPreference(String key, Integer def)
    {
        SharedPreferences sharedPreferences = getSharedPreference();

        if (sharedPreferences == null)
            return null;

        if (!sharedPreferences.contains(key))
            return def;

        return sharedPreferences.getInt(key, def);
    }

    public Boolean getBooleanPreference(String key)
    {
        // An absent key and a stored false both come back as false.
        return getBooleanPreference(key, false);
    }

    public Boolean getBooleanPreference(String key, Boolean def)
    {
        SharedPreferences sharedPreferences = getSharedPreference();

        if (sharedPreferences == null)
            return null;

        if (!sharedPreferences.contains(key))
            return def;

        return sharedPreferences.getBoolean(key, def);
    }

    public Float getFloatPreference(String key)
    {
        // Float.MIN_VALUE, the smallest positive float (about 1.4e-45), is returned for an absent
        // key.
        return getFloatPreference(key, Float.MIN_VALUE);
    }

    public Float getFloatPreference(String key, Float def)
    {
        SharedPreferences sharedPreferences = getSharedPreference();

        if (sharedPreferences == null)
            return null;

        if (!sharedPreferences.contains(key))
            return def;

        return sharedPreferences.getFloat(key, def);
    }

    public Set<String> getStringSetPreference(String key)
    {
        // An absent key yields null.
        return getStringSetPreference(key, null);
    }

    /**
     * getStringSet exists from API level 11, hence the annotation.
     */
    @TargetApi(11)
    public Set<String> getStringSetPreference(String key, Set<String> def)
    {
        SharedPreferences sharedPreferences = getSharedPreference();

        if (sharedPreferences == null)
            return null;

        if (!sharedPreferences.contains(key))
            return def;

        return sharedPreferences.getStringSet(key, def);
    }

    /**
     * Only Long, String, Integer, Boolean and Float are stored. Any other object, including null
     * or a Set, commits an empty edit and leaves the key as it was.
     */
    public void setPreference(String key, Object obj)
    {
        SharedPreferences sharedPreferences = getSharedPreference();

        if (sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (obj instanceof Long)
            editor.putLong(key, (Long) obj);
        else if (obj instanceof String)
            editor.putString(key, (String) obj);
        else if (obj instanceof Integer)
            editor.putInt(key, (Integer) obj);
        else if (obj instanceof Boolean)
            editor.putBoolean(key, (Boolean) obj);
        else if (obj instanceof Float)
            editor.putFloat(key, (Float) obj);

        // commit writes to disk before returning.
        editor.commit();
    }

    /**
     * Removes the key from the file in use; a missing key still commits an empty edit.
     */
    public void removePreference(String key)
    {
        SharedPreferences sharedPreferences = getSharedPreference();

        if (sharedPreferences == null)
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    @Deprecated
    public void setSharedPreferencesValue(String value_name, Object value)
    {
        if (_context == null)
            return;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        boolean commit = true;

        if (value instanceof Integer)
            editor.putInt(value_name, (Integer) value);
        else if (value instanceof String)
            editor.putString(value_name, (String) value);
        else if (value instanceof Long)
            editor.putLong(value_name, (Long) value);
        else if (value instanceof Boolean)
            editor.putBoolean(value_name, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(value_name, (Float) value);
        else
            commit = false;

        if (commit)
            editor.commit();
    }

    @Deprecated
    public Object getSharedPreferencesValue(String value_name)
    {
        if (_context == null)
            return null;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

        // Typed getters throw ClassCastException on a type mismatch, so the first type that fits
        // wins. For example, a stored "abc" fails getInt and is returned by getString. An absent
        // key returns 0 from the first getInt.
        try
        {
            return sharedPreferences.getInt(value_name, 0);
        }
        catch (Exception e)
        {
            try
            {
                return sharedPreferences.getString(value_name, null);
            }
            catch (Exception e1)
            {
                try
                {
                    return sharedPreferences.getLong(value_name, new Long(-1));
                }
                catch (Exception e2)
                {
                    try
                    {
                        return sharedPreferences.getBoolean(value_name, new Boolean(false));
                    }
                    catch (Exception e3)
                    {
                        try
                        {
                            return sharedPreferences.getFloat(value_name, new Float(-1));
                        }
                        catch (Exception e4)
                        {
                            return null;
                        }
                    }
                }
            }
        }
    }

    @Deprecated
    public Object getSharedPreferencesValue(String value_name, ApplicationHelper.ValueType valueType)
    {
        if (_context == null)
            return null;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

        if (valueType == ApplicationHelper.ValueType.Integer)
            return sharedPreferences.getInt(value_name, 0);
        else if (valueType == ApplicationHelper.ValueType.String)
            return sharedPreferences.getString(value_name, null);
        else if (valueType == ApplicationHelper.ValueType.Long)
            return sharedPreferences.getLong(value_name, new Long(-1));
        else if (valueType == ApplicationHelper.ValueType.Boolean)
            return sharedPreferences.getBoolean(value_name, new Boolean(false));
        else if (valueType == ApplicationHelper.ValueType.Float)
            return sharedPreferences.getFloat(value_name, new Float(-1));
        else
            return null;
    }

    /**
     * Logs each entry as key:value under the "LOG" tag; without a context nothing is logged.
     */
    public void logAllSharedPreferences()
    {
        Map<String, ?> all = getAllSharedPreferences();

        if (all == null)
            return;

        for (Map.Entry<String, ?> entry : all.entrySet())
            Log.d("LOG", entry.getKey() + ":" + entry.getValue().toString());
    }

    /**
     * Reads the file in use: the one setPreferenceFile names, or the default file.
     */
    public Map<String, ?> getAllSharedPreferences()
    {
        if (_context == null)
            return null;

        SharedPreferences sharedPreferences = getSharedPreference();

        return sharedPreferences.getAll();
    }

    @Deprecated
    public boolean sharedPreferencesContains(String key)
    {
        if (_context == null)
            return false;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

        return sharedPreferences.contains(key);
    }

    @Deprecated
    public void removeSharedPreferences(String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

        if (sharedPreferences.contains(key))
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Empties every key in the file currently in use.
     */
    public void clearAllSharedPreferences()
    {
        SharedPreferences sharedPreferences = getSharedPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    @Deprecated
    public void clearSharedPreferencesExcept(List<String> excludedKeys)
    {
        boolean skip;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet())
        {
            String key = entry.getKey();
            skip = false;

            if (excludedKeys != null)
            {
                for (String s : excludedKeys)
                {
                    if (s.equals(key))
                        skip = true;
                }
            }

            if (!skip)
                removeSharedPreferences(key);
        }
    }
}
