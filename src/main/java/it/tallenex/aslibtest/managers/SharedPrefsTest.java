/*
 * Checks SharedPrefsManager's singleton through repeated read/write round trips for strings, longs
 * and booleans, and then through a named preference file. Each typed block first clears the
 * context and expects a null read, then sets the activity as context, writes under "test" and
 * reads it back. It also checks that a missing key returns the supplied default. The activity
 * context stays set from the boolean block through the custom-file section.
 */
package it.tallenex.aslibtest.managers;

import android.app.Activity;

import it.tallenex.aslib.managers.SharedPrefsManager;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

public class SharedPrefsTest {

    public SharedPrefsTest(){}

    public void doTest(Activity activity){

        // standard string preference
        SharedPrefsManager.getInstance().setContext(null);
        // With no context set, the test expects the lookup to give null rather than throw.
        Assert.assertEquals(SharedPrefsManager.getInstance().getStringPreference("test"), null);

        SharedPrefsManager.getInstance().setContext(activity);
        SharedPrefsManager.getInstance().setPreference("test", "aaa");
        Assert.assertEquals(SharedPrefsManager.getInstance().getStringPreference("test"), "aaa");
        // "key" is never written here, so the test relies on it being absent and expects the
        // default back.
        Assert.assertEquals(SharedPrefsManager.getInstance().getStringPreference("key", "default"), "default");


        // long
        SharedPrefsManager.getInstance().setContext(null);
        Assert.assertEquals("not equals", SharedPrefsManager.getInstance().getLongPreference("test"), null);

        SharedPrefsManager.getInstance().setContext(activity);
        SharedPrefsManager.getInstance().setPreference("test", new Long(9));
        // The int 9 widens to long, so this resolves to assertEquals(String, long, long) and
        // compares primitive values.
        Assert.assertEquals("not equals", SharedPrefsManager.getInstance().getLongPreference("test").longValue(), 9);
        Assert.assertEquals("not equals", SharedPrefsManager.getInstance().getLongPreference("key", new Long(-1)).longValue(), -1);


        // boolean
        SharedPrefsManager.getInstance().setContext(null);
        Assert.assertEquals(SharedPrefsManager.getInstance().getBooleanPreference("test"), null);

        SharedPrefsManager.getInstance().setContext(activity);
        SharedPrefsManager.getInstance().setPreference("test", Boolean.TRUE);
        Assert.assertEquals("not equals", SharedPrefsManager.getInstance().getBooleanPreference("test").booleanValue(), true);
        Assert.assertEquals("not equals", SharedPrefsManager.getInstance().getBooleanPreference("key", Boolean.FALSE).booleanValue(), false);

        //hashsets
        Set temp = new HashSet();
        temp.add("a");
        temp.add("b");
        temp.add("c");

        //custom file
        SharedPrefsManager.getInstance().setPreferenceFile("my_pref_file");
        // The file name is set and invalidate() is called before the write, so the round trip
        // below is checked only after switching to "my_pref_file".
        SharedPrefsManager.getInstance().invalidate();
        SharedPrefsManager.getInstance().setPreference("mypreftest", "aaa");
        Assert.assertEquals(SharedPrefsManager.getInstance().getStringPreference("mypreftest"), "aaa");
    }
}
