/*
 * Tints a drawable or a layout's background with an opaque color given as six hex digits, with or
 * without a leading '#'.
 */
package it.tallenex.aslib.helpers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public class ColorHelper {
	public static void applyColorFilter(String color, Drawable draw)
	{
		// "#3366CC" becomes "#FF3366CC", forcing full alpha.
		draw.setColorFilter(Color.parseColor("#FF" + color.replace("#", "")), PorterDuff.Mode.SRC_ATOP);
	}

	public static void applyColorFilter(String color, LinearLayout layout)
	{
		int parsedColor = Color.parseColor("#FF" + color.replace("#", ""));
		layout.getBackground().setColorFilter(parsedColor, PorterDuff.Mode.SRC_ATOP);
	}
}
