/*
 * Callback that FusedLocationManager and PositionManager call with each new location fix.
 */
package it.tallenex.aslib.location;

import android.location.Location;

public interface UpdateLocationListener {
    public void UpdateLocationCallback(Location location);
}
