/*
 * Tests LocationUtils, GeoManager, PositionManager and FusedLocationManager using Robolectric's
 * shadows for the location manager, package manager and StatFs. Screen is an activity that
 * implements both fused-location listener interfaces and records what they receive. With no Play
 * services present the fused client fails to connect and reports this through a toast, so
 * awaitToast polls the main looper until one appears. Some steps call the fused manager's
 * callbacks directly, with no real connection behind them.
 */
package it.tallenex.aslib.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import it.tallenex.AppTestBase;
import it.tallenex.HostShadows;
import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.managers.GeoManager;
import it.tallenex.aslib.managers.SharedPrefsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** aslib's location package and GeoManager. */
public class LocationTest extends AppTestBase {
    /**
     * Shadow of the app's LocationManager, used to enable providers, set last-known fixes and push
     * new locations.
     */
    private ShadowLocationManager provider;

    @Before
    public void context() {
        ApplicationHelper.CURRENTCONTEXT = app;
        SharedPrefsManager.getInstance().setContext(app);
        provider = shadowOf(app.getSystemService(LocationManager.class));
    }

    /**
     * Builds a GPS-provider fix at the given coordinates, with a time in epoch milliseconds.
     */
    static Location fix(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        return location;
    }

    @Test
    public void distanceVelocityAndCredibleJumps() {
        // At latitude 46, 0.1° of longitude is about 111.3 km × cos 46° × 0.1 ≈ 7.7 km, covered in
        // 10 minutes.
        Location from = fix(46.0, 13.0, 0), to = fix(46.0, 13.1, 10 * 60000);
        float metres = LocationUtils.getDistanceFromTwoLocations(to, from);
        assertEquals(7700, metres, 100);
        // Velocity equals metres per 10 minutes times 6 per hour, so metres per hour, about 46
        // km/h here.
        assertEquals(metres / 10 * 60, LocationUtils.getVelocityFromTwoLocations(to, from), 1);
        // A null location on either side gives -1 for both distance and velocity.
        assertEquals(-1f, LocationUtils.getDistanceFromTwoLocations(to, null), 0);
        assertEquals(-1f, LocationUtils.getVelocityFromTwoLocations(null, from), 0);

        Location far = fix(46.5, 13.0, 10 * 60000);
        // A 0.5° jump in latitude (about 56 km) is rejected when it takes 10 minutes and accepted
        // when it takes 15; a fix checked with no earlier fix is always accepted.
        assertFalse(LocationUtils.isLocationAttendable(far, from));
        assertTrue(LocationUtils.isLocationAttendable(fix(46.5, 13.0, 15 * 60000), from));
        assertTrue(LocationUtils.isLocationAttendable(to, from));
        assertTrue(LocationUtils.isLocationAttendable(far));
    }

