/*
 * Shows purchase and rating prompts. showBuy(Context, …) keeps a counter under the COUNTER
 * preference key and builds its dialog only when that counter reaches 10; its buttons close the
 * dialog, open the store page through MarketPlaceAppHelper, or, outside the lite version, switch
 * on the no-disturb flag in ApplicationHelper. The other two methods show the lite message, one
 * through SmartDialog and one as a toast.
 */
package it.tallenex.aslib.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import it.tallenex.aslib.R;
import it.tallenex.aslib.managers.SharedPrefsManager;

public class AdvertiseHelper {
	public static String COUNTER = "COUNTER";

	public static void showBuy(final Context context, boolean isLite, final String marketPlaceName) {
		String message = isLite ? context.getResources().getString(R.string.buy_lite) : context.getResources().getString(R.string.buy);
		String nodisturb = context.getResources().getString(R.string.nodisturb);
		final String silence = context.getResources().getString(R.string.silence);
		String close = context.getResources().getString(R.string.close);
		String evaluate = context.getResources().getString(R.string.evaluate);

		int counter = 1;
		// Worked example: a stored 8 becomes 9 and is saved with no dialog; a stored 9 becomes 10,
		// the key is reset to 0 and the dialog appears.
		int counterValue = (Integer)SharedPrefsManager.getInstance().getSharedPreferencesValue(COUNTER, ApplicationHelper.ValueType.Integer) + 1;

		// The dialog is shown only once every 10 calls
		if (counterValue >= 10)
			SharedPrefsManager.getInstance().setSharedPreferencesValue(COUNTER, 0);
		else
		{
			counter = 0;
			SharedPrefsManager.getInstance().setSharedPreferencesValue(COUNTER, counterValue);
		}

		if (counter == 0)
			return;

		// Not cancelable, so the back key cannot dismiss it; a button must be pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message)
		.setTitle("")
		.setCancelable(false)
		.setPositiveButton(close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setNeutralButton(evaluate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				MarketPlaceAppHelper.openMarketPlace(context, marketPlaceName);
				dialog.cancel();
			}
		});

		if (!isLite) {
			// Persists NODISTURB as true, which ApplicationHelper.isNoDisturb() then reports; the
			// toast uses ApplicationHelper.CURRENTCONTEXT, not the passed context.
			builder.setNegativeButton(nodisturb, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Toast.makeText(ApplicationHelper.CURRENTCONTEXT, silence, Toast.LENGTH_LONG).show();

					ApplicationHelper.isNoDisturb(true);

					dialog.cancel();
				}
			});
		}

		AlertDialog alert = builder.create();

		alert.show();
	}

	public static void showBuy(Activity activity)
	{
		String message = activity.getResources().getString(R.string.litemessage);

		SmartDialog.build(activity, activity, R.drawable.locked_app, "buy", "Buy", null, "Close", "Buy", message).show();
	}

	public static void showLiteMessage(Context context)
	{
		String message = context.getResources().getString(R.string.litemessage);

		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
