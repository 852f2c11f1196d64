/*
 * Base class for the app's Robolectric tests. Before each test it takes the fresh Application,
 * empties the stub geocoder, and fixes the default time zone so that local time reads about
 * 12:00:30. It also uses reflection to set the static fields of the app's singletons back to null
 * or to their starting values. JUnit runs this @Before before any @Before of a subclass, so
 * subclasses always start from the cleared state. The helpers then grant permissions, give the
 * device a position and a place name, and start MainActivity. Others read back views, settings and
 * notifications, or advance the main looper.
 */
package it.tallenex;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.provider.Settings;
import android.widget.TextView;

import it.tallenex.brightnessmanagerbase.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a new Android application, while the app's singletons and static state live
 * as long as the process; they are cleared here, as a new process would start them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // placeDevice only appends to this list, so without the reset a place left by an earlier
        // test would come first in every geocoder answer.
        HostShadows.PlaceGeocoder.reset();
        // The device's clock reads about 12:00:30, so hours set around now stay within today.
        long msOfDay = System.currentTimeMillis() % 86400000L;
        // The offset is noon plus 30 s minus the UTC time of day, cut to whole seconds. At
        // 08:00:00 UTC msOfDay is 28800000, which gives 43200000 + 30000 − 28800000 = 14430000 ms,
        // so local time reads 12:00:30. After noon UTC the offset turns negative, and it stays
        // between −11:59:30 and +12:00:30, well inside int.
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 * 3600000L + 30000 - msOfDay) / 1000 * 1000), "Noon"));
        // Class.forName and getDeclaredField throw if a class or field name here does not match,
        // which fails setup for every test.
        clear("it.tallenex.aslib.helpers.ApplicationHelper", "CURRENTCONTEXT", "_locale");
        clear("it.tallenex.aslib.managers.SharedPrefsManager", "_instance");
        clear("it.tallenex.aslib.managers.PositionManager", "_positionManager", "_location");
        clear("it.tallenex.aslib.location.PositionManager", "mPositionManager", "mLocation");
        clear("it.tallenex.aslib.managers.PermissionsManager", "_instance");
        clear("it.tallenex.aslib.tween.UITweenAnimationManager", "_uiTweenAnimationManager");
        clear("it.tallenex.aslib.managers.FusedLocationManager", "_fusedLocationManager", "_context", "_updateLocationListener", "_fusedLocationListener");
        clear("it.tallenex.aslib.location.FusedLocationManager", "mFusedLocationManager", "mContext", "mUpdateLocationListener", "mFusedLocationListener");
        clear("it.tallenex.brightnessmanagerbase.managers.NotifyManager", "_notificationManager");
        // clear suits only reference fields. The two primitive fields that follow get a boxed
        // value instead, because Field.set with null on a primitive field throws.
        clear("it.tallenex.brightnessmanagerbase.managers.BrightnessManager", "_ssCalculator");
        set("it.tallenex.brightnessmanagerbase.managers.BrightnessManager", "_lastBrightness", -1f);
        set("it.tallenex.brightnessmanagerbase.broadcastreceivers.BrightReceiver", "_running", false);
    }

    private static void clear(String className, String... fields) throws Exception {
        for (String field : fields)
            set(className, field, null);
    }

    protected static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // The receiver is null because every field set here is static.
        f.set(null, value);
    }

    /** Grants the location permissions and, when asked, the writing of system settings. */
    protected void grant(boolean writeSettings) {
        // Both location permissions are granted on the shadow application, whatever writeSettings
        // says.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        allowWriteSettings(writeSettings);
    }

    protected void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies the write-settings app op for this app's uid and package, and
        // MODE_ALLOWED grants it.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The device's position, as the GPS provider knows it, and the place the geocoder names. */
    protected Location placeDevice(double lat, double lon, String place) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The position carries the current time and becomes the GPS provider's last known
        // location, with that provider switched on.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.getDefault());
        address.setLocality(place);
        // Each call adds one address, and the geocoder answers with the first ones, so the first
        // place set in a test is the one it names.
        HostShadows.PlaceGeocoder.addresses.add(address);
        return location;
    }

    /** MainActivity started by the launcher, with everything granted, at Udine. */
    protected MainActivity startMain() {
        // Permissions and location go first, because setupActivity takes the activity through
        // create, start and resume in one call.
        grant(true);
        placeDevice(46.07, 13.23, "Udine");
        return Robolectric.setupActivity(MainActivity.class);
    }

    protected static String text(Activity activity, int id) {
        // Throws if the id is not found or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected int screenBrightness() {
        // Returns −1 when the setting holds no value.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /** The notifications that the app has posted. */
    protected List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    protected static String extra(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null" rather than null.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /** Lets animations run, frame by frame, as the screen draws them. */
    protected static void drawFrames(Activity activity) {
        // Sixty steps of 16 ms advance the main looper by 960 ms in all. After each step the decor
        // view is drawn into an offscreen 480×800 bitmap, since view animations advance when their
        // view draws.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper, without moving its clock.
        ShadowLooper.idleMainLooper();
    }
}
