/*
 * Looks up the locality name for a location with the Android Geocoder and keeps the latest name
 * found in shared preferences under CACHED_ADDRESS. When the lookup throws or finds no address,
 * the previously cached name is returned instead, or null if none was ever stored.
 */
package it.tallenex.aslib.managers;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import it.tallenex.aslib.helpers.ApplicationHelper;

import java.util.List;
import java.util.Locale;

@Deprecated
public class GeoManager {

    public static final String CACHED_ADDRESS = "CACHED_ADDRESS";

    /**
     * Ritorna il nome della citta, tipo "Koper"
     */
    public static String getAddressFromLocation(Location location) {
        try {
            Geocoder geo = new Geocoder(ApplicationHelper.CURRENTCONTEXT, Locale.getDefault());
            // Asks for at most one address.
            List<Address> addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses.size() > 0) {
                // getLocality may be null, and that null is then cached and returned.
                String cityName = addresses.get(0).getLocality();
                SharedPrefsManager.getInstance().setSharedPreferencesValue(CACHED_ADDRESS, cityName);
                return cityName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SharedPrefsManager.getInstance().sharedPreferencesContains(CACHED_ADDRESS)) {
            return (String)SharedPrefsManager.getInstance().getSharedPreferencesValue(CACHED_ADDRESS, ApplicationHelper.ValueType.String);
        }
        return null;
    }
}
