/*
 * Singleton that wraps a Google Play services client and the fused location provider and passes
 * position fixes to an activity. setupFusedLocation, refreshLocationUpdates or start build and
 * connect the client; onConnected then tells the FusedLocationListener and calls
 * startLocationUpdates, which builds a LocationRequest from the current preset and registers this
 * object for updates. Each fix arrives in onLocationChanged, is stored (or replaced by a fixed
 * mock fix when MOCKED is set) and is passed to the UpdateLocationListener. The listeners, context
 * and instance are static, so all callers share them and the last registration replaces earlier
 * ones. Updates start only once a location permission is already granted; startLocationUpdates
 * itself never asks for one.
 */
package it.tallenex.aslib.location;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FusedLocationManager
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static String LOCATION = "LOCATION";
    /**
     * Global switch: while true, onLocationChanged, getCurrentLocation and getLastLocation all
     * ignore real data and use getMockedLocation instead.
     */
    public static boolean MOCKED = false;

    /**
     * Receives each non-null fix from onLocationChanged; set by start always, and by
     * setupFusedLocation or refreshLocationUpdates only when the activity implements the
     * interface.
     */
    protected static UpdateLocationListener mUpdateLocationListener;
    /**
     * Set only by start; without it onConnectionFailed logs but shows no toast.
     */
    private static Context mContext;
    /**
     * Starts as true, so onResume restarts nothing until stopLocationUpdates has actually removed
     * updates and set it false.
     */
    private boolean mRequestingLocationUpdates = true;
    private String mLastUpdateTime = null;
    private static FusedLocationManager mFusedLocationManager = null;
    /**
     * Cached request; setting it to null is how a new preset takes effect, because
     * createLocationRequest builds only when the field is null.
     */
    private LocationRequest mLocationRequest = null;
    private Location mCurrentLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Each preset is priority, interval and fastest interval in milliseconds, so real time asks
     * for high accuracy about every 10 s and accepts fixes as often as every 5 s.
     */
    public static LocationManagerPreset PresetRealTime = new LocationManagerPreset(LocationRequest.PRIORITY_HIGH_ACCURACY, 10000, 5000);
    public static LocationManagerPreset PresetNormal = new LocationManagerPreset(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 10000, 5000);
    public static LocationManagerPreset PresetPowerSaving = new LocationManagerPreset(LocationRequest.PRIORITY_LOW_POWER, 30000, 15000);
    /**
     * The preset the next built request uses; replaced only by refreshLocationUpdates.
     */
    private LocationManagerPreset _preset = PresetNormal;
    public static String[] REQUIRED_PERMISSION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Set by setupFusedLocation and told, from onConnected, each time the client connects.
     */
    protected static FusedLocationListener mFusedLocationListener;

    public static String REQUESTING_LOCATION_UPDATES_KEY = "REQUESTING_LOCATION_UPDATES_KEY";
    public static String LOCATION_KEY = "LOCATION_KEY";
    public static String LAST_UPDATED_TIME_STRING_KEY = "LAST_UPDATED_TIME_STRING_KEY";

    private FusedLocationManager() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static FusedLocationManager getInstance() {

        if (mFusedLocationManager == null) mFusedLocationManager = new FusedLocationManager();

        return mFusedLocationManager;
    }

    /**
     * Connecting is asynchronous: the result arrives later through onConnected or
     * onConnectionFailed on this object, which is registered for both.
     */
    private synchronized void buildGoogleApiClient(Activity activity) {

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * The request is built from _preset, PresetNormal until refreshLocationUpdates sets another;
     * refreshLocationUpdates drops the request, so the next call builds it from the new preset.
     */
    public void createLocationRequest() {

        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(_preset.getInterval());
            mLocationRequest.setFastestInterval(_preset.getFastInterval());
            mLocationRequest.setPriority(_preset.getPriority());
        }

    }

    @Deprecated
    private GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * False when no client has been built yet, as well as when one exists but is not connected.
     */
    public boolean isGoogleApiClientConnected() {
        if (mGoogleApiClient == null) {
            return false;
        }
        return mGoogleApiClient.isConnected();
    }

    /**
     * If the client is not connected this only triggers a connect and returns; onConnected calls
     * back here once the connection is up.
     */
    private void startLocationUpdates() {

        if (mGoogleApiClient == null) return;

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            return;
        }

        // The flag is set before the permission check below, so it reads true even when that check
        // returns early and nothing is registered.
        mRequestingLocationUpdates = true;

        createLocationRequest();

        // Either fine or coarse location is enough; with neither granted the method returns
        // silently and requests no permission.
        if (ActivityCompat.checkSelfPermission(mGoogleApiClient.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mGoogleApiClient.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission granted
            return;
        }
        // Registers this object, so fixes come back through onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    /**
     * The activity must implement FusedLocationListener, or the cast throws ClassCastException. An
     * existing client is reused and only reconnected if needed, so a later activity does not
     * replace the one the client was built with.
     */
    public void setupFusedLocation(Activity activity) {

        mFusedLocationListener = (FusedLocationListener)activity;
        if(activity instanceof UpdateLocationListener) {
            mUpdateLocationListener = (UpdateLocationListener)activity;
        }


        if (mGoogleApiClient != null) {

            if (!mGoogleApiClient.isConnected())
                mGoogleApiClient.connect();

        } else {
            buildGoogleApiClient(activity);

        }

    }

    /**
     * Requests only the permissions still missing, with request code 1, and returns false; the
     * user's answer comes later through the activity's permission result callback.
     */
    @Deprecated
    public boolean checkPermission(Activity activity) {

        List<String> permissionsNeeded = new ArrayList<>();

        for (String permission : Arrays.asList(REQUIRED_PERMISSION)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        if (permissionsNeeded.size() > 0) {

            String[] permissionArray = new String[permissionsNeeded.size()];
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(permissionArray), 1);

            return false;
        }

        return true;

    }

    /**
     * True only if every result is granted; an empty results array, from an interrupted request,
     * gives false.
     */
    public boolean processPermissions(@NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }


    /**
     * Switches preset and drops the cached request. With a client already built,
     * startLocationUpdates rebuilds the request from the new preset and registers again; otherwise
     * a new client is built and onConnected starts updates with that preset.
     */
    public void refreshLocationUpdates(Activity activity, LocationManagerPreset preset) {

        if(activity instanceof UpdateLocationListener) {
            mUpdateLocationListener = (UpdateLocationListener)activity;
        }
        _preset = preset;
        mLocationRequest = null;

        if (mGoogleApiClient == null) {
            buildGoogleApiClient(activity);
        } else {
            startLocationUpdates();
        }

    }

    /**
     * The ready callback runs before updates are requested, so the listener is told even when no
     * permission is granted and no update follows.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Log.d("Location", "Servizio Google Play connesso");

        if(mFusedLocationListener != null)
           mFusedLocationListener.FusedLocationReady();
        startLocationUpdates();
    }

    /**
     * Does nothing when there is no client or it is disconnected; the flag turns false only after
     * the updates are removed, which lets onResume restart them.
     */
    public void stopLocationUpdates() {

        if (mGoogleApiClient == null) return;
        if (!mGoogleApiClient.isConnected()) return;


        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mRequestingLocationUpdates = false;
    }

    public void onPause() {
        stopLocationUpdates();
    }

    /**
     * Restarts only when connected and updates were stopped earlier, such as by onPause.
     */
    public void onResume() {
        if (mGoogleApiClient == null) return;

        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) startLocationUpdates();
    }


    /**
     * Only logs; nothing here reconnects or restarts updates.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d("Location", "Servizio Google Play disconnesso");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if(mContext != null)
           Toast.makeText(mContext, connectionResult.toString(), Toast.LENGTH_SHORT).show();
        Log.d("Location", connectionResult.toString());
    }

    /**
     * When MOCKED is set the provider's location argument is discarded; a null location is stored
     * but never forwarded to the listener.
     */
    @Override
    public void onLocationChanged(Location location) {

        if(MOCKED) {
            mCurrentLocation = getMockedLocation();
        }
        else {
            mCurrentLocation = location;
        }

        if (mUpdateLocationListener != null && mCurrentLocation != null)
           mUpdateLocationListener.UpdateLocationCallback(mCurrentLocation);

    }

    /**
     * Returns a new object on each call, with provider "Mocked" and fixed coordinates; its time
     * and accuracy are left unset.
     */
    public Location getMockedLocation() {
        Location l = new Location("Mocked");
        l.setLatitude(46.07);
        l.setLongitude(13.23);
        return l;
    }

    /**
     * The fix stored by onLocationChanged, so null until the first update arrives.
     */
    public Location getCurrentLocation() {

        if(MOCKED) return getMockedLocation();

        return mCurrentLocation;
    }

    /**
     * Asks the fused provider for its cached fix instead of the stored one; null while no client
     * exists or it is not connected.
     */
    public Location getLastLocation() {

        if (MOCKED) {
            return getMockedLocation();
        }
        if (mGoogleApiClient == null) return null;

        if (!mGoogleApiClient.isConnected()) return null;

        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * The location must not be null, or reading its latitude throws NullPointerException.
     */
    public LatLng encapsulateLatLng(Location location) {

        return new LatLng(location.getLatitude(), location.getLongitude());

    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The listener l is
     * stored first, but refreshLocationUpdates replaces it with the activity whenever the activity
     * itself implements UpdateLocationListener, so l is then never called.
     */
    public static void start(Context context, LocationManagerPreset preset, UpdateLocationListener l) {

        FusedLocationManager.mUpdateLocationListener = l;
        FusedLocationManager.mContext = context;

        FusedLocationManager.getInstance().refreshLocationUpdates((Activity)context, preset);
    }

    public static void stop() {

        FusedLocationManager.getInstance().stopLocationUpdates();

    }

    /**
     * SUCCESS returns true; a resolvable error shows a non-cancelable dialog with request code
     * 2404 and returns false; any other error returns false with no dialog.
     */
    public static boolean checkPlayServices(Activity activity) {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Dialog dialog = apiAvailability.getErrorDialog(activity, resultCode, 2404);
                dialog.setCancelable(false);
                if(!dialog.isShowing()) {
                    dialog.show();
                }

            } else {
                return false;
            }
        }
        return resultCode == ConnectionResult.SUCCESS;

    }

    public static boolean canConnectWithGooglePlayServices(Context context) {

        return (getConnectionWithGooglePlayServicesResultCode(context) == ConnectionResult.SUCCESS);

    }

    /**
     * Returns the raw ConnectionResult code, so callers can tell apart the reasons that
     * canConnectWithGooglePlayServices collapses into false.
     */
    public static int getConnectionWithGooglePlayServicesResultCode(Context context) {

        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

    }

    /**
     * Values set once by the constructor: a LocationRequest priority plus an interval and a
     * fastest interval in milliseconds.
     */
    static class LocationManagerPreset {

        private int mPriority;
        private long mInterval;
        private long mFastInterval;

        public LocationManagerPreset(int priority, long interval, long fastInterval) {

            mPriority = priority;
            mInterval = interval;
            mFastInterval = fastInterval;

        }

        public long getInterval() {
            return mInterval;
        }
        public long getFastInterval() {
            return mFastInterval;
        }
        public int getPriority() {
            return mPriority;
        }
    }

    /**
     * Implemented by the activity passed to setupFusedLocation.
     */
    public interface FusedLocationListener {

        void FusedLocationReady();

    }
}
