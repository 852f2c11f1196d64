/*
 * Checks how the app turns stored sunrise and sunset times and brightness limits into a screen
 * brightness, and how that value is then written, scheduled and notified. Before each test the
 * preferences are bound to the application, permissions are granted and the device is placed at
 * Udine. day() stores custom times, and BrightnessManager's getBrightness, applyBrightness and
 * applyBrightnessAndNotify are called directly. The alarm, boot and refresh paths are reached
 * through BrightReceiver, broadcasts and the RefreshScreen activity. Limits and flags changed
 * inside a test stay in effect for the rest of that test.
 */
package it.tallenex.brightnessmanagerbase;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.managers.SharedPrefsManager;
import it.tallenex.aslib.utils.MyDateUtils;
import it.tallenex.brightnessmanagerbase.broadcastreceivers.BrightReceiver;
import it.tallenex.brightnessmanagerbase.helpers.ApplicationHelper;
import it.tallenex.brightnessmanagerbase.helpers.PreferencesHelper;
import it.tallenex.brightnessmanagerbase.managers.BrightnessManager;
import it.tallenex.brightnessmanagerbase.setup.AppKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The brightness rules, the periodic update, the boot start, the notification and RefreshScreen. */
public class BrightnessTest extends AppTestBase {

    @Before
    public void atUdine() {
        SharedPrefsManager.getInstance().setContext(app);
        grant(true);
        placeDevice(46.07, 13.23, "Udine");
    }

    /** Custom sunrise and sunset, stored as yesterday's times; the clock reads about noon. */
    private void day(int sunriseHour, int sunriseMinute, int sunsetHour, int sunsetMinute) {
        // Both times fall on yesterday. aCustomTimeIsMovedToToday shows that they are read back on
        // today's date, so only their hour and minute matter.
        SharedPrefsManager.getInstance().setSharedPreferencesValue(AppKeys.SUNRISE_TIME, yesterdayAt(sunriseHour, sunriseMinute));
        SharedPrefsManager.getInstance().setSharedPreferencesValue(AppKeys.SUNSET_TIME, yesterdayAt(sunsetHour, sunsetMinute));
    }

    /**
     * Seconds and milliseconds keep the clock's current values, since only the hour and minute are
     * set.
     */
    private static long yesterdayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void nightRampDayAndInversion() {
        day(13, 0, 18, 0);
        // Noon comes before a 13:00 sunrise, so the 0.4 minimum applies; the same holds after an
        // 11:00 sunset.
        assertEquals("before sunrise", 0.4f, BrightnessManager.getBrightness(app), 0.001f);
        day(6, 0, 11, 0);
        assertEquals("after sunset", 0.4f, BrightnessManager.getBrightness(app), 0.001f);
        day(11, 30, 18, 0);
        // 30 minutes past an 11:30 sunrise, the expected value is 30/60 = 0.5, which lies between
        // the limits.
        assertEquals("30 minutes after sunrise", 0.5f, BrightnessManager.getBrightness(app), 0.001f);
        day(11, 50, 18, 0);
        // On the same one-per-hour ramp, 10 minutes gives about 0.17. That is below the 0.4
        // minimum, so 0.4 is expected.
        assertEquals("held at the minimum", 0.4f, BrightnessManager.getBrightness(app), 0.001f);
        day(6, 0, 12, 45);
        // A 12:45 sunset leaves about 44.5 minutes, giving 44.5/60 ≈ 0.74, under the 0.8 maximum.
        // The 0.6/60 tolerance allows for the clock being some seconds past noon.
        assertEquals("45 minutes before sunset", 44.5f / 60, BrightnessManager.getBrightness(app), 0.6f / 60);
        BrightnessManager.setMaxBrightness(0.6f);
        // With the maximum lowered to 0.6, the same 0.74 is capped at 0.6.
        assertEquals("held at the maximum", 0.6f, BrightnessManager.getBrightness(app), 0.001f);
        day(6, 0, 18, 0);
        // Between the two ramps the day value is the maximum, which is still 0.6 from the line
        // above.
        assertEquals("day", 0.6f, BrightnessManager.getBrightness(app), 0.001f);
        ApplicationHelper.isBrightnessInverted(true);
        // Inversion gives 1 − 0.6 = 0.4.
        assertEquals("inverted", 0.4f, BrightnessManager.getBrightness(app), 0.001f);
    }

    @Test
    public void withoutPositionTheMaximum() {
        // With the place and the last known fix cleared and updates stopped, a noon before a 13:00
        // sunrise, which would otherwise give 0.4, yields the 0.8 maximum.
        placeDevice(0, 0, null);
        it.tallenex.aslib.managers.PositionManager.getInstance().stopLocationUpdates();
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
        day(13, 0, 18, 0);
        assertEquals(0.8f, BrightnessManager.getBrightness(app), 0.001f);
    }

