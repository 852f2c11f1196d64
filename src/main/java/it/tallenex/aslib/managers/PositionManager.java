package it.tallenex.aslib.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.listeners.UpdateLocationListener;

import java.util.Calendar;
import java.util.List;

@Deprecated
public class PositionManager {
    /**
     * Valori sharedPrefs
     */
    public static final String LAT = "LAT";
    public static final String LG = "LG";
    public static final String LATLG_TIME = "LATLG_TIME";

    /**
     * Ultima posizione conosciuta
     */
    private static Location _location;
    /**
     * Minima distanza da rispettare, prima di indicare un aggiornamento.
     */
    public static long MinDistance = 2000;
    /**
     * Intervello tra gli aggiornamenti di default ogni 5 minuti
     */
    public static long MinTime = 300000;
    /**
     * Listener
     */
    private UpdateLocationListener _listener;
    /**
     * GPS status listener
     */
    private GpsStatus.Listener _gpsStatusListener;
    /**
     * Listener GPS / Network
     */
    private LocationListener _locationListener = null;
    /**
     * Per accedere al GPS manager
     */
    private LocationManager _locationManager = null;
    /**
     * Instance
     */
    private static PositionManager _positionManager = null;
    private PositionManager() {}
    public static PositionManager getInstance() {
        if (_positionManager == null) {
            _positionManager = new PositionManager();
        }
        return _positionManager;
    }

    /**
     * Register Listener
     */
    public void registerListener(UpdateLocationListener listener) {
        _listener = listener;
    }

    /**
     * Se la posizione salvata nello sharedPrefs non e' obsoleta viene ritornata quella.
     *
     * Altrimenti avvia gli aggiornamenti GPS / network e ritorna l'ultima posizione ricevuta,
     * oppure l'ultima conosciuta dai provider.
     *
     * Nel caso in cui riscontriamo un fallimento, ritorna la vecchia posizione salvata, l'importante e'
     * che venga restituita una posizione anche se non necessariamente a pochi metri di distanza.
     **/
    @SuppressLint({"Deprecation", "MissingPermission"})
    public Location getLocation(Context context) {
        // Il context e` necessario per accedere a vari servizi
        if (context == null) {
            return null;
        }
        // Ottiene l'ultima posizione dallo sharedPrefs se la locazione
        // e' obsoleta maggiore 12 ore si lancia un nuovo reperimento della locazione
        if (!isCachedLocationObsolete()) {
            return getCachedLocation();
        }
        // Fa partire tutti i check per l'update location requests GPS network etc.
        startLocationUpdates(context);
        // Se non e' ancora arrivata una posizione, prova l'ultima conosciuta dei provider
        if (_location == null) {
            if (_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                return _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                return _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // Nessuna posizione dai provider, ritorna quella cached se c'e'
            return getCachedLocation();
        }
        return _location;
    }

    /**
     * Check cached obsolete per limitare le chiamate al gps service
     */
    private boolean isCachedLocationObsolete() {
        if (SharedPrefsManager.getInstance().sharedPreferencesContains(LATLG_TIME)) {
            Long time = (Long)SharedPrefsManager.getInstance().getSharedPreferencesValue(LATLG_TIME, ApplicationHelper.ValueType.Long);
            long diff = Math.abs(Calendar.getInstance().getTimeInMillis() - time);
            long hours = diff / (1000 * 60 * 60);
            // Oltre 12 ore la posizione salvata e' obsoleta
            return (hours > 12);
        }
        return true;
    }

    /**
     * Ritorna l'ultima posizione salvata nello sharedPrefs.
     */
    private Location getCachedLocation() {
        if (SharedPrefsManager.getInstance().sharedPreferencesContains(LAT) &&
                SharedPrefsManager.getInstance().sharedPreferencesContains(LG)) {
            float lat = (Float)SharedPrefsManager.getInstance().getSharedPreferencesValue(LAT, ApplicationHelper.ValueType.Float);
            float lg = (Float)SharedPrefsManager.getInstance().getSharedPreferencesValue(LG, ApplicationHelper.ValueType.Float);
            return getLocation(lat, lg);
        }
        return null;
    }
    private Location getLocation(float lat, float lg) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lg);
        return l;
    }

    /**
     * Fa partire il servizio GPS
     */
    @SuppressWarnings({"MissingPermission", "Deprecation"})
    private void startLocationUpdates(final Context context) {
        // Esce subito se il location manager e' gia' presente
        if (_locationManager != null)
            return;

        // Viene utilizzato per accedere al gps
        _locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        if (_gpsStatusListener == null) {
            _gpsStatusListener = new GpsStatus.Listener() {
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        default:
                            return;
                    }
                }
            };
        }
        _locationManager.addGpsStatusListener(_gpsStatusListener);

        if (_locationListener == null) {
            _locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Aggiorna la variabile di posizione
                    _location = location;
                    // Chiama il listener delegate, lanciando la nuova posizione
                    if (_listener != null) {
                        _listener.UpdateLocation(location);
                    }
                    // Salva le informazioni nello shared prefs
                    SharedPrefsManager.getInstance().setSharedPreferencesValue(LAT, (float)location.getLatitude());
                    SharedPrefsManager.getInstance().setSharedPreferencesValue(LG, (float)location.getLongitude());
                    SharedPrefsManager.getInstance().setSharedPreferencesValue(LATLG_TIME, Calendar.getInstance().getTimeInMillis());
                    // Blocca ulteriori aggiornamenti
                    stopLocationUpdates();
                }
                public void onProviderEnabled(String provider) {
                    stopLocationUpdates();
                    startLocationUpdates(context);
                }
                public void onProviderDisabled(String provider) {
                    stopLocationUpdates();
                }
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                }
            };
        }

        // Iniza il processo di listening
        if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            _locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MinTime,
                    MinDistance,
                    _locationListener);
        }
        if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            _locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MinTime,
                    MinDistance,
                    _locationListener);
        }
    }

    /**
     * Ferma gli aggiornamenti e azzera il location manager e l'ultima posizione, cosi' la
     * prossima richiesta li riavvia.
     */
    public void stopLocationUpdates() {
        if (_locationManager != null)
            _locationManager.removeUpdates(_locationListener);
        _locationManager = null;
        _location = null;
    }


    /**
     * Richiede aggiornamenti di localizzazione
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates(final Context context) {
        if (_locationManager != null) {
            List<String> providerlist = _locationManager.getAllProviders();
            if (providerlist.contains(LocationManager.GPS_PROVIDER)) {
                _locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MinTime,
                        0,
                        _locationListener);
            }
            if (providerlist.contains(LocationManager.NETWORK_PROVIDER)) {
                _locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MinTime,
                        0,
                        _locationListener);
            }
        }
    }
}
