package it.tallenex.aslib.listeners;

import android.location.Location;

/**
 * Receives each new fix that the managers' PositionManager gets.
 */
public interface UpdateLocationListener {
    public void UpdateLocation(Location location);
}
