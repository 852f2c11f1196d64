package it.tallenex.brightnessmanagerbase;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.tallenex.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnTheMainScreen() {
        grant(true);
        placeDevice(46.07, 13.23, "Udine");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Service started", ((TextView) activity.findViewById(R.id.tvService)).getText().toString());
        assertEquals("Pause", ((Button) activity.findViewById(R.id.bnPauseResume)).getText().toString());
        assertEquals("Udine", ((TextView) activity.findViewById(R.id.tvLocation)).getText().toString());
        assertTrue(((Button) activity.findViewById(R.id.btCurrentBrightness)).getText().toString().matches("Brightness: \\d+%"));
    }
}
