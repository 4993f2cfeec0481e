/*
 * Opens one web page full-screen, below a title bar of its own, with the window title removed and
 * every text set in Roboto. Callers pass both strings as intent extras.
 */
package uk.co.zenretia.mentor.core.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.utils.FontUtils;

/**
 * In-app browser: shows the "title" extra and loads the "url" extra in a WebView. Links open in the
 * same view, and back steps through its history before closing.
 */
public class WebBrowserActivity extends Activity {

	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android refuses window features requested
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_browser);

		((TextView) findViewById(R.id.web_browser_txtTitle)).setText(getIntent().getStringExtra("title"));

		webView = (WebView) findViewById(R.id.web_browser_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Without a client of its own, a WebView hands link loads to an outside app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));

		// This runs after setContentView, so the decor view already holds the inflated layout to
		// restyle.
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the pages visited inside the WebView, and the activity closes
		// only when there is no history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
