/*
 * Tests the preferences singleton, the FIFO cache, encryption and hashing, the application helper,
 * random values, the accelerometer filter, the time-format setting and the device licence check.
 * Before each test, the prefs singleton and the static application context are pointed at the test
 * application. Tests that change static state restore it in a finally block, or reset a static
 * field through set before using it, because singletons and static fields keep their values
 * between calls.
 */
package it.tallenex.aslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.helpers.CacheFifo;
import it.tallenex.aslib.helpers.RandomHelper;
import it.tallenex.aslib.managers.CryptManager;
import it.tallenex.aslib.managers.LicenseManager;
import it.tallenex.aslib.managers.SharedPrefsManager;
import it.tallenex.aslib.sensors.SensorManagerFilter;
import it.tallenex.aslib.utils.MyDateUtils;
import it.tallenex.aslibtest.managers.SharedPrefsTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** aslib's preferences, cache, crypto, application helper, random, sensor filter, dates and licence. */
public class PrefsAndDataTest extends AppTestBase {
    private SharedPrefsManager prefs;

    @Before
    public void context() {
        // getInstance returns one shared manager, so any file or context chosen here carries over
        // to later calls.
        prefs = SharedPrefsManager.getInstance();
        prefs.setContext(app);
        ApplicationHelper.CURRENTCONTEXT = app;
    }

    @Test
    public void typedPreferencesOnNamedAndDefaultFiles() {
        // Until another file is chosen, typed values go to the default preference file.
        prefs.setPreference("count", 3);
        prefs.setPreference("ratio", 0.5f);
        assertEquals(3, (int) prefs.getIntPreference("count"));
        assertEquals(0.5f, prefs.getFloatPreference("ratio"), 0f);
        assertEquals(7L, (long) prefs.getLongPreference("absent", 7L));

        // After switching to "named" and invalidating, typed calls use that file: count 4 lands in
        // "named", while the untyped getter still reads 3 from the default file.
        prefs.setPreferenceFile("named");
        prefs.invalidate();
        prefs.setPreference("count", 4);
        assertEquals(4, (int) prefs.getIntPreference("count"));
        assertEquals(4, app.getSharedPreferences("named", Context.MODE_PRIVATE).getInt("count", 0));
        assertEquals(3, (int) prefs.getSharedPreferencesValue("count", ApplicationHelper.ValueType.Integer));
        prefs.removePreference("count");
        // A removed integer reads back as Integer.MIN_VALUE rather than null.
        assertEquals(Integer.MIN_VALUE, (int) prefs.getIntPreference("count"));
        prefs.setPreference("count", 5);
        prefs.clearAllSharedPreferences();
        assertTrue(prefs.getAllSharedPreferences().isEmpty());

        // With no context the getters return null instead of throwing.
        prefs.setContext(null);
        assertNull(prefs.getFloatPreference("ratio"));
        assertNull(prefs.getSharedPreferencesValue("ratio"));
    }

    @Test
    public void deprecatedDefaultFileCalls() {
        // The older untyped calls write to the default file and keep each value's type: 12L, "x"
        // and true come back as stored.
        prefs.setSharedPreferencesValue("when", 12L);
        prefs.setSharedPreferencesValue("name", "x");
        prefs.setSharedPreferencesValue("on", true);
        assertEquals(12L, prefs.getSharedPreferencesValue("when"));
        assertEquals("x", prefs.getSharedPreferencesValue("name"));
        assertEquals(true, prefs.getSharedPreferencesValue("on", ApplicationHelper.ValueType.Boolean));
        // A missing Long read with a type hint gives -1L.
        assertEquals(-1L, prefs.getSharedPreferencesValue("none", ApplicationHelper.ValueType.Long));
        assertTrue(prefs.sharedPreferencesContains("name"));
        prefs.removeSharedPreferences("name");
        assertFalse(prefs.sharedPreferencesContains("name"));

        // Every key except those listed is removed, so only "on" remains.
        prefs.clearSharedPreferencesExcept(Collections.singletonList("on"));
        assertEquals(Collections.singleton("on"), prefs.getAllSharedPreferences().keySet());
        prefs.clearAllSharedPreferences();
        assertTrue(prefs.getAllSharedPreferences().isEmpty());
    }

    @Test
    public void libraryOwnPreferencesCheckPassesOnAnActivity() {
        new SharedPrefsTest().doTest(Robolectric.setupActivity(Activity.class));
    }

    @Test
    public void cacheKeepsKeysOldestFirstAndEvictsPastTheLimit() {
        // LIMIT is a static field, so it is saved and then restored in finally for the tests that
        // follow.
        int limit = CacheFifo.LIMIT;
        CacheFifo.LIMIT = 2;
        try {
            CacheFifo.putCache("a", "1");
            CacheFifo.putCache("b", "2");
            // Putting "a" again does not move it, so the key order stays a, b.
            CacheFifo.putCache("a", "3");
            assertEquals(Arrays.asList("a", "b"), CacheFifo.getKeys());
            CacheFifo.putCache("c", "4");
            CacheFifo.putCache("d", "5");
            // With LIMIT at 2, adding c and then d leaves b, c, d: only "a" was evicted, and it is
            // also gone from the preferences.
            assertEquals(Arrays.asList("b", "c", "d"), CacheFifo.getKeys());
            assertFalse(prefs.sharedPreferencesContains("a"));
            // Cached values are stored as string preferences under their own key.
            assertEquals("5", prefs.getStringPreference("d"));
        } finally {
            CacheFifo.LIMIT = limit;
        }
    }

