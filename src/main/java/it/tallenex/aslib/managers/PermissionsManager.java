package it.tallenex.aslib.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions and the system-settings write permission, shared by the whole app.
 */
public class PermissionsManager {

    public static String[] REQUIRED_PERMISSION = new String[0];
    public static final int PERMISSIONS_REQUEST = 1;
    public static final int WRITE_SETTINGS_REQUEST = 2;

    private static PermissionsManager _instance = null;

    private PermissionsManager() {}

    public static PermissionsManager getInstance() {
        if (_instance == null)
            _instance = new PermissionsManager();
        return _instance;
    }

    /**
     * Asks for the required permissions not yet granted. False means that it asked, and the
     * answer goes to the activity's onRequestPermissionsResult.
     */
    public boolean checkPermission(Activity activity) {
        List<String> permissionsNeeded = new ArrayList<>();

        for (String permission : REQUIRED_PERMISSION) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(permission);
        }

        if (permissionsNeeded.isEmpty())
            return true;

        ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[0]), PERMISSIONS_REQUEST);
        return false;
    }

    /**
     * True only when every result is granted.
     */
    public boolean processPermissions(@NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * True when the app may write the system settings; else it opens the system's screen that
     * allows it, for a result that goes to the activity's onActivityResult.
     */
    public boolean checkWriteSettings(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity))
            return true;

        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
        return false;
    }
}
