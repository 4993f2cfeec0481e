/*
 * A text view that, after drawing itself, calls an optional listener with its current visibility.
 */
package uk.co.zenretia.mentor.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The action bar's Home and the course player's Done button. A listener, when set, is told of each
 * redraw with the view's visibility.
 */
public class TextViewHome extends TextView {

	/**
	 * state is the value of getVisibility, such as View.VISIBLE or View.GONE.
	 */
	public interface IDraw {
		void onDraw(int state);
	}

	private IDraw listener;

	public TextViewHome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(IDraw listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listener != null) {
			// This runs after super.onDraw, so the text is already drawn when the listener is
			// called.
			listener.onDraw(getVisibility());
		}
	}
}
