/*
 * Drives the location code under Robolectric's shadow location manager, with GPS enabled.
 * PositionManager is checked for how it picks between the provider's last known fix, live updates
 * and a fix it keeps with a time stamp. FusedLocationManager is driven by calling its connection
 * and location callbacks directly, without Google Play services. Both managers are singletons
 * reached through getInstance, so state set in one step carries into the next. The Screen activity
 * stands in for a caller that receives their callbacks.
 */
package it.tallenex.aslib.managers;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.listeners.UpdateLocationListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The managers' PositionManager, which the app uses, and FusedLocationManager. */
public class ManagersLocationTest extends AppTestBase {
    private ShadowLocationManager provider;

    @Before
    public void context() {
        // The preferences singleton gets the application context first, because the kept fix's
        // time stamp is written through it further down.
        SharedPrefsManager.getInstance().setContext(app);
        // The shadow lets the test set last known fixes, push live ones and count the update
        // requests registered for each provider.
        provider = shadowOf(app.getSystemService(LocationManager.class));
        provider.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a GPS fix that carries only a latitude and a longitude; no time or accuracy is set.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void positionFromProvidersThenKeptTwelveHours() {
        List<Location> received = new ArrayList<>();
        PositionManager positions = PositionManager.getInstance();
        // Every fix delivered to the listener is appended, so received.get(0) is the first live
        // update.
        positions.registerListener(received::add);

        // With no last known fix and nothing kept yet, getLocation returns null and registers one
        // GPS update request.
        assertNull(positions.getLocation(app));
        assertEquals(1, provider.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        provider.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(45.0, 12.0));
        // Once the provider has a last known fix, getLocation returns it.
        assertEquals(45.0, positions.getLocation(app).getLatitude(), 0);

        // The live fix is dispatched on the main looper, so idling the looper delivers 46.07 to
        // the listener.
        provider.simulateLocation(fix(46.07, 13.23));
        ShadowLooper.idleMainLooper();
        assertEquals(46.07, received.get(0).getLatitude(), 0);
        // the fix is kept and updates stop
        assertTrue(provider.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        provider.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(45.0, 12.0));
        // The kept 46.07 wins over the provider's 45.0. The 0.001 tolerance, unlike the exact
        // checks on fresh fixes, allows for a kept value that is not read back exactly.
        assertEquals(46.07, positions.getLocation(app).getLatitude(), 0.001);
        assertTrue(provider.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // past 12 hours the providers are asked again; with nothing from them, the kept fix
        SharedPrefsManager.getInstance().setSharedPreferencesValue(PositionManager.LATLG_TIME, System.currentTimeMillis() - 13 * 3600000L);
        // Clearing the last known fix leaves the kept fix as the only possible answer.
        provider.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The time stamp was moved 13 × 3,600,000 = 46,800,000 ms back, past the 43,200,000 ms of
        // 12 hours. This call therefore returns the kept fix and also registers a fresh GPS
        // request.
        assertEquals(46.07, positions.getLocation(app).getLatitude(), 0.001);
        assertEquals(1, provider.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // stopLocationUpdates removes the request that was just registered.
        positions.stopLocationUpdates();
        assertTrue(provider.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * Activity standing in for a caller of both managers; it records whether FusedLocationReady
     * ran and the last location passed to UpdateLocation.
     */
    public static class Screen extends Activity implements FusedLocationManager.FusedLocationListener, UpdateLocationListener {
        boolean ready;
        Location location;

        public void FusedLocationReady() {
            ready = true;
        }

        public void UpdateLocation(Location location) {
            this.location = location;
        }
    }

    @Test
    public void fusedLocationWithoutPlayServices() throws Exception {
        Screen screen = Robolectric.setupActivity(Screen.class);
        // set up without start, so with no context and no preset given
        FusedLocationManager.getInstance().setupFusedLocation(screen);
        // The failure arrives before any connection, with SERVICE_MISSING, yet the onConnected
        // that follows must still reach the listener.
        FusedLocationManager.getInstance().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        FusedLocationManager.getInstance().onConnected(new Bundle());
        assertTrue(screen.ready);

        // the client is still connecting: it is connected again rather than asked for updates
        FusedLocationManager.start(screen, FusedLocationManager.PresetNormal, screen);
        // The toast may be posted from other work, so this polls up to 250 rounds of 20 ms, about
        // 5 seconds, idling the main looper each round until one shows.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The toast shows the connection result's text form.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ConnectionResult{statusCode="));

        Location fresh = fix(45.5, 12.5);
        FusedLocationManager.getInstance().onLocationChanged(fresh);
        // The fix reaches the registered listener as the same object and also becomes the cached
        // location.
        assertSame(fresh, screen.location);
        assertEquals(45.5, FusedLocationManager.getInstance().getCachedLocation().getLatitude(), 0);
        // MOCKED makes getCurrentLocation return a fixed position instead of the cached 45.5. The
        // finally block resets the static flag even when the assertion fails.
        FusedLocationManager.MOCKED = true;
        try {
            assertEquals(46.0710668, FusedLocationManager.getInstance().getCurrentLocation().getLatitude(), 0);
        } finally {
            FusedLocationManager.MOCKED = false;
        }

        Bundle state = new Bundle();
        // The saved bundle holds 45.5. The newer fix at (1, 1) is then replaced when the bundle is
        // read back.
        FusedLocationManager.getInstance().onSaveInstanceState(state);
        FusedLocationManager.getInstance().onLocationChanged(fix(1, 1));
        FusedLocationManager.getInstance().updateValuesFromBundle(state);
        assertEquals(45.5, FusedLocationManager.getInstance().getCurrentLocation().getLatitude(), 0);
        // encapsulateLatLng carries the fix's coordinates into a value with a longitude field,
        // here 12.5.
        assertEquals(12.5, FusedLocationManager.getInstance().encapsulateLatLng(fresh).longitude, 0);
    }
}
