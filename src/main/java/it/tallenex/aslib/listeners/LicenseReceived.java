package it.tallenex.aslib.listeners;

import java.util.List;

/**
 * Receives the device ids that hold a licence.
 */
public interface LicenseReceived {
    public void Update(List<String> result);
}