    @Test
    public void aCustomTimeIsMovedToToday() {
        day(6, 7, 18, 9);
        Calendar dawn = BrightnessManager.getCalendarDawn(app), dusk = BrightnessManager.getCalendarDusk(app);
        // The day comes from today's date and the hour and minute from the stored time. The
        // seconds are reset to 0, even though yesterdayAt left them at the clock's value.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), dawn.get(Calendar.DAY_OF_YEAR));
        assertEquals(6, dawn.get(Calendar.HOUR_OF_DAY));
        assertEquals(7, dawn.get(Calendar.MINUTE));
        assertEquals(0, dawn.get(Calendar.SECOND));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), dusk.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, dusk.get(Calendar.MINUTE));
    }

    @Test
    public void timesIn24And12HourFormats() {
        day(6, 7, 18, 9);
        assertEquals("06:07", PreferencesHelper.getHumanTimeSunrise(app));
        assertEquals("18:09", PreferencesHelper.getHumanTimeSunset(app));
        // The format switch is held in MyDateUtils, so the reads that follow give 12-hour text
        // with AM or PM.
        MyDateUtils.setCurrentTimeFormat(MyDateUtils.TimeFormat.h12);
        assertEquals("06:07 AM", PreferencesHelper.getHumanTimeSunrise(app));
        assertEquals("06:09 PM", PreferencesHelper.getHumanTimeSunset(app));
    }

    @Test
    public void writtenWithAFloorAndOnlyWhenChanged() {
        day(13, 0, 18, 0);
        // A 0.05 minimum before sunrise asks for 0.05, but the written value is floored at 0.1:
        // (int)(255 × 0.1) = 25.
        BrightnessManager.setMinBrightness(0.05f);
        BrightnessManager.applyBrightness(app);
        assertEquals(25, screenBrightness());
        // The same floored 0.1 is passed to RefreshScreen in its brightness_value extra.
        Intent refresh = shadowOf(app).getNextStartedActivity();
        assertEquals(RefreshScreen.class.getName(), refresh.getComponent().getClassName());
        assertEquals(0.1f, refresh.getFloatExtra("brightness_value", 0), 0.001f);
        // The system value is changed outside the manager. A second apply that computes the same
        // brightness leaves 200 in place and starts no RefreshScreen.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        BrightnessManager.applyBrightness(app);
        assertEquals(200, screenBrightness());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationIsOngoingAndOpensTheApp() {
        // A day at the 0.8 maximum gives the 80% title, and the text lists both times in the
        // default 24-hour format.
        day(6, 0, 18, 0);
        BrightnessManager.applyBrightnessAndNotify(app);
        Notification n = notifications().get(0);
        assertEquals("Brightness: 80%", extra(n, Notification.EXTRA_TITLE));
        assertEquals("sunrise: 06:00 sunset: 18:00", extra(n, Notification.EXTRA_TEXT));
        // NO_CLEAR and ONGOING keep the user from dismissing the notification.
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The content intent opens MainActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // With SHOW_NOTIFICATION false, the same call leaves no notification posted, removing the
        // earlier one.
        SharedPrefsManager.getInstance().setSharedPreferencesValue(ApplicationHelper.SHOW_NOTIFICATION, false);
        BrightnessManager.applyBrightnessAndNotify(app);
        assertTrue(notifications().isEmpty());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void periodicUpdate() {
        day(6, 0, 18, 0);
        long now = System.currentTimeMillis();
        // The first argument is a delay in seconds: 60 gives a first trigger at now + 60,000 ms,
        // repeating every 300,000 ms (five minutes). The call also applies the brightness and
        // notifies at once.
        BrightReceiver.StartService(60, app);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(300000, alarm.getIntervalMs());
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);
        assertEquals("it.tallenex.brightnessmanager.BRIGHTUPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());
        // 204 is (int)(255 × 0.8).
        assertEquals(204, screenBrightness());
        assertEquals("Brightness: 80%", extra(notifications().get(0), Notification.EXTRA_TITLE));

        // After StopBackGround, calling StartService again schedules no alarm.
        BrightReceiver.StopBackGround(app);
        BrightReceiver.StartService(60, app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // the alarm's broadcast reaches the manifest's receiver
        BrightnessManager.setMaxBrightness(0.6f);
        // Sent directly, the broadcast applies the new 0.6 maximum once the main looper is idled:
        // (int)(255 × 0.6) = 153.
        app.sendBroadcast(new Intent("it.tallenex.brightnessmanager.BRIGHTUPDATE"));
        ShadowLooper.idleMainLooper();
        assertEquals(153, screenBrightness());
        assertEquals("Brightness: 60%", extra(notifications().get(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void bootStartsTheUpdateAfter15Seconds() {
        long now = System.currentTimeMillis();
        // The boot broadcast schedules the first update 15,000 ms ahead, checked with 2 seconds of
        // slack.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(now + 15000, alarms().getScheduledAlarms().get(0).getTriggerAtMs(), 2000);
    }

    @Test
    public void refreshScreenSetsItsWindowAndFinishesAfterASecond() {
        // The extra sets the window's brightness to 0.3 once setup has taken the activity through
        // its start.
        ActivityController<RefreshScreen> controller = Robolectric.buildActivity(RefreshScreen.class,
                new Intent(app, RefreshScreen.class).putExtra("brightness_value", 0.3f)).setup();
        WindowManager.LayoutParams window = controller.get().getWindow().getAttributes();
        assertEquals(0.3f, window.screenBrightness, 0.001f);
        assertFalse(controller.get().isFinishing());
        // Advancing the main looper by one second runs the delayed finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(controller.get().isFinishing());

        // Without the extra, the window gets 0.5.
        RefreshScreen plain = Robolectric.setupActivity(RefreshScreen.class);
        assertEquals(0.5f, plain.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
