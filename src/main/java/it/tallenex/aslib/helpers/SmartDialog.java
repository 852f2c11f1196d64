/*
 * Builds non-cancelable AlertDialogs with an optional title, message, icon, custom view and up to
 * three buttons. Each button click calls a no-argument void method, looked up by name on a target
 * object through reflection. Every overload funnels into the twelve-argument String form, and the
 * resource-ID forms first turn their IDs into strings. A button appears only when its text is
 * non-null, and the dialog is returned created but not shown.
 */
package it.tallenex.aslib.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SmartDialog 
{
	public enum Buttons
	{
		Positive,
		Neutral,
		Negative
	}

	
	@Deprecated
	public static AlertDialog build(Context context, Integer icon, final String positiveText, String title, String message)
	{
		// With no target, clicking only closes the dialog.
		return build(context, null, null, icon, null, null, null, positiveText, null, null, title, message);
	}

	/**
	 * Only a positive button is added, and its click calls positiveClickInvocation on object.
	 */
	@Deprecated
	public static AlertDialog build(Context context, final Object object, Integer icon, final String positiveClickInvocation, final String positiveText, String title, String message)
	{
		return build(context, null, object, icon, positiveClickInvocation, null, null, positiveText, null, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context context, final Object object, Integer icon, final String positiveClickInvocation, final String positiveText, final String cancelClick, String cancelText, String title, String message)
	{
		// cancelClick and cancelText fill the negative button.
		return build(context, null, object, icon, positiveClickInvocation, cancelClick, null, positiveText, cancelText, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context context, Integer icon, Integer positiveText, Integer title, Integer message) 
	{
		// The positive button has no click method.
		return build(context, null, null, icon, null, null, null, positiveText, null, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context context, Object object, Integer icon, final String positiveClickInvocation, Integer positiveText, Integer title, Integer message)
	{
		return build(context, null, object, icon, positiveClickInvocation, null, null, positiveText, null, null, title, message);
	}

	/**
	 * Resource-ID form with positive and negative buttons; cancelClick names the method that the
	 * negative button calls.
	 */
	@Deprecated
	public static AlertDialog build(Context context, Object object, Integer icon, final String positiveClickInvocation, Integer positiveText, final String cancelClick, Integer cancelText, Integer title, Integer message)
	{
		return build(context, null, object, icon, positiveClickInvocation, cancelClick, null, positiveText, cancelText, null, title, message);
	}

	@Deprecated
	public static AlertDialog build(Context c, View contentView, Object object, Integer icon, final String positiveClickInvocation, String positiveText, final String cancelClick, String cancelText, String title, String message)
	{
		// cancelClick and cancelText fill the negative button.
		return build(c, contentView, object, icon, positiveClickInvocation, cancelClick, null, positiveText, cancelText, null, title, message);
	}
	
	/**
	 * Here each click method sits next to its text, unlike the twelve-argument forms, which group
	 * the three click methods before the three texts.
	 */
	@Deprecated
	public static AlertDialog build(Context activity, Object target, Integer icon, String positiveClickInvocation, Integer positiveText, String negativeClickInvocation, Integer negativeText, String neutralClickInvocation, Integer neutralText, Integer title, Integer message)
	{
		return build(activity, null, target, icon, positiveClickInvocation, negativeClickInvocation, neutralClickInvocation, positiveText, negativeText, neutralText, title, message);		
	}

	/**
	 * Resolves each non-null resource ID through getString and passes null through as null, so an
	 * absent ID still leaves that part out.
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

	/**
	 * Interleaved String form without a custom view; it reorders the arguments into the grouped
	 * String form.
	 */
	@Deprecated
	public static AlertDialog build(Context activity, final Object target, Integer icon, final String positiveClickInvocation, String positiveTextString, final String negativeClickInvocation, String negativeTextString, final String neutralClickInvocation, String neutralTextString, String title, String message)	
	{
		return build(activity, null, target, icon, positiveClickInvocation, negativeClickInvocation, neutralClickInvocation, positiveTextString, negativeTextString, neutralTextString, title, message);
	}

	/**
	 * Each part is set only when its argument is non-null. The listeners capture target and the
	 * method names, so clicks run against the objects passed here.
	 */
	@Deprecated
	public static AlertDialog build(Context activity, View contentView, final Object target, Integer icon, final String positiveClickInvocation, final String negativeClickInvocation, final String neutralClickInvocation, String positiveTextString, String negativeTextString, String neutralTextString, String title, String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		if(message != null)
			dialog.setMessage(message);

		if(title != null)
			dialog.setTitle(title);

		// With cancelation off, only a button click or code that dismisses the dialog closes it.
		dialog.setCancelable(false);

		if(icon != null)
			dialog.setIcon(icon);
		
		if(contentView != null)
			dialog.setView(contentView);

		// AlertDialog dismisses itself after a button click whether or not callMethod finds a
		// method.
		if(positiveTextString != null)
			dialog.setPositiveButton(positiveTextString, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialogInterface, int which) 
			{
				callMethod(target, positiveClickInvocation);
			}
		});


		if(negativeTextString != null)
			dialog.setNegativeButton(negativeTextString, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialogInterface, int which) 
			{
				callMethod(target, negativeClickInvocation);
			}
		});

		if(neutralTextString != null)
			dialog.setNeutralButton(neutralTextString, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialogInterface, int which) 
			{
				callMethod(target, neutralClickInvocation);
			}
		});

		return dialog.create();

	}
	
	

	/**
	 * Scans only methods declared on the target's own class, not inherited ones. It invokes, with
	 * no arguments, every method whose name equals invocation and whose return type is void. A
	 * null invocation matches nothing. A match that takes parameters fails with
	 * IllegalArgumentException, and exceptions thrown inside the method arrive as
	 * InvocationTargetException; both are printed and skipped.
	 */
	@Deprecated
	private static void callMethod(Object target, String invocation)
	{
		// A null target leaves every button as a plain close.
		if(target == null)
			return;

		Method[] methods = target.getClass().getDeclaredMethods();
		for(Method method : methods)
		{
			if(method.getName().equals(invocation) && method.getGenericReturnType() == void.class) 
			{
				try 
				{
					// Allows private methods of the target to be called as well.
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
