/*
 * Tests aslib's dialog helpers on a plain Activity. Before each test that activity becomes
 * SharedPrefsManager's context and ApplicationHelper.CURRENTCONTEXT, since the base setup clears
 * both. Dialogs call handlers on a caller object by method name, and Caller counts its yes and no
 * calls. Each test builds dialogs, reads them through ShadowAlertDialog, clicks their buttons and
 * idles the main looper. It then checks the counts, the texts, the started activities, the toasts,
 * and which dialog is the latest.
 */
package it.tallenex.aslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.helpers.AdvertiseHelper;
import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.helpers.DialogFactory;
import it.tallenex.aslib.helpers.NewsHelper;
import it.tallenex.aslib.helpers.SmartDialog;
import it.tallenex.aslib.managers.SharedPrefsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** aslib's DialogFactory, SmartDialog, NewsHelper and AdvertiseHelper. */
public class DialogsTest extends AppTestBase {
    private Activity activity;

    @Before
    public void context() {
        activity = Robolectric.setupActivity(Activity.class);
        // Both must point at this activity before any helper runs, and Caller.next opens its
        // dialog on CURRENTCONTEXT.
        SharedPrefsManager.getInstance().setContext(activity);
        ApplicationHelper.CURRENTCONTEXT = activity;
    }

    /** A caller whose handlers the dialogs find by name. */
    static class Caller {
        int yes, no;

        /**
         * This method is private, yet dialogFactoryBuildsCallsAndClears expects a call to it, so
         * the lookup by name must reach private methods.
         */
        private void yes() {
            yes++;
        }

        void no() {
            no++;
        }

        /** A handler that sets up and shows a follow-up dialog. */
        void next() {
            DialogFactory.setCaller(this);
            DialogFactory.setPositiveText("Ok");
            DialogFactory.setPositiveMethod("no");
            DialogFactory.makeDialog((Activity) ApplicationHelper.CURRENTCONTEXT);
        }
    }

    private static void click(AlertDialog dialog, int button) {
        // idle runs whatever the click posted to the main looper before the test reads any result.
        dialog.getButton(button).performClick();
        idle();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf makes a null title read "null", so the empty-title checks can tell a
        // missing title from an empty one.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void dialogFactoryBuildsCallsAndClears() {
        Caller caller = new Caller();
        View view = new TextView(activity);
        DialogFactory.setCaller(caller);
        DialogFactory.setTitle("Title");
        DialogFactory.setMessage("Message");
        DialogFactory.setIcon(it.tallenex.aslib.R.drawable.light);
        DialogFactory.setView(view);
        DialogFactory.setPositiveText("Yes");
        DialogFactory.setPositiveMethod("yes");
        DialogFactory.setNegativeText("No");
        DialogFactory.setNeutralText("Later");
        // makeDialog both builds and shows the dialog from the values set above.
        AlertDialog dialog = DialogFactory.makeDialog(activity);

        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Title", title(dialog));
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals(it.tallenex.aslib.R.drawable.light, shadowOf(dialog).getIconId());
        assertSame(view, shadowOf(dialog).getView());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The positive button calls the method named by setPositiveMethod on the caller. No method
        // is named for the negative or neutral buttons here.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, caller.yes);
        // A dialog made after the click has no title, so the earlier settings do not carry over to
        // it.
        assertEquals("", title(DialogFactory.makeDialog(activity)));

        // Dismissing without a click is expected to leave nothing for the following dialog either.
        DialogFactory.setTitle("Again");
        DialogFactory.makeDialog(activity).dismiss();
        idle();
        assertEquals("", title(DialogFactory.makeDialog(activity)));

        DialogFactory.setCaller(caller);
        DialogFactory.setPositiveText("Next");
        DialogFactory.setPositiveMethod("next");
        // The first click calls next, which shows a second dialog, and clicking that one calls no
        // once.
        click(DialogFactory.makeDialog(activity), AlertDialog.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, caller.no);
    }

