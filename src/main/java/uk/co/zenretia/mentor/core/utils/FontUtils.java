/*
 * Walks a view tree depth first and gives each text view the sans-serif family, in the style it
 * already had.
 */
package uk.co.zenretia.mentor.core.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies Roboto (the system's sans-serif family) to every text view of a view tree, keeping each
 * view's bold or italic style.
 */
public class FontUtils {

	public static void setRobotoFont(Context context, View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface current = textView.getTypeface();
			// A view with no typeface set is treated as normal weight and upright.
			int style = current != null ? current.getStyle() : Typeface.NORMAL;
			textView.setTypeface(Typeface.create("sans-serif", style));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Nested groups go through this same call, so text views at any depth are reached.
				setRobotoFont(context, group.getChildAt(i));
			}
		}
	}
}
