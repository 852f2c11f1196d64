/*
 * Static helpers for location fixes: the distance and speed between two fixes, a check that
 * rejects implausible jumps, checks for whether mock locations can be in effect or the GPS
 * provider is on, and a storage size test. The two-fix helpers return -1 when either fix is null,
 * and the jump check treats a missing fix as acceptable. Time gaps come from
 * MyDateUtils.getDiffInMinutes.
 */
package it.tallenex.aslib.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

import it.tallenex.aslib.utils.MyDateUtils;

public class LocationUtils {

    /**
     * Calcola la velocità in m/h a partire da due punti e da un'intervallo di tempo
     *
     * @param currentLocation
     * @param previousLocation
     * @return Float
     */
    public static float getVelocityFromTwoLocations(Location currentLocation, Location previousLocation) {

        // -1 marks a missing fix. Otherwise metres are divided by the minute gap and multiplied by
        // 60, so 1000 m over 10 minutes gives 100 × 60 = 6000 m/h.
        if(currentLocation == null || previousLocation == null) return -1.0f;

        // A zero-minute gap makes the float division give Infinity, or NaN when the distance is
        // also 0.
        return ((currentLocation.distanceTo(previousLocation)) / MyDateUtils.getDiffInMinutes(previousLocation.getTime(), currentLocation.getTime())) * 60;

    }

    /**
     * -1 marks a missing fix; otherwise the distance in metres from Location.distanceTo.
     */
    public static float getDistanceFromTwoLocations(Location currentLocation, Location previousLocation) {

        if(currentLocation == null || previousLocation == null) return -1.0f;

        return currentLocation.distanceTo(previousLocation);

    }

    /**
     * Any setting value other than "0" counts as enabled; an unset setting counts as disabled.
     */
    private static boolean isMockSettingsON(Context context) {
        // returns true if mock location enabled, false if not enabled.
        String setting = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION);
        // Compares against the literal "0", so a null setting and "0" both give false.
        return setting != null && !setting.equals("0");
    }

    /**
     * Looks up every installed package's requested permissions and counts those, other than this
     * app, that ask for ACCESS_MOCK_LOCATION; one match is enough. That is one package lookup per
     * installed app, so it is not cheap.
     */
    private static boolean areThereMockPermissionApps(Context context) {
        int count = 0;

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if(requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if(requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName()))
                        {
                            count++;
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                // A package that disappears between the listing and the lookup is logged and
                // skipped, not counted.
                Log.e("Got exception " , e.getMessage());
            }
        }

        if(count>0)
            return true;
        return false;
    }

    public static boolean canLocationBeMocked(Context context) {

        // The && short-circuits, so the package scan runs only when the mock setting is on.
        return (isMockSettingsON(context) && areThereMockPermissionApps(context));

    }

    public static boolean canFusedLocationBeInstalled() {

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Multiplies block size by total block count, which gives the partition's whole size, not
        // its free space; the long cast stops int overflow. For example 4096-byte blocks × 65536
        // blocks is exactly 256 MiB and passes.
        long bytesAvailable = (long)stat.getBlockSize() * stat.getBlockCount();
        if( bytesAvailable >= (256 * 1024L * 1024L) )
        {
            return true;
        }
        return false;
    }

    public static boolean isLocationAttendable(Location location) {
        // With no previous fix the check below is skipped, so this overload always returns true.
        return isLocationAttendable(location, null);
    }

    /**
     * Returns false only when both fixes exist, they lie more than 30000 m apart and the minute
     * gap is below 15; for example 40 km in 10 minutes is rejected, while 40 km in 20 minutes
     * passes.
     */
    public static boolean isLocationAttendable(Location currentLocation, Location previousLocation) {
        if(currentLocation != null && previousLocation != null) {
            float distance = LocationUtils.getDistanceFromTwoLocations(currentLocation, previousLocation);
            long diffs = MyDateUtils.getDiffInMinutes(currentLocation.getTime(), previousLocation.getTime());
            // a jump of more than 30 km in less than 15 minutes is not credible
            if (distance > 30000 && diffs < 15)
                return false;
        }
        return true;
    }


    public static boolean isGpsEnabled (Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // False when the system gives no location service, as well as when GPS is off.
        if(service != null)
            return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        else
            return false;
    }
}
