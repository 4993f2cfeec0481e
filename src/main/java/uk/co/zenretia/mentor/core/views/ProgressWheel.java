/*
 * Draws three layers in order: a filled circle, the progress arc on top of it, and, when a rim
 * width is set, an outline. Each setter stores its value or colour and invalidates, so the next
 * draw uses it.
 */
package uk.co.zenretia.mentor.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle with an arc of the given number of degrees drawn clockwise from the top. With a bar
 * width of 0 the arc is a filled wedge; a rim width above 0 outlines the circle.
 */
public class ProgressWheel extends View {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int barWidth;
	private int rimWidth;
	private int progress;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Zero turns the arc into a filled wedge; above zero, the arc is a stroke this many pixels
	 * wide.
	 */
	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
		invalidate();
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
		invalidate();
	}

	/**
	 * The value is degrees of sweep, not a percentage: 90 draws a quarter from twelve to three
	 * o'clock, and 360 draws a full ring.
	 */
	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	/**
	 * One colour serves both the bar and the rim.
	 */
	public void setBarColor(int color) {
		barPaint.setColor(color);
		rimPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Strokes are centred on the oval's edge, so the bounds move in by half the widest stroke
		// to keep it unclipped. For example, on a 100 px square with no padding and a bar width of
		// 10, the oval spans 5 to 95.
		float inset = Math.max(barWidth, rimWidth) / 2f;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);

		canvas.drawOval(bounds, circlePaint);
		barPaint.setStyle(barWidth > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
		barPaint.setStrokeWidth(barWidth);
		// An angle of -90 starts the arc at the top, and the sweep runs clockwise. useCenter is
		// true only with no bar width, and it joins the arc to the centre as a wedge.
		canvas.drawArc(bounds, -90, progress, barWidth == 0, barPaint);
		if (rimWidth > 0) {
			rimPaint.setStrokeWidth(rimWidth);
			canvas.drawOval(bounds, rimPaint);
		}
	}
}