    @Test
    public void deviceChecks() {
        // Mocking counts as possible only when the setting is "1" and an installed package
        // requests ACCESS_MOCK_LOCATION; either one alone gives false.
        assertFalse(LocationUtils.canLocationBeMocked(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        assertFalse(LocationUtils.canLocationBeMocked(app));
        PackageInfo mocker = new PackageInfo();
        mocker.packageName = "com.example.mocker";
        mocker.applicationInfo = new android.content.pm.ApplicationInfo();
        mocker.applicationInfo.packageName = mocker.packageName;
        mocker.requestedPermissions = new String[]{"android.permission.ACCESS_MOCK_LOCATION"};
        shadowOf(app.getPackageManager()).installPackage(mocker);
        assertTrue(LocationUtils.canLocationBeMocked(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        assertFalse(LocationUtils.canLocationBeMocked(app));

        // Free and available blocks are both 0, so the result depends on the total block count
        // alone, with 65536 passing and 65535 failing.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 65536, 0, 0);
        assertTrue(LocationUtils.canFusedLocationBeInstalled());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 65535, 0, 0);
        assertFalse(LocationUtils.canFusedLocationBeInstalled());

        provider.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(LocationUtils.isGpsEnabled(app));
        provider.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(LocationUtils.isGpsEnabled(app));
    }

    @Test
    public void geocodedPlaceIsKept() {
        Location here = fix(46.07, 13.23, 0);
        assertNull(GeoManager.getAddressFromLocation(here));
        Address address = new Address(Locale.ITALY);
        address.setLocality("Udine");
        HostShadows.PlaceGeocoder.addresses.add(address);
        assertEquals("Udine", GeoManager.getAddressFromLocation(here));
        HostShadows.PlaceGeocoder.reset();
        assertEquals("Udine", GeoManager.getAddressFromLocation(here));
    }

    @Test
    public void positionManagerFollowsTheProviders() {
        List<Location> received = new ArrayList<>();
        PositionManager positions = PositionManager.getInstance();
        positions.registerListener(received::add);
        provider.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        provider.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // A null context gives null; with a context but no fix yet, it also gives null and asks
        // only the enabled GPS provider for updates.
        assertNull(positions.getLocation(null));
        assertNull(positions.getLocation(app));
        assertEquals(1, provider.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertTrue(provider.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        Location known = fix(45.0, 12.0, 0);
        provider.setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        // Once the provider has a last-known fix, that fix is returned.
        assertEquals(45.0, positions.getLocation(app).getLatitude(), 0);

        Location fresh = fix(46.07, 13.23, System.currentTimeMillis());
        provider.simulateLocation(fresh);
        // The pushed location reaches the registered listener only after the main looper runs, and
        // it then becomes the current location.
        ShadowLooper.idleMainLooper();
        assertEquals(46.07, received.get(0).getLatitude(), 0);
        assertEquals(46.07, positions.getLocation(app).getLatitude(), 0);

        // Stopping removes the GPS request, and getLocation falls back to the last-known fix
        // again.
        positions.stopLocationUpdates();
        assertTrue(provider.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        provider.setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        assertEquals(45.0, positions.getLocation(app).getLatitude(), 0);
    }

    /**
     * Host activity that records FusedLocationReady and each update it is sent.
     */
    public static class Screen extends Activity implements FusedLocationManager.FusedLocationListener, UpdateLocationListener {
        boolean ready;
        Location location;

        public void FusedLocationReady() {
            ready = true;
        }

        public void UpdateLocationCallback(Location location) {
            this.location = location;
        }
    }

    /** Lets the Play services client report back, as it does on its own thread. */
    static void awaitToast() throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds, idling the main looper so that results
        // posted by the client get delivered.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void fusedLocationWithoutPlayServices() throws Exception {
        Screen screen = Robolectric.setupActivity(Screen.class);
        FusedLocationManager.start(screen, FusedLocationManager.PresetNormal, screen);
        awaitToast();
        // The toast text is the ConnectionResult of the failed connection, and the manager then
        // has no connection and no last location.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ConnectionResult{statusCode="));
        assertFalse(FusedLocationManager.getInstance().isGoogleApiClientConnected());
        assertNull(FusedLocationManager.getInstance().getLastLocation());

        // onConnected is called by hand after setup, which is enough to fire FusedLocationReady.
        FusedLocationManager.getInstance().setupFusedLocation(screen);
        FusedLocationManager.getInstance().onConnected(new Bundle());
        assertTrue(screen.ready);

        Location fresh = fix(45.0, 12.0, 0);
        // An update goes to the listener as the very same object and is also stored as the current
        // location.
        FusedLocationManager.getInstance().onLocationChanged(fresh);
        assertSame(fresh, screen.location);
        assertSame(fresh, FusedLocationManager.getInstance().getCurrentLocation());
        // MOCKED is static, so it is reset in finally; while it is set, updates are replaced by a
        // fix at latitude 46.07.
        FusedLocationManager.MOCKED = true;
        try {
            FusedLocationManager.getInstance().onLocationChanged(fresh);
            assertEquals(46.07, screen.location.getLatitude(), 0);
        } finally {
            FusedLocationManager.MOCKED = false;
        }

        // Without Play services the check returns false and shows a dialog.
        assertFalse(FusedLocationManager.checkPlayServices(screen));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(FusedLocationManager.canConnectWithGooglePlayServices(screen));
        assertEquals(new LatLng(45.0, 12.0), FusedLocationManager.getInstance().encapsulateLatLng(fresh));
    }

    @Test
    public void fusedPermissions() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        // With no location permissions granted, the check returns false and asks for two
        // permissions.
        assertFalse(FusedLocationManager.getInstance().checkPermission(screen));
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(FusedLocationManager.getInstance().checkPermission(screen));
        // Results count as granted only when every entry is 0 (PERMISSION_GRANTED); a single
        // denial makes the result false.
        assertTrue(FusedLocationManager.getInstance().processPermissions(new String[2], new int[]{0, 0}));
        assertFalse(FusedLocationManager.getInstance().processPermissions(new String[2], new int[]{0, PackageManager.PERMISSION_DENIED}));
    }
}
