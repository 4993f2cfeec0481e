/*
 * An image view that picks its scale type from centerImage when it is attached to a window.
 */
package uk.co.zenretia.mentor.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The home screen's heading image, centred when centerImage is set and aligned to the start
 * otherwise.
 */
public class HeadingImageView extends ImageView {

	public boolean centerImage;

	public HeadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// centerImage is read only on attach, so it must be set before then; later changes show
		// only after the next attach.
		setScaleType(centerImage ? ScaleType.FIT_CENTER : ScaleType.FIT_START);
	}
}
