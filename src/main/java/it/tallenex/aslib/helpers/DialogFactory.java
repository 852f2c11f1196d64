/*
 * Builds AlertDialogs from static settings: callers set the title, message, icon, view, button
 * texts and, per button, the name of a method on a caller object, then call makeDialog, which
 * shows the dialog and returns it. A button is added only when its text is set, and clicking it
 * invokes the named method by reflection. Because the settings are shared statics, one dialog's
 * setup must finish before the next begins; each click and each dismissal clears all of them
 * through invalidate.
 */
package it.tallenex.aslib.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DialogFactory
{
	private static String _title = null;

	public static void setTitle(String value)
	{
		_title = value;
	}

	private static String _message = null;

	public static void setMessage(String value)
	{
		_message = value;
	}

	private static String _positiveText = null;

	public static void setPositiveText(String value)
	{
		_positiveText = value;
	}

	private static String _positiveMethod = null;

	public static void setPositiveMethod(String value)
	{
		_positiveMethod = value;
	}

	private static String _neutralText = null;

	public static void setNeutralText(String value)
	{
		_neutralText = value;
	}

	private static String _neutralMethod = null;

	public static void setNeutralMethod(String value)
	{
		_neutralMethod = value;
	}

	private static String _negativeText = null;

	public static void setNegativeText(String value)
	{
		_negativeText = value;
	}

	private static String _negativeMethod = null;

	public static void setNegativeMethod(String value)
	{
		_negativeMethod = value;
	}

	private static Object _caller = null;

	public static void setCaller(Object value)
	{
		_caller = value;
	}

	private static Integer _icon = null;

	public static void setIcon(Integer value)
	{
		_icon = value;
	}

	private static View _view = null;

	public static void setView(View value)
	{
		_view = value;
	}

	/**
	 * Resets every setting to null, so anything not set again before the next makeDialog is left
	 * out of it.
	 */
	public static void invalidate()
	{
		_title = null;
		_message = null;
		_positiveText = null;
		_positiveMethod = null;
		_neutralText = null;
		_neutralMethod = null;
		_negativeText = null;
		_negativeMethod = null;
		_caller = null;
		_icon = null;
		_view = null;
	}

	public static AlertDialog makeDialog(Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (_message != null)
			builder.setMessage(_message);

		if (_title != null)
			builder.setTitle(_title);

		// Not cancelable, so the back key does not close it; a button is needed.
		builder.setCancelable(false);

		if (_icon != null)
			builder.setIcon(_icon);

		if (_view != null)
			builder.setView(_view);

		// The handlers are taken when the dialog is built, so a dialog that a handler sets up and
		// shows keeps its own after this one's state is cleared.
		final Object caller = _caller;
		final String positiveMethod = _positiveMethod, negativeMethod = _negativeMethod, neutralMethod = _neutralMethod;

		if (_positiveText != null)
		{
			builder.setPositiveButton(_positiveText, new DialogInterface.OnClickListener() {
				// A null caller or method name makes this click only clear state.
				public void onClick(DialogInterface dialog, int id) {
					callMethod(caller, positiveMethod);

					invalidate();
				}
			});
		}

		if (_negativeText != null)
		{
			builder.setNegativeButton(_negativeText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					callMethod(caller, negativeMethod);

					invalidate();
				}
			});
		}

		if (_neutralText != null)
		{
			builder.setNeutralButton(_neutralText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					callMethod(caller, neutralMethod);

					invalidate();
				}
			});


		}

		AlertDialog alert = builder.create();

		// Clicking a button also dismisses the dialog, so invalidate runs twice on a click; the
		// second clear changes nothing.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				invalidate();
			}
		});

		alert.show();

		return alert;
	}

	// Invokes, via reflection, every void method of the caller with the given name
	private static void callMethod(Object caller, String methodName)
	{
		if (caller == null || methodName == null)
			return;

		for(final Method method : caller.getClass().getDeclaredMethods())
		{
			// Only methods declared on the caller's own class are searched, not inherited ones;
			// overloads with parameters also pass this test, and invoking them with no arguments
			// throws IllegalArgumentException, which is printed and ignored.
			if(method.getName().equals(methodName) && method.getGenericReturnType() == void.class)
			{
				try
				{
					method.setAccessible(true);
					method.invoke(caller);
				}
				catch(IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch(InvocationTargetException e)
				{
					// An exception thrown inside the handler arrives wrapped here and is only
					// printed, so the click still goes on to invalidate.
					e.printStackTrace();
				}
			}
		}
	}
}
