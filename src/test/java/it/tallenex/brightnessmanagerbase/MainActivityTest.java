/*
 * Drives MainActivity under Robolectric through its start, its permission paths and its screen
 * controls. Each test checks the labels, dialogs, toasts, drawer rows, written brightness and
 * notification that an action leaves. Most tests begin with startMain, after which the screen
 * shows Udine and the service as started. The rest set permissions and position themselves to
 * reach the denial, warning and settings paths. Dialog button clicks are followed by idle() before
 * results are read. The helpers find views by row position or by the newest dialog, so they depend
 * on the drawer's row order and on the clicked button opening the dialog.
 */
package it.tallenex.brightnessmanagerbase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.helpers.AdvertiseHelper;
import it.tallenex.aslib.managers.SharedPrefsManager;
import it.tallenex.brightnessmanagerbase.managers.BrightnessManager;
import it.tallenex.brightnessmanagerbase.setup.AppKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Both location permissions, in the order the activity requests them; the same array is reused
     * in the simulated permission results.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void startsOnTheMainScreen() {
        MainActivity activity = startMain();

        assertEquals("Service started", text(activity, R.id.tvService));
        assertEquals("Pause", text(activity, R.id.bnPauseResume));
        assertEquals("Udine", text(activity, R.id.tvLocation));
        // The expected label is built from the manager's own computed value, so it holds at
        // whatever time the test runs.
        String brightness = "Brightness: " + BrightnessManager.getBrightnessPerc(BrightnessManager.getBrightness(activity)) + "%";
        assertEquals(brightness, text(activity, R.id.btCurrentBrightness));
        // today's sunrise and sunset at Udine, in the 24-hour format of a first run
        com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator udine = new com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator(
                new com.luckycatlabs.sunrisesunset.dto.Location(46.07, 13.23), java.util.TimeZone.getDefault());
        assertEquals(udine.getOfficialSunriseForDate(Calendar.getInstance()), text(activity, R.id.btSunrise));
        assertEquals(udine.getOfficialSunsetForDate(Calendar.getInstance()), text(activity, R.id.btSunset));
        // the periodic update is set, the brightness written and notified
        assertEquals(1, shadowOf(app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
        // The written setting is the computed fraction of 255, truncated by the int cast.
        assertEquals((int) (255 * BrightnessManager.getBrightness(activity)), screenBrightness());
        assertEquals(brightness, extra(notifications().get(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void withoutPositionThePlaceIsUndefinedAndAWarningShows() {
        // Permissions are granted but placeDevice is not called, so no position is known.
        grant(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // With no position the place reads Undefined, and a warning dialog explains that the
        // location could not be got.
        assertEquals("Undefined", text(activity, R.id.tvLocation));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("Unable to get location"));
    }

    @Test
    public void asksForLocationAndBuildsNothingOnDenial() {
        // Nothing is granted before setup, so the activity requests both location permissions and
        // builds none of the main screen.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(Arrays.asList(LOCATION), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertNull(activity.findViewById(R.id.tvService));

        // Request code 1 with both permissions denied shows a toast and still builds nothing.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.tvService));
    }

    @Test
    public void aGrantBuildsTheScreen() {
        // Writing settings is allowed up front, but grant comes only after setup. The screen is
        // therefore built by the permission result rather than at start.
        allowWriteSettings(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        grant(true);

        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Service started", text(activity, R.id.tvService));
    }

    @Test
    public void withoutSettingsWritingItOpensTheSystemScreenAndBuildsOnReturnOnce() {
        // After grant(false), the activity asks for the write-settings screen instead of building
        // its main screen.
        grant(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        // The request targets this app's own package through a package: URI.
        assertEquals("package:it.tallenex.brightnessmanagerbase", asked.getDataString());
        assertNull(activity.findViewById(R.id.tvService));

        allowWriteSettings(true);
        // Once writing is allowed, an OK result builds the screen.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        View screen = activity.findViewById(R.id.drawer_layout);
        assertNotNull(screen);
        // A second OK result leaves the same drawer_layout instance in place, so the screen is
        // built only once.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertSame(screen, activity.findViewById(R.id.drawer_layout));
    }

    @Test
    public void pauseAndResume() {
        MainActivity activity = startMain();
        View button = activity.findViewById(R.id.bnPauseResume);

        // Pausing flips the button to Play and the status to paused, and shows a stop toast.
        button.performClick();
        assertEquals("Play", text(activity, R.id.bnPauseResume));
        assertEquals("Service paused", text(activity, R.id.tvService));
        assertEquals("Brightness manager stopped", ShadowToast.getTextOfLatestToast());

        // while paused the alarm's broadcast changes nothing
        BrightnessManager.setMinBrightness(0.9f);
        BrightnessManager.setMaxBrightness(0.9f);
        int before = screenBrightness();
        app.sendBroadcast(new Intent("it.tallenex.brightnessmanager.BRIGHTUPDATE"));
        idle();
        assertEquals(before, screenBrightness());

        // Resuming restores both labels and shows a start toast.
        button.performClick();
        assertEquals("Pause", text(activity, R.id.bnPauseResume));
        assertEquals("Service started", text(activity, R.id.tvService));
        assertEquals("Brightness manager started", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a main-screen button and takes the newest alert dialog as the one that click opened.
     */
    private AlertDialog openDialog(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void brightnessLimitsDialog() {
        MainActivity activity = startMain();
        AlertDialog dialog = openDialog(activity, R.id.btCurrentBrightness);
        View view = shadowOf(dialog).getView();
        SeekBar min = view.findViewById(R.id.sbMinBrightness), max = view.findViewById(R.id.sbMaxBrightness);

        assertEquals("Brightness", shadowOf(dialog).getTitle().toString());
        // The limits start at 40% and 80%.
        assertEquals(40, min.getProgress());
        assertEquals(80, max.getProgress());
        assertEquals("40%", ((TextView) view.findViewById(R.id.tvMinBrightness)).getText().toString());
        assertEquals("80%", ((TextView) view.findViewById(R.id.tvMaxBrightness)).getText().toString());

        // Moving the maximum bar to 0 leaves its label at 80%.
        max.setProgress(0);
        assertEquals("80%", ((TextView) view.findViewById(R.id.tvMaxBrightness)).getText().toString());
        // The bars keep min ≤ max. A maximum of 30 pulls the minimum down to 30, and a minimum of
        // 90 pushes the maximum up to 90, with the labels following.
        max.setProgress(30);
        assertEquals(30, min.getProgress());
        min.setProgress(90);
        assertEquals(90, max.getProgress());
        assertEquals("90%", ((TextView) view.findViewById(R.id.tvMinBrightness)).getText().toString());

        // With the service running, OK stores both limits as 0.9 and writes (int)(255 × 0.9f) =
        // 229. It also updates the label, the notification and the toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle();
        assertEquals(0.9f, BrightnessManager.getMinBrightness(), 0.001f);
        assertEquals(0.9f, BrightnessManager.getMaxBrightness(), 0.001f);
        assertEquals((int) (255 * 0.9f), screenBrightness());
        assertEquals("Brightness: 90%", text(activity, R.id.btCurrentBrightness));
        assertEquals("Brightness: 90%", extra(notifications().get(0), Notification.EXTRA_TITLE));
        assertEquals("applied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brightnessDialogWhilePausedOnlyStoresAndCloseChangesNothing() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.bnPauseResume).performClick();
        // The service is paused first, and written holds the value left by the start.
        int written = screenBrightness();

        AlertDialog dialog = openDialog(activity, R.id.btCurrentBrightness);
        ((SeekBar) shadowOf(dialog).getView().findViewById(R.id.sbMaxBrightness)).setProgress(20);
        // Cancel discards the change, so the maximum stays 0.8.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle();
        assertEquals(0.8f, BrightnessManager.getMaxBrightness(), 0.001f);

        dialog = openDialog(activity, R.id.btCurrentBrightness);
        ((SeekBar) shadowOf(dialog).getView().findViewById(R.id.sbMaxBrightness)).setProgress(20);
        // OK while paused stores 0.2 but writes nothing, and the toast says so.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle();
        assertEquals(0.2f, BrightnessManager.getMaxBrightness(), 0.001f);
        assertEquals(written, screenBrightness());
        assertEquals("applied (service is stopped)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customSunriseTime() {
        MainActivity activity = startMain();
        AlertDialog dialog = openDialog(activity, R.id.btSunrise);
        View view = shadowOf(dialog).getView();
        CheckBox custom = view.findViewById(R.id.cbSunrise);
        TimePicker picker = view.findViewById(R.id.tpSunrise);

        assertEquals("Sunrise", shadowOf(dialog).getTitle().toString());
        // While the custom box is unchecked, the picker is disabled and shows the computed dawn's
        // hour in a 24-hour view.
        assertFalse(custom.isChecked());
        assertFalse(picker.isEnabled());
        assertTrue(picker.is24HourView());
        // computed is taken before any custom time exists, so it still holds the calculated
        // sunrise that is checked at the end.
        Calendar computed = BrightnessManager.getCalendarDawn(activity);
        assertEquals(computed.get(Calendar.HOUR_OF_DAY), (int) picker.getCurrentHour());

        // Checking the box enables the picker.
        custom.setChecked(true);
        assertTrue(picker.isEnabled());
        picker.setCurrentHour(11);
        picker.setCurrentMinute(30);
        // OK stores a time whose hour and minute are 11:30 under SUNRISE_TIME, and relabels the
        // button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle();
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis((Long) SharedPrefsManager.getInstance().getSharedPreferencesValue(AppKeys.SUNRISE_TIME));
        assertEquals(11, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stored.get(Calendar.MINUTE));
        assertEquals("11:30", text(activity, R.id.btSunrise));
        // half an hour into the ramp after a sunrise at 11:30, near noon
        assertEquals((int) (255 * BrightnessManager.getBrightness(activity)), screenBrightness());

        dialog = openDialog(activity, R.id.btSunrise);
        custom = shadowOf(dialog).getView().findViewById(R.id.cbSunrise);
        // Reopening the dialog reflects the stored custom time.
        assertTrue(custom.isChecked());
        custom.setChecked(false);
        // Unchecking and confirming removes the key, and the label returns to the calculated
        // sunrise as two-digit 24-hour text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle();
        assertFalse(SharedPrefsManager.getInstance().sharedPreferencesContains(AppKeys.SUNRISE_TIME));
        assertEquals(String.format("%02d:%02d", computed.get(Calendar.HOUR_OF_DAY), computed.get(Calendar.MINUTE)), text(activity, R.id.btSunrise));
    }

    @Test
    public void customSunsetDialogFollowsThe12HourFormat() {
        MainActivity activity = startMain();
        // changeDateFormat switches to 12 hours before the dialog opens, and the picker follows
        // it.
        activity.changeDateFormat(it.tallenex.aslib.utils.MyDateUtils.TimeFormat.h12);
        AlertDialog dialog = openDialog(activity, R.id.btSunset);

        assertEquals("Sunset", shadowOf(dialog).getTitle().toString());
        assertFalse(((TimePicker) shadowOf(dialog).getView().findViewById(R.id.tpSunset)).is24HourView());
    }

    private View drawerRow(MainActivity activity, int position) {
        // ListView.getChildAt counts only laid-out rows from the first visible one. Positions 0 to
        // 3 are therefore the format, notification, inversion and about rows while the list sits
        // at its top.
        ListView list = activity.findViewById(R.id.left_drawer);
        return list.getChildAt(position);
    }

    @Test
    public void drawerOpensAndCloses() {
        MainActivity activity = startMain();
        android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View list = activity.findViewById(R.id.left_drawer);

        // The menu button toggles the drawer, and each state is read only after drawFrames.
        activity.findViewById(R.id.slideoutMenuButton).performClick();
        drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(list));
        activity.findViewById(R.id.slideoutMenuButton).performClick();
        drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(list));
    }

    @Test
    public void drawerTogglesFormatNotificationAndInversion() {
        MainActivity activity = startMain();

        // Row 0 holds the format toggle, checked for 24 hours. Clicking it moves the labels and
        // the notification text to 12-hour form with AM or PM.
        ToggleButton format = drawerRow(activity, 0).findViewById(R.id.toggleButton24);
        assertTrue(format.isChecked());
        format.performClick();
        assertTrue(text(activity, R.id.btSunrise).matches("\\d\\d:\\d\\d (AM|PM)"));
        assertTrue(extra(notifications().get(0), Notification.EXTRA_TEXT).matches("sunrise: \\d\\d:\\d\\d (AM|PM) sunset: .*"));

        // Row 1 toggles the notification: off removes it, and on posts it again.
        ToggleButton notification = drawerRow(activity, 1).findViewById(R.id.toggleButtonNotification);
        assertTrue(notification.isChecked());
        notification.performClick();
        assertTrue(notifications().isEmpty());
        notification.performClick();
        assertEquals(1, notifications().size());

        // computed is read before inversion. After the click the manager returns 1 − computed and
        // writes that fraction of 255.
        float computed = BrightnessManager.getBrightness(activity);
        ToggleButton invert = drawerRow(activity, 2).findViewById(R.id.toggleInvertBrightness);
        assertFalse(invert.isChecked());
        invert.performClick();
        assertEquals(1 - computed, BrightnessManager.getBrightness(activity), 0.001f);
        assertEquals((int) (255 * (1 - computed)), screenBrightness());
    }

    @Test
    public void aboutRowCyclesEverySixSeconds() {
        MainActivity activity = startMain();

        // 10 ms lets the first text appear, and each further 6 seconds brings the next one.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(about(activity).contains("Brightness Manager\n1.0 (full)"));
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(about(activity).contains("by Example Studio"));
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(about(activity).contains("contact@studio.example"));
    }

    @Test
    public void aClosedScreenTakesNoFixAndItsAboutRowStops() {
        grant(true);
        placeDevice(46.07, 13.23, "Udine");
        // buildActivity keeps the controller, so the screen can be paused, stopped and destroyed
        // after its first 10 ms.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        controller.pause().stop().destroy();

        it.tallenex.HostShadows.PlaceGeocoder.reset();
        // placeDevice returns the new fix, which reaches the provider only after the screen is
        // gone. The 12 seconds span two steps of the about row.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(placeDevice(45.44, 12.33, "Venezia"));
        ShadowLooper.idleMainLooper(12, java.util.concurrent.TimeUnit.SECONDS);
        // The destroyed screen still shows Udine and never reached the third about text.
        assertEquals("Udine", text(activity, R.id.tvLocation));
        assertFalse(about(activity).contains("contact@studio.example"));
    }

    /** The texts that the about row's switcher holds. */
    private String about(MainActivity activity) {
        // Row 3 holds the switcher. Its two children are joined with | so that a text matches
        // whether it is shown or next.
        TextSwitcher about = drawerRow(activity, 3).findViewById(R.id.about_textswitcher);
        return ((TextView) about.getChildAt(0)).getText() + "|" + ((TextView) about.getChildAt(1)).getText();
    }

    @Test
    public void aNewFixRefreshesTheScreenAndIsKeptForTwelveHours() {
        MainActivity activity = startMain();
        it.tallenex.HostShadows.PlaceGeocoder.reset();
        // The geocoder is reset and the device moved to Venezia before a fix stamped with the
        // current time is pushed.
        placeDevice(45.44, 12.33, "Venezia");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.44);
        fix.setLongitude(12.33);
        fix.setTime(System.currentTimeMillis());

        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        assertEquals("Venezia", text(activity, R.id.tvLocation));
        // The kept fix is stored under LAT as a Float, hence the 0.001 tolerance, with LATLG_TIME
        // beside it for the 12-hour check.
        assertEquals(45.44f, (Float) SharedPrefsManager.getInstance().getSharedPreferencesValue("LAT", it.tallenex.aslib.helpers.ApplicationHelper.ValueType.Float), 0.001f);
        assertTrue(SharedPrefsManager.getInstance().sharedPreferencesContains("LATLG_TIME"));

        // the provider no longer knows a position: the kept one is used
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // With no last known fix, PositionManager falls back to the kept 45.44.
        Location kept = it.tallenex.aslib.managers.PositionManager.getInstance().getLocation(activity);
        assertEquals(45.44, kept.getLatitude(), 0.001);
    }

    @Test
    public void buyOpensTheFullVersionPage() {
        MainActivity activity = startMain();
        // Earlier starts are cleared, so the reads below see only what the buy dialog starts.
        shadowOf(activity).clearNextStartedActivities();
        AdvertiseHelper.showBuy(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy", shadowOf(dialog).getTitle().toString());

        // Cancelling starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        AdvertiseHelper.showBuy(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=it.tallenex.brightnessmanagerpremium", store.getDataString());
    }
}
