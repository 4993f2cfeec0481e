/*
 * Shows a title-less message screen whose text comes from the "msg" intent extra and whose OK
 * button simply finishes the activity.
 */
package uk.co.zenretia.mentor.core.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import uk.co.zenretia.mentor.core.R;

public class MessageDialog extends Activity {
	boolean isFirstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_message);

		// A missing button is logged, and the screen stays open without an OK handler.
		try {
			TextView btn = (TextView) findViewById(R.id.message_btnOk);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MessageDialog.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The text is filled in on the first focus change only, so later focus changes do not
		// reset it.
		if (this.isFirstTime) {
			isFirstTime = false;
			((TextView) findViewById(R.id.message_txtMsg)).setText(this.getIntent().getStringExtra("msg"));
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
