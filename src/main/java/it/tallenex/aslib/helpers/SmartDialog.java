package it.tallenex.aslib.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds non-cancelable AlertDialogs. Each button calls a no-argument void method on a target,
 * looked up by name through reflection. Every overload ends in the last String build.
 */
public class SmartDialog 
{
	public enum Buttons
	{
		Positive,
		Neutral,
		Negative
	}

	
	@Deprecated
	public static AlertDialog build(Context context, Integer icon, final String finalClick, String title, String message)
	{
		// finalClick becomes the positive button text. With no target, clicking only closes the
		// dialog.
		return build(context, null, null, icon, null, null, null, finalClick, null, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context context, final Object object, Integer icon, final String journeyNavigationClick, final String finalClick, String title, String message)
	{
		// journeyNavigationClick is the positive click method, and finalClick is the positive
		// button text.
		return build(context, null, object, icon, journeyNavigationClick, null, null, finalClick, null, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context context, final Object object, Integer icon, final String journeyNavigationClick, final String finalClick, final String cancelClick, String cancelText, String title, String message)
	{
		// finalClick is the positive text. cancelClick and cancelText fill the negative button.
		return build(context, null, object, icon, journeyNavigationClick, cancelClick, null, finalClick, cancelText, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context context, Integer icon, Integer buttonsText, Integer title, Integer message) 
	{
		// buttonsText becomes the positive button text, and the button has no click method.
		return build(context, null, null, icon, null, null, null, buttonsText, null, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context context, Object object, Integer icon, final String finalClick, Integer journeyNavigationText, Integer title, Integer message)
	{
		// finalClick is the positive click method, and journeyNavigationText is its label.
		return build(context, null, object, icon, finalClick, null, null, journeyNavigationText, null, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context context, Object object, Integer icon, final String finalClick, Integer journeyNavigationText, final String cancelClick, Integer cancelText, Integer title, Integer message)
	{
		return build(context, null, object, icon, finalClick, cancelClick, null, journeyNavigationText, cancelText, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context c, View contentView, Object object, Integer icon, final String finalClick, String checkText, final String cancelClick, String cancelText, String title, String message)
	{
		// checkText becomes the positive button label, and cancelClick and cancelText fill the
		// negative button.
		return build(c, contentView, object, icon, finalClick, cancelClick, null, checkText, cancelText, null, title, message);
	}
	
	@Deprecated
	public static AlertDialog build(Context activity, Object target, Integer icon, String positiveClickInvocation, Integer positiveText, String negativeClickInvocation, Integer negativeText, String neutralClickInvocation, Integer neutralText, Integer title, Integer message)
	{
		return build(activity, null, target, icon, positiveClickInvocation, negativeClickInvocation, neutralClickInvocation, positiveText, negativeText, neutralText, title, message);		
	}

	/**
	 * Resource ids are resolved to strings here. A null id stays null, so that part is left out of
	 * the dialog.
	 */
	@Deprecated
	public static AlertDialog build(Context activity, View contentView, Object target, Integer icon, String positiveClickInvocation, String negativeClickInvocation, String neutralClickInvocation, Integer positiveText, Integer negativeText, Integer neutralText, Integer title, Integer message)
	{
		return build(activity, contentView, target, icon, 
					 positiveClickInvocation, 
					 negativeClickInvocation, 
					 neutralClickInvocation, 
					 positiveText == null ? null : activity.getResources().getString(positiveText), 
					 negativeText == null ? null : activity.getResources().getString(negativeText), 
					 neutralText == null ? null : activity.getResources().getString(neutralText), 
					 title == null ? null : activity.getResources().getString(title), 
					 message == null ? null : activity.getResources().getString(message));				
	}

	@Deprecated
	public static AlertDialog build(Context activity, final Object target, Integer icon, final String positiveClickINvocation, String positiveTextString, final String negativeClickInvocation, String negativeTextString, final String neutralClickInvocation, String neutralTextString, String title, String message)	
	{
		return build(activity, null, target, icon, positiveClickINvocation, negativeClickInvocation, neutralClickInvocation, positiveTextString, negativeTextString, neutralTextString, title, message);
	}

	/**
	 * A button is added only when its text is non-null. A null invocation name matches no method,
	 * so that button just closes the dialog.
	 */
	@Deprecated
	public static AlertDialog build(Context activity, View contentView, final Object target, Integer icon, final String positiveClickINvocation, final String negativeClickInvocation, final String neutralClickInvocation, String positiveTextString, String negativeTextString, String neutralTextString, String title, String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		if(message != null)
			dialog.setMessage(message);

		if(title != null)
			dialog.setTitle(title);

		// The back key cannot dismiss it, so the dialog needs a button to close it.
		dialog.setCancelable(false);

		if(icon != null)
			dialog.setIcon(icon);
		
		if(contentView != null)
			dialog.setView(contentView);

		if(positiveTextString != null)
			dialog.setPositiveButton(positiveTextString, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{
				callMethod(target, positiveClickINvocation);
			}
		});


		if(negativeTextString != null)
			dialog.setNegativeButton(negativeTextString, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{
				callMethod(target, negativeClickInvocation);
			}
		});

		if(neutralTextString != null)
			dialog.setNeutralButton(neutralTextString, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{
				callMethod(target, neutralClickInvocation);
			}
		});

		return dialog.create();

	}
	
	

	/**
	 * Searches only methods declared on the target's own class, not inherited ones. Every void
	 * method with a matching name is invoked with no arguments. An overload that takes parameters
	 * throws IllegalArgumentException, which is printed.
	 */
	@Deprecated
	private static void callMethod(Object target, String invocation)
	{
		if(target == null)
			return;

		Method[] methods = target.getClass().getDeclaredMethods();
		for(Method method : methods)
		{
			if(method.getName().equals(invocation) && method.getGenericReturnType() == void.class) 
			{
				try 
				{
					// Allows private methods to be called as handlers.
					method.setAccessible(true);
					method.invoke(target);
				}
				catch (IllegalAccessException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} 
				catch (InvocationTargetException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
