package it.tallenex.aslib.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.listeners.UpdateLocationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class FusedLocationManager implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Controlla il settings che volgiamo utilizzare
     */
    public static LocationManagerPreset PresetRealTime = new LocationManagerPreset(
            LocationRequest.PRIORITY_HIGH_ACCURACY,
            10*1000,
            5*1000 );
    public static LocationManagerPreset PresetNormal = new LocationManagerPreset(
            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
            10*1000,
            5*1000 );
    public static LocationManagerPreset PresetPowerSaving = new LocationManagerPreset(
            LocationRequest.PRIORITY_LOW_POWER,
            30*1000,
            15*1000 );
    /**
     * Permission
     */
    public static String[] REQUIRED_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    protected static UpdateLocationListener _updateLocationListener;
    protected static FusedLocationListener _fusedLocationListener;
    public static boolean MOCKED;
    public static String LOCATION = "LOCATION";
    public static String REQUESTING_LOCATION_UPDATES_KEY = "REQUESTING_LOCATION_UPDATES_KEY";
    public static String LOCATION_KEY = "LOCATION_KEY";
    public static String LAST_UPDATED_TIME_STRING_KEY = "LAST_UPDATED_TIME_STRING_KEY";
    // Instance
    private static FusedLocationManager _fusedLocationManager = null;
    // I settings di default
    private LocationManagerPreset _preset = PresetNormal;
    // Required for setting up the locationRequest
    private boolean _requestingLocationUpdates = true;
    private String _lastUpdateTime = null;
    // LocationRequest
    private LocationRequest _locationRequest = null;
    // Last location
    private Location _currentLocation = null;
    private GoogleApiClient _googleApiClient = null;
    private static Context _context;

    private FusedLocationManager() {}

    public static FusedLocationManager getInstance() {
        if (_fusedLocationManager == null) {
            _fusedLocationManager = new FusedLocationManager();
        }
        return _fusedLocationManager;
    }

    private synchronized void buildGoogleApiClient(Activity activity) {
        _googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        _googleApiClient.connect();
    }

    /**
     * Crea l'oggetto LocationRequest che ha tutti i paramentri
     * necessari per le richieste di locazioni.
     */
    public void createLocationRequest() {
        if (_locationRequest == null) {
            _locationRequest = new LocationRequest();
            _locationRequest.setInterval(_preset.getInterval());
            _locationRequest.setFastestInterval(_preset.getFastInterval());
            _locationRequest.setPriority(_preset.getPriority());
        }
    }

    /**
     * Richiede l'update delle locazioni. Viene chiamato da refreshLocationUpdates
     * se il client esiste già, da onConnected e da onResume.
     */
    @SuppressWarnings({"MissingPermission"})
    private void startLocationUpdates() {
        // An unconnected client is connected first; onConnected then comes back here.
        if (!_googleApiClient.isConnected()) {
            _googleApiClient.connect();
            return;
        }
        // Request location updates
        _requestingLocationUpdates = true;
        createLocationRequest();
        LocationServices.FusedLocationApi
                .requestLocationUpdates(_googleApiClient, _locationRequest, this);
    }

    /**
     * Setup per il FusedLocation
     */
    public void setupFusedLocation(Activity activity) {
        _fusedLocationListener = (FusedLocationListener)activity;
        buildGoogleApiClient(activity);
    }

    /**
     * Controlla il permesso, richiedendo quelli mancanti
     */
    public boolean checkPermission(Activity activity) {
        List<String> permissionList = new ArrayList<>();
        for (String perm : Arrays.asList(REQUIRED_PERMISSION)) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(perm);
            }
        }
        if (permissionList .size() > 0) {
            ActivityCompat.requestPermissions(
                    activity,
                    permissionList.toArray(new String[permissionList.size()]),
                    1
            );
            return false;
        }
        return true;
    }

    /**
     * Permission callback
     */
    public boolean processPermissions(@NonNull String permissions[], @NonNull int[] grantResults) {
        for(int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * Imposta il preset e avvia l'update delle locazioni, creando il client se necessario.
     *
     * Esempio:
     *
     * getInstance().refreshLocationUpdates(getActivity(), PresetRealTime);
     *
     */
    public void refreshLocationUpdates(Activity activity, LocationManagerPreset preset) {
        _preset = preset;
        _locationRequest = null;
        if (_googleApiClient == null) {
            buildGoogleApiClient(activity);
        }
        else {
            startLocationUpdates();
        }
    }

    /**
     * Raggiunto solo nel caso in cui è tutto OK, e si può iniziare l'update delle locazioni
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Ritornato al fragment / listener
        if (_fusedLocationListener != null) {
            _fusedLocationListener.FusedLocationReady();
        }
        startLocationUpdates();
    }

    /**
     * Stop updates di locazione
     */
    public void stopLocationUpdates() {
        if (_googleApiClient == null) {
            return;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(_googleApiClient, this);
        _requestingLocationUpdates = false;
    }

    /**
     * Stop automatico quando il fragment va in pausa
     */
    public void onPause() {
        stopLocationUpdates();
    }

    /**
     * Riattiva quando il fragment ritorna dal stato background
     */
    public void onResume() {
        if (_googleApiClient == null) {
            return;
        }
        if (    _googleApiClient.isConnected() &&
                !_requestingLocationUpdates       ) {
            startLocationUpdates();
        }
    }

    /**
     * Metodo raggiungibile se si verificano problemi durante la connessione al servizio
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        if (_context != null)
            Toast.makeText(_context, result.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Viene chiamato quando la connessione al servizio viene sospesa
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Se vorremo leggere la location appena viene aggiornata popolare questo metodo,
     * altrimenti sarà necessario applicare il getLocation dopo qualche intervallo.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Viene utilizzato nel caso di una mock location
        if (MOCKED) {
            _currentLocation = getMockedLocation();
        }
        else {
            _currentLocation = location;
        }
        setCachedLocation(_currentLocation);
        // Inoltra l'informazione al metodo
        if (_updateLocationListener != null) {
            if (_currentLocation != null) {
                _updateLocationListener.UpdateLocation(_currentLocation);
            }
        }
    }

    /**
     * Ritorna una locazione fissa, usata quando MOCKED è attivo
     */
    public Location getMockedLocation() {
        Location l = new Location("Mocked");
        l.setLatitude(46.0710668);
        l.setLongitude(13.23457940000003);
        return l;
    }

    public Location getCurrentLocation() {
        if (MOCKED) {
            return getMockedLocation();
        }
        return _currentLocation;
    }

    /**
     * Ottiene l'ultima locazione se il _googleApiClient è pronto; nel caso in cui non riesce
     * ad ottenerla, ritorna la copia cached dalle shared preferences.
     */
    public Location getLastLocation() {
        if (MOCKED) {
            return getMockedLocation();
        }
        if (_googleApiClient == null) {
            return null;
        }
        if (!_googleApiClient.isConnected()) {
            return null;
        }
        Location l = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);
        if (l == null) {
            return getCachedLocation();
        }
        return l;
    }

    public LatLng encapsulateLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Locazione SharedPreferences Cache mode
     */
    public Location getCachedLocation() {
        String location = (String) SharedPrefsManager.getInstance().getSharedPreferencesValue(LOCATION, ApplicationHelper.ValueType.String);
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        String[] latlng = location.split(",");
        double lat = Double.parseDouble(latlng[0]);
        double lng = Double.parseDouble(latlng[1]);
        Location l = new Location("cached");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }
    public void setCachedLocation(Location location) {
        String value =  String.format("%s,%s", location.getLatitude(), location.getLongitude());
        SharedPrefsManager.getInstance().setSharedPreferencesValue(LOCATION, value);
    }

    /**
     * Un metodo generico per l'inizio del processo updating location
     *
     * Esempio usando:
     *
     * FusedLocationManager.start(getActivity(), FusedLocationManager.PresetRealTime, this);
     */
    public static void start(Context context, LocationManagerPreset preset, UpdateLocationListener updateLocationListener) {
        _updateLocationListener = updateLocationListener;
        _context = context;
        getInstance().refreshLocationUpdates((Activity)context, preset);
    }

    /**
     * Metodo generico che ferma l'update delle locazioni
     */
    public static void stop() {
        getInstance().stopLocationUpdates();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, _requestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, _currentLocation);
        savedInstanceState.putString(LAST_UPDATED_TIME_STRING_KEY, _lastUpdateTime);
    }

    public void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Update the value of _requestingLocationUpdates
            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                _requestingLocationUpdates = savedInstanceState.getBoolean(REQUESTING_LOCATION_UPDATES_KEY);
            }
            // Update the value of _currentLocation
            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                _currentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }
            // Update the value of _lastUpdateTime.
            if (savedInstanceState.keySet().contains(LAST_UPDATED_TIME_STRING_KEY)) {
                _lastUpdateTime = savedInstanceState.getString(LAST_UPDATED_TIME_STRING_KEY);
            }
        }
    }

    /**
     * Classe contenente i settings per FusedLocation
     */
    static class LocationManagerPreset {
        private int _priority;
        private long _interval;
        private long _fastInterval;
        public LocationManagerPreset(int priority, long interval, long fastInterval) {
            this._priority = priority;
            this._interval = interval;
            this._fastInterval = fastInterval;
        }
        public long getInterval() {
            return _interval;
        }
        public long getFastInterval() {
            return _fastInterval;
        }
        public int getPriority() {
            return _priority;
        }
    }

    /**
     * Delegate
     */
    public interface FusedLocationListener {
        void FusedLocationReady();
    }
}
