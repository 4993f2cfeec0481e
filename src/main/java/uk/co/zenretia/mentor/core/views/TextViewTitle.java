/*
 * A text view fixed to one line, with a trailing ellipsis.
 */
package uk.co.zenretia.mentor.core.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The action bar's title: one line, cut with an ellipsis when too long.
 */
public class TextViewTitle extends TextView {

	public TextViewTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These are set after the super constructor has applied the layout attributes, so they win
		// over any singleLine or ellipsize given in XML.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
