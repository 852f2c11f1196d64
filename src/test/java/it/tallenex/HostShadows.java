package it.tallenex;

import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Where Robolectric, the app's Android host here, falls short of a device.
 */
public class HostShadows {

    /**
     * Robolectric refuses the GpsStatus listener on SDK 31 and later, whatever the app targets;
     * Android still accepts it from an app that targets SDK 23, as this one does.
     */
    @Implements(LocationManager.class)
    public static class LegacyGpsStatus extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    /**
     * The geocoding service: every Geocoder answers with the addresses set here, as the device's
     * service would for the place it stands in.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        public static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }

        @Resetter
        public static void reset() {
            addresses = new ArrayList<>();
        }
    }
}
