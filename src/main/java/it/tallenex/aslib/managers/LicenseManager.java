/*
 * Decides whether the app is unlocked by checking if this device's ANDROID_ID appears in a list of
 * IDs delivered through the LicenseReceived callback. Update must supply the list before
 * isAppUnlocked is called.
 */
package it.tallenex.aslib.managers;

import android.content.Context;
import android.provider.Settings;

import it.tallenex.aslib.listeners.LicenseReceived;

import java.util.List;

public class LicenseManager implements LicenseReceived {

    private List<String> _result;
    private Context _context;
    private String _deviceID;

    public LicenseManager(Context context) {
        _context = context;
    }

    @Override
    public void Update(List<String> result) {
        _result = result;
    }

    /**
     * Ritorna l'ANDROID_ID del dispositivo, letto una sola volta e poi memorizzato.
     */
    private String getAndroidDeviceID() {
        if (_deviceID == null) {
            _deviceID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return _deviceID;
    }

    public boolean isAppUnlocked() {
        // Exact, case-sensitive match; an empty list yields false.
        for (String deviceID : _result) {
            if (deviceID.equals(getAndroidDeviceID())) {
                return true;
            }
        }
        return false;
    }
}
