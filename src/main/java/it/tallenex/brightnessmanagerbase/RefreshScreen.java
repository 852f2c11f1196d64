/*
 * Brief activity that sets its own window brightness from the "brightness_value" extra, defaulting
 * to 0.5, then closes itself after 1000 ms. A Handler created in onCreate receives the delayed
 * DELAYED_MESSAGE on the main thread and calls finish().
 */
package it.tallenex.brightnessmanagerbase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class RefreshScreen extends Activity {
    private static final int DELAYED_MESSAGE = 1;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == DELAYED_MESSAGE)
                    finish();
                super.handleMessage(msg);
            }
        };

        float currentBrightness = getIntent().getFloatExtra("brightness_value", 0.5f);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // WindowManager.LayoutParams.screenBrightness takes 0 to 1 for this window; a negative
        // value means the system default.
        layout.screenBrightness = currentBrightness;
        getWindow().setAttributes(layout);

        Message message = handler.obtainMessage(DELAYED_MESSAGE);
        handler.sendMessageDelayed(message, 1000);
    }
}
