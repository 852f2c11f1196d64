/*
 * Singleton that reads positions straight from the platform LocationManager. The first getLocation
 * call registers one listener with the network and GPS providers, and each later fix is stored in
 * a static field and passed to the registered UpdateLocationListener. Until a fix has arrived,
 * getLocation falls back to the last known GPS location, then the network one, and otherwise
 * returns null. stopLocationUpdates removes every registration and clears the manager and the
 * stored fix, so the next getLocation registers again from scratch; a provider being switched on
 * or off also goes through this stop and restart.
 */
package it.tallenex.aslib.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class PositionManager {

    /**
     * Only one listener at a time: registerListener replaces the previous one and it can be set to
     * null.
     */
    private UpdateLocationListener mListener;
    private static PositionManager mPositionManager = null;
    public static final String LATLG_TIME = "LATLG_TIME";
    public static final String LAT = "LAT";
    public static final String LG = "LG";
    /**
     * The latest fix from either provider; static, and cleared by stopLocationUpdates.
     */
    private static Location mLocation;
    private LocationListener mLocationListener = null;
    private LocationManager mLocationManager = null;
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Minimum time between updates, 1000 × 60 = 60000 ms, one minute, and minimum movement in
     * metres; both are read only when updates are requested, so changing them affects only later
     * registrations.
     */
    public static long MinTime = 1000 * 60;
    public static long MinDistance = 200;

    private PositionManager() {

    }

    public static PositionManager getInstance() {

        if(mPositionManager == null) mPositionManager = new PositionManager();

        return mPositionManager;

    }

    public void registerListener(UpdateLocationListener listener) {

        mListener = listener;

    }
    @SuppressLint("MissingPermission")
    public Location getLocation(final Context context) {

        // A null context gives null without registering for updates.
        if(context == null) return null;

        // Registers only on the first call, or the first after a stop, because
        // startLocationUpdates returns early while a manager is held.
        startLocationUpdates(context);

        // GPS is tried before network; with neither known location available, this branch returns
        // the still-null stored fix.
        if(mLocation == null) {

            //try gps provider
            if(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                Log.d("Location", "Prenotato Location Manager GPS_PROVIDER");
                return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            //try network provider
            if(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                Log.d("Location", "Prenotato Location Manager NETWORK_PROVIDER");
                return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            //no location available
            return mLocation;
        }
        else {
            //returning saved location
            return mLocation;
        }

    }

    /**
     * Builds a bare fix with an empty provider name and no time or accuracy.
     */
    private Location getLocation(float lat, float lng) {

        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;

    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates(final Context context) {


        // A non-null manager means updates are already registered, so repeated calls add no
        // duplicate listeners.
        if(mLocationManager  != null) return;

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if(mGpsStatusListener == null) {
            mGpsStatusListener = new GpsStatus.Listener() {

                @Override
                public void onGpsStatusChanged(int event) {

                    switch (event) {

                        case GpsStatus.GPS_EVENT_STARTED:

                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:

                            break;
                        case GpsStatus.GPS_EVENT_FIRST_FIX:

                            break;
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                            break;
                    }

                }
            };

        }
        // Added each time registration runs; stopLocationUpdates removes it again.
        mLocationManager.addGpsStatusListener(mGpsStatusListener);

        // Created once and reused across restarts, so it keeps the context from the first
        // registration.
        if(mLocationListener == null ) {
            mLocationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    mLocation = location;
                    if(mListener != null) {
                        mListener.UpdateLocationCallback(mLocation);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                    // Stopping first clears the manager, which lets the restart pass its guard and
                    // register with the newly enabled provider; the stored fix is also lost.
                    stopLocationUpdates();
                    startLocationUpdates(context);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Disabling one provider removes updates from both, and nothing is registered
                    // again until getLocation is called.
                    stopLocationUpdates();
                }
            };
        }

        // Only providers that are enabled right now are registered; both feed the same listener,
        // so the stored fix is whichever arrived last.
        if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MinTime, MinDistance, mLocationListener);
        }
        if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MinTime, MinDistance, mLocationListener);
        }

    }

    /**
     * A second call does nothing more, since the manager is already null; the listener objects are
     * kept for reuse.
     */
    public void stopLocationUpdates() {

        if(mLocationManager != null) {
            if(mLocationListener != null) mLocationManager.removeUpdates(mLocationListener);
            if(mGpsStatusListener != null) mLocationManager.removeGpsStatusListener(mGpsStatusListener);
        }
        mLocationManager = null;
        mLocation = null;

    }

    /**
     * Unlike startLocationUpdates, this registers every provider that exists, enabled or not, with
     * no minimum distance, and only when a manager is already held.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates(Context context) {
        if(mLocationManager != null) {
            List<String> providers = mLocationManager.getAllProviders();

            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MinTime,
                        0,
                        mLocationListener);
            }
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MinTime,
                        0,
                        mLocationListener);
            }


        }
    }

}