    @Test
    public void smartDialogOverloads() {
        Caller caller = new Caller();
        int close = it.tallenex.aslib.R.string.close, name = it.tallenex.aslib.R.string.app_name;
        // Eleven overloads, taking texts or string resource ids, an optional custom view, and null
        // or named handlers. Each one's index is used in the failure message.
        List<AlertDialog> dialogs = Arrays.asList(
                SmartDialog.build(activity, null, "Ok", "T", "M"),
                SmartDialog.build(activity, caller, null, "yes", "Ok", "T", "M"),
                SmartDialog.build(activity, caller, null, "yes", "Ok", "no", "Close", "T", "M"),
                SmartDialog.build(activity, null, close, name, name),
                SmartDialog.build(activity, caller, null, "yes", close, name, name),
                SmartDialog.build(activity, caller, null, "yes", close, "no", close, name, name),
                SmartDialog.build(activity, new TextView(activity), caller, null, "yes", "Ok", "no", "Close", "T", "M"),
                SmartDialog.build(activity, caller, null, "yes", close, "no", close, null, null, name, name),
                SmartDialog.build(activity, new TextView(activity), caller, null, "yes", "no", null, close, close, null, name, name),
                SmartDialog.build(activity, caller, null, "yes", "Ok", "no", "Close", null, "Later", "T", "M"),
                SmartDialog.build(activity, new TextView(activity), caller, null, "yes", "no", null, "Ok", null, null, "T", null));
        // The visible buttons expected per overload, in the same order. For example, index 9
        // passes Ok, Close and Later and expects 3.
        int[] buttons = {1, 1, 2, 1, 1, 2, 2, 2, 2, 3, 1};
        for (int i = 0; i < dialogs.size(); i++) {
            AlertDialog dialog = dialogs.get(i);
            dialog.show();
            assertFalse(shadowOf(dialog).isCancelable());
            int shown = 0;
            // Counts the visible buttons among positive, negative and neutral.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
                if (dialog.getButton(which).getVisibility() == View.VISIBLE)
                    shown++;
            assertEquals("overload " + i, buttons[i], shown);
            String title = title(dialog);
            // Overloads given resource ids take the app_name string as title, and the others take
            // "T".
            assertTrue(title.equals("T") || title.equals("Brightness Manager"));
            // The positive button is clicked first, and the negative one only when it is shown,
            // which the counts below depend on.
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE)
                click(dialog, AlertDialog.BUTTON_NEGATIVE);
        }
        // the first and the fourth have no target: they only close
        assertEquals(9, caller.yes);
        // Six dialogs, at indices 2 and 5 to 9, show a negative button and name no. The last
        // dialog names no but shows one button, so its no is never clicked.
        assertEquals(6, caller.no);
        // The fourth dialog's positive text comes from the close resource, and since it has no
        // target, the click only closes it.
        assertEquals("Close", dialogs.get(3).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialogs.get(3).isShowing());
    }

    @Test
    public void newsOncePerVersionUnlessForced() {
        // Empty text shows no dialog at all.
        NewsHelper.showNews(activity, "");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        NewsHelper.showNews(activity, "What's new");
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", title(tips));
        assertEquals("What's new", shadowOf(tips).getMessage().toString());
        assertEquals("Close", tips.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The same text a second time shows nothing new, so the latest dialog is still the first
        // one.
        NewsHelper.showNews(activity, "What's new");
        assertSame(tips, ShadowAlertDialog.getLatestAlertDialog());
        // Force shows the dialog again even though this text was shown before.
        NewsHelper.showNews(activity, "What's new", NewsHelper.ShowStrategy.Force);
        assertFalse(tips == ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Calls showBuy ten times. The first nine must show nothing, and the latest dialog after the
     * tenth is returned.
     */
    private AlertDialog tenthBuy(boolean lite) {
        for (int call = 1; call < 10; call++) {
            AdvertiseHelper.showBuy(activity, lite, "com.example.app");
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        AdvertiseHelper.showBuy(activity, lite, "com.example.app");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void buyDialogEveryTenthCall() {
        AlertDialog full = tenthBuy(false);
        assertEquals("Do you like this app? Rate it on the store.", shadowOf(full).getMessage().toString());
        assertFalse(shadowOf(full).isCancelable());
        // The neutral button starts the store page of the given package, matching the URI that
        // MarketPlaceAppHelper.openMarketPlace builds.
        click(full, AlertDialog.BUTTON_NEUTRAL);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", store.getDataString());

        // Clears the latest dialog so that the null checks on the next nine calls hold. The call
        // count carries on, and ten more calls are needed again.
        ShadowAlertDialog.reset();
        full = tenthBuy(false);
        // The negative button turns no-disturb on and says so in a toast.
        click(full, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ApplicationHelper.isNoDisturb());
        assertEquals("You won't be asked again.", ShadowToast.getTextOfLatestToast());

        ShadowAlertDialog.reset();
        // The lite run still expects a dialog on its tenth call, although no-disturb is now on.
        AlertDialog lite = tenthBuy(true);
        assertEquals("Get the full version on the store to unlock every feature.", shadowOf(lite).getMessage().toString());
        // The lite dialog hides its negative button, and its positive button only closes it
        // without starting any activity.
        assertEquals(View.GONE, lite.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(lite, AlertDialog.BUTTON_POSITIVE);
        assertFalse(lite.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        AdvertiseHelper.showLiteMessage(activity);
        assertEquals("This feature is in the full version only.", ShadowToast.getTextOfLatestToast());
    }
}
