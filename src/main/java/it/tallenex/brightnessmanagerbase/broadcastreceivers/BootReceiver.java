/*
 * Responds to the boot-completed broadcast by starting the periodic brightness updates 15 seconds
 * later. Any other action only stores the context in the shared helper field.
 */
package it.tallenex.brightnessmanagerbase.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.tallenex.aslib.helpers.ApplicationHelper;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ApplicationHelper.CURRENTCONTEXT=context;
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Start the service
			BrightReceiver.StartService(15, context);
		}
	}

}
