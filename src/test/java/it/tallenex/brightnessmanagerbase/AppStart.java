package it.tallenex.brightnessmanagerbase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

import it.tallenex.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches MainActivity under Robolectric as the launcher would, after the
 * user has granted location and the writing of system settings, with the device at -Dlat/-Dlon
 * (when given) in the place that the geocoder names -Dplace (when given), and prints the main
 * screen. Run: mvn -q test -Dtest=AppStart -Dlat=46.07 -Dlon=13.23 -Dplace=Udine
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        TimeZone.setDefault(null); // the machine's own time zone, not the tests' fixed noon
        grant(true);
        String lat = System.getProperty("lat"), lon = System.getProperty("lon");
        if (lat != null && lon != null)
            placeDevice(Double.parseDouble(lat), Double.parseDouble(lon), System.getProperty("place"));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        System.out.println("Service:    " + text(activity, R.id.tvService) + " [" + text(activity, R.id.bnPauseResume) + "]");
        System.out.println("Place:      " + text(activity, R.id.tvLocation));
        System.out.println("Sunrise:    " + text(activity, R.id.btSunrise));
        System.out.println("Sunset:     " + text(activity, R.id.btSunset));
        System.out.println("Brightness: " + text(activity, R.id.btCurrentBrightness));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
