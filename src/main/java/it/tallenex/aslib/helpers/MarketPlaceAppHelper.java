package it.tallenex.aslib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketPlaceAppHelper {
	/**
	 * Opens the app store's page of the given package.
	 */
	public static void openMarketPlace(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