    @Test
    public void cryptRoundTripHexAndMd5() throws Exception {
        // encrypt returns hex text that decrypt turns back into the plain text when given the same
        // seed.
        String hex = CryptManager.encrypt("seed", "secret text");
        assertEquals("secret text", CryptManager.decrypt("seed", hex));
        try {
            // A different seed either throws BadPaddingException or returns other text; both
            // outcomes pass.
            assertNotEquals("secret text", CryptManager.decrypt("other", hex));
        } catch (javax.crypto.BadPaddingException refused) {
            // another key does not give the text back
        }
        // toHex writes each byte as two uppercase hex digits, and getMD5 returns the digest in
        // uppercase hex.
        assertEquals("616263", CryptManager.toHex("abc"));
        assertEquals("abc", CryptManager.fromHex("616263"));
        assertEquals("5D41402ABC4B2A76B9719D911017C592", CryptManager.getMD5("hello"));
    }

    @Test
    public void applicationHelper() {
        assertFalse(ApplicationHelper.isNoDisturb());
        ApplicationHelper.isNoDisturb(true);
        assertTrue(ApplicationHelper.isNoDisturb());
        assertTrue(ApplicationHelper.isRunning());
        ApplicationHelper.isRunning(false);
        assertFalse(ApplicationHelper.isRunning());
        // The running flag is set back to true so that later tests start as they would normally.
        ApplicationHelper.isRunning(true);

        // The default English locale maps to ENG.
        assertEquals(ApplicationHelper.Language.ENG, ApplicationHelper.getCurrentLanguage());
        assertEquals("1.0", ApplicationHelper.getVersionName(app));

        Activity activity = Robolectric.setupActivity(Activity.class);
        ApplicationHelper.showStandardAlert(activity, "Title", "Message");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(alert).getMessage().toString());
        // The standard alert has a single positive button labelled "OK".
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        assertTrue(ApplicationHelper.isDeviceOnline(app));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(ApplicationHelper.isDeviceOnline(app));
    }

    @Test
    public void anyLanguageButEnglishIsItalian() throws Exception {
        // Under the "fr" qualifier the application is fetched again and stored as the static
        // context, and any language other than English counts as ITA.
        RuntimeEnvironment.setQualifiers("fr");
        set("it.tallenex.aslib.helpers.ApplicationHelper", "CURRENTCONTEXT", RuntimeEnvironment.getApplication());
        assertEquals(ApplicationHelper.Language.ITA, ApplicationHelper.getCurrentLanguage());
    }

    @Test
    public void randomValuesStayInBounds() {
        // 200 draws: the integer must fall in [0, 5) and the float in [2, 4).
        for (int i = 0; i < 200; i++) {
            int value = RandomHelper.generateRandomValue(5);
            float real = RandomHelper.generateRandomValue(2f, 4f);
            assertTrue(value >= 0 && value < 5);
            assertTrue(real >= 2f && real < 4f);
        }
    }

    /**
     * Nulling the singleton's field gives a fresh filter, so the running average starts at 0 as
     * the trace below assumes.
     */
    @Test
    public void sensorFilterGivesTheScaledHighPass() throws Exception {
        set("it.tallenex.aslib.sensors.SensorManagerFilter", "_sensorManagerFilter", null);
        // average 0 -> 1, 2, 4: high-pass 1, 2, 4, times ALPHA 0.25
        assertArrayEquals(new float[]{0.25f, 0.5f, 1f}, SensorManagerFilter.getInstance().getFilteredAccelerometer(2, 4, 8, 0.5f), 1e-6f);
        // average 1 -> 1.5: high-pass 0.5, times 0.25
        assertEquals(0.125f, SensorManagerFilter.getInstance().getFilteredAccelerometer(2, 4, 8, 0.5f)[0], 1e-6f);
    }

    @Test
    public void timeFormatOutlivesARestartAndMinutesGoEitherWay() throws Exception {
        // H24 is the default format; h12 is then saved, the prefs singleton is rebuilt, and the
        // saved choice is read back.
        assertEquals(MyDateUtils.TimeFormat.H24, MyDateUtils.getCurrentTimeFormat());
        MyDateUtils.setCurrentTimeFormat(MyDateUtils.TimeFormat.h12);
        set("it.tallenex.aslib.managers.SharedPrefsManager", "_instance", null);
        SharedPrefsManager.getInstance().setContext(app);
        assertEquals(MyDateUtils.TimeFormat.h12, MyDateUtils.getCurrentTimeFormat());

        // 15·60000+59999 ms is 15 min 59.999 s, which counts as 15, so part minutes are dropped;
        // swapping the arguments also gives 15.
        assertEquals(15, MyDateUtils.getDiffInMinutes(0, 15 * 60000 + 59999));
        assertEquals(15, MyDateUtils.getDiffInMinutes(15 * 60000, 0));
    }

    @Test
    public void licenceUnlocksOnlyThisDevice() {
        // The device's ANDROID_ID is set; the app unlocks only once the list passed to Update
        // contains that id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LicenseManager licence = new LicenseManager(app);
        licence.Update(Arrays.asList("device-2"));
        assertFalse(licence.isAppUnlocked());
        licence.Update(Arrays.asList("device-2", "device-1"));
        assertTrue(licence.isAppUnlocked());
    }
}
