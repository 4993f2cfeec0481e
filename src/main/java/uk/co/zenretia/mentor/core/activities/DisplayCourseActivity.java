/*
 * Plays a packaged course in one web view and opens web links from it in a second web view that
 * slides over the first. On first start, onStart reads the course manifest from the content
 * folder, attaches a JavaScript interface backed by the shared statement cache, and loads the
 * launch page. onPause saves that cache and posts its statements. Link handling is spread over
 * callbacks that share the hyperLink and isHyperlinkTapped fields: the course client records a
 * tapped http(s) link, onLoadResource swaps the views, onWindowFocusChanged loads the link, and
 * the link view's client reloads it once. Back, Next, Done and the system back key step through or
 * close the link view before closing the activity.
 */
package uk.co.zenretia.mentor.core.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.services.PostLRSAsync;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.MyAnimation;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.mentor.core.views.TextViewHome;
import uk.co.zenretia.mentor.core.xapi.TinCanCacheService;
import uk.co.zenretia.mentor.core.xapi.TinCanInterface;
import uk.co.zenretia.reachlib.tincan.manifest.TinCanActivity;
import uk.co.zenretia.reachlib.tincan.manifest.TinCanManifest;
import uk.co.zenretia.reachlib.tincan.manifest.TinCanManifestParser;

@SuppressLint("SetJavaScriptEnabled")
public class DisplayCourseActivity extends Activity {

    /**
     * Intent extra holding the agent JSON, which is handed unchanged to the JavaScript interface.
     */
    public static final String EXTRA_AGENTJSON = "AGENTJSON";
    /**
     * Intent extra with the folder path that holds tincan.xml and the course files; onStart calls
     * endsWith on it, so it must be present.
     */
    public static final String EXTRA_CONTENTFOLDER = "CONTENTFOLDER";

    /**
     * Shows the course pages, while webViewHyper shows the external pages opened from them; only
     * one of the two is visible at a time.
     */
    WebView webView;
    WebView webViewHyper;

    /**
     * Shared loading indicator: shown while either view loads and when a JavaScript alert arrives,
     * and cancelled when a page finishes.
     */
    ProgressDialog pDialog;
    RelativeLayout LLheader;
    TextView btnBack, btnNext;

    /**
     * Application-wide statement cache, written through the JavaScript interface and saved in
     * onPause.
     */
    private TinCanCacheService tinCanCache;

    /**
     * Guards onStart so the course is loaded only once per activity instance.
     */
    boolean isFirstTime = true;
    /**
     * Set when a tapped link has been moved into the link view but not yet loaded there; the link
     * view's first finished page clears it.
     */
    boolean isHyperlinkTapped = false;
    boolean isFirstTimeHyperlink = false;

    /**
     * The http(s) link last tapped in the course, or empty; it is compared with resource and page
     * URLs to tell a tapped link from other loads.
     */
    String hyperLink = "";
    String lastHyperLink="";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_course);

        // reset variable
        isHyperlinkTapped = false;
        isFirstTimeHyperlink = false;
        hyperLink = "";
        lastHyperLink = "";

        try {

            // The dialog stays up until the first onPageFinished of either view cancels it.
            pDialog = new ProgressDialog(DisplayCourseActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.show();

            LLheader = (RelativeLayout) findViewById(R.id.display_course_header);
            btnBack = (TextView) findViewById(R.id.display_course_btnBack);
            btnNext = (TextView) findViewById(R.id.display_course_btnNext);
            LLheader.setVisibility(View.VISIBLE);

            webView = (WebView) findViewById(R.id.webView);
            WebSettings settings = webView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // chromium, enable cross-origin ajax requests
                settings.setAllowUniversalAccessFromFileURLs(true);
            }

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                // old implementation of storage for database
                settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
            }


            // Configures the link view and its client before the course view gets its own client,
            // so webViewHyper is set before any course callback reads it.
            initializeWebViewHyper("");


            webView.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    String log = cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId();
                    Log.d("LUR", log);
                    return super.onConsoleMessage(cm);
                }

                // The alert's text is also shown in the progress dialog, and the default handling
                // still runs through super.
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    pDialog.setMessage(message);
                    pDialog.show();
                    return super.onJsAlert(view, url, message, result);
                }

            });

            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning false lets the course view load http(s) and file URLs itself; only
                    // other schemes are taken over here.
                    boolean handled = false;
                    // the course's own file pages stay in the web view
                    if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:")) {
                        // Other schemes, such as mailto: or tel:, go to whichever app handles
                        // them; if no app handles them, the link is dropped after logging.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Marked handled even when no app was found, so the course view never
                        // tries to load the URL.
                        handled = true;
                    } else if (!url.startsWith("file:")) { // http or https
                        // remember the tapped hyperlink, which onLoadResource then opens in the hyperlink view
                        hyperLink = url;
                    }

                    return handled;
                }

                public void onPageFinished(WebView view, String url) {
                    // Cancels the dialog shown in onCreate once the course page, or any later
                    // page, has loaded.
                    if (pDialog.isShowing()) {
                        pDialog.cancel();
                    }
                    super.onPageFinished(view, url);
                }

                public void onLoadResource(WebView view, String url) {

                    // only the tapped hyperlink, not a resource that the course page loads
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://")) && url.equals(hyperLink) && webView.getVisibility() == View.VISIBLE) {
                        // remember the tapped hyperlink
                        hyperLink = url;
                        // Tells onWindowFocusChanged to load the link in the link view, and tells
                        // the link view's onPageFinished to step the course back.
                        isHyperlinkTapped = true;
                        // The course view has started loading the link itself, so stepping back
                        // returns it to the course page.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                        // slide in the hyperlink view and hide current webview

                        webView.setAnimation(MyAnimation.outToLeftAnimation());
                        webView.setVisibility(View.GONE);

                        webViewHyper.setAnimation(MyAnimation.inFromRightAnimation());
                        webViewHyper.setVisibility(View.VISIBLE);
                        isFirstTimeHyperlink = true;

                        // The dialog covers the link view until the link view's first page
                        // finishes.
                        if (!pDialog.isShowing()) {
                            pDialog.show();
                        }

                    } else {
                        super.onLoadResource(view, url);
                    }
                }
            });

            // Returns the same instance across the app; onStart passes it to the JavaScript
            // interface, so it must be set before onStart runs.
            this.tinCanCache = TinCanCacheService.getInstance(getApplicationContext());

            TextViewHome btnDone = (TextViewHome) findViewById(R.id.display_course_btnDone);
            btnDone.setListener(new TextViewHome.IDraw() {

                @Override
                public void onDraw(int state) {
                }
            });

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done follows the same goBack path as the system back key.
                    goBack();
                }
            });


            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The course view is stepped back even while it is hidden behind the link
                    // view.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }

                    if (webViewHyper.getVisibility() == View.VISIBLE) {

                        // The link view closes when it is on the tapped link's page or a blank
                        // page. Otherwise it steps back through its own history, and with no
                        // history left it closes anyway.
                        if (hyperLink.equals(webViewHyper.getUrl()) || webViewHyper.getUrl().equals("about:blank")) {

                            webViewHyper.setAnimation(MyAnimation.outToRightAnimation());
                            // Loading a blank page clears the view, and clearHistory then stops
                            // Back and Next from reaching the old pages.
                            webViewHyper.loadUrl("about:blank");
                            webViewHyper.setVisibility(View.GONE);
                            webViewHyper.clearHistory();

                            webView.setAnimation(MyAnimation.inFromLeftAnimation());
                            webView.setVisibility(View.VISIBLE);

                            // v is the Back button itself.
                            v.setVisibility(View.GONE);
                            btnBack.setVisibility(View.GONE);
                            btnNext.setVisibility(View.GONE);

                            // init hyperlink variables
                            lastHyperLink = "";
                            isFirstTimeHyperlink = false;

                        } else if (webViewHyper.canGoBack()) {
                            webViewHyper.goBack();
                        } else {

                            webViewHyper.setAnimation(MyAnimation.outToRightAnimation());
                            webViewHyper.loadUrl("about:blank");
                            webViewHyper.setVisibility(View.GONE);
                            isFirstTimeHyperlink = false;

                            webView.setAnimation(MyAnimation.inFromLeftAnimation());
                            webView.setVisibility(View.VISIBLE);

                            v.setVisibility(View.GONE);
                            btnBack.setVisibility(View.GONE);
                            btnNext.setVisibility(View.GONE);
                        }
                    }
                }
            });

            btnNext.setOnClickListener(new View.OnClickListener() {
                // go to next page
                @Override
                public void onClick(View v) {

                    if (webViewHyper.getVisibility() == View.VISIBLE) {

                        // Next steps forward only through the link view's own history, and hides
                        // itself once the last forward entry is reached.
                        if (webViewHyper.canGoForward()) {
                            // go to next page
                            webViewHyper.goForward();
                            if (!webViewHyper.canGoForward()) {
                                btnNext.setVisibility(View.GONE);
                            }
                        } else {
                            btnNext.setVisibility(View.GONE);
                            v.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Applies the font helper to the whole decor view after the header and buttons have
            // been found.
            FontUtils.setRobotoFont(this, getWindow().getDecorView());

        } catch (Exception e) {
            // A setup failure is only logged; the activity stays open with whichever fields were
            // already set.
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void initializeWebViewHyper(String urlNew) {

        webViewHyper = (WebView) findViewById(R.id.webViewHyper);
        webViewHyper.getSettings().setJavaScriptEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // chromium, enable cross-origin ajax requests
            webViewHyper.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        webViewHyper.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {

                // A real page records the first URL of each link session in lastHyperLink, which
                // is emptied whenever the view closes.
                if (!url.equals("about:blank")) {

                    if (lastHyperLink.length() == 0) lastHyperLink = url;

                } else {

                    // A blank page that starts while the link view is visible closes it back to
                    // the course and resets the link state.
                    if (webViewHyper.getVisibility() == View.VISIBLE) {

                        webViewHyper.setAnimation(MyAnimation.outToRightAnimation());
                        webViewHyper.setVisibility(View.GONE);

                        webViewHyper.clearHistory();

                        webView.setAnimation(MyAnimation.inFromLeftAnimation());
                        webView.setVisibility(View.VISIBLE);

                        btnBack.setVisibility(View.GONE);
                        btnNext.setVisibility(View.GONE);

                        // init hyperlink variables
                        lastHyperLink = "";
                        isFirstTimeHyperlink = false;
                    }
                }

                super.onPageStarted(view, url, favicon);

            }

            public void onPageFinished(WebView view, String url) {

                if (pDialog.isShowing()) {
                    pDialog.cancel();
                }

                // the course steps back once, from the tapped link, not on later pages of the hyperlink view
                if (isHyperlinkTapped && webView.canGoBack()) {
                    webView.goBack();
                }

                // The first finished page after a tap clears the flag, keeps its URL in hyperLink
                // and loads it once more. On that second finish the flag is false, so hyperLink is
                // emptied.
                if (isHyperlinkTapped) {
                    isHyperlinkTapped = false;
                    hyperLink = url;
                    view.loadUrl(url);
                } else {
                    hyperLink = "";
                }

                // A blank page that finishes in the visible link view is handled as if Done were
                // pressed.
                if (url.equals("about:blank")) {
                    if (view.getVisibility() == View.VISIBLE) {
                        goBack();
                    }
                }
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (webViewHyper != null) {

            if (webViewHyper.getVisibility() == View.VISIBLE && isHyperlinkTapped && hyperLink.length() > 0) {

                if (pDialog != null && !pDialog.isShowing()) {
                    pDialog.show();
                }
                // Emptied so that onPageStarted records this link as the session's first URL.
                lastHyperLink = "";
                webViewHyper.loadUrl(hyperLink);
                // Emptied at once so a later focus change does not load the link again; the link
                // view's onPageFinished later sets it to the loaded URL.
                hyperLink = "";
            }

        }

        super.onWindowFocusChanged(hasFocus);

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The session starts on every start, before the first-time guard, so it pairs with the
        // session end in onStop.
        FlurryHelper.startSession(this);

        // the course is loaded once; a return to the player keeps the learner's place
        if (!isFirstTime) {
            return;
        }
        isFirstTime = false;

        Intent i = getIntent();

        String agentJSON = i.getStringExtra(EXTRA_AGENTJSON);
        final String contentFolder = i.getStringExtra(EXTRA_CONTENTFOLDER);
        // For example, "/data/course" and "/data/course/" both give "/data/course/tincan.xml".
        String manifestFile = contentFolder + (contentFolder.endsWith("/") ? "tincan.xml" : "/tincan.xml");

        // Any failure in reading, parsing or launching, including a missing file, lands in the
        // catch below, and try-with-resources closes the stream either way.
        try (FileInputStream manifestStream = new FileInputStream(manifestFile)) {
            // read the course manifest to get the entry point URL
            TinCanManifestParser manifestParser = new TinCanManifestParser();
            TinCanManifest manifest = manifestParser.ParseFromStream(manifestStream);

            TinCanActivity activity = manifest.getFirstLaunchableActivity();

            // load the course in the WebView and attach the JavaScript interface
            TinCanInterface tci = new TinCanInterface(tinCanCache, activity.getActivityId(), agentJSON);
            // Course pages reach the interface under the JavaScript name tinCanInterface; it is
            // added before loadUrl so the launch page can already use it.
            webView.addJavascriptInterface(tci, "tinCanInterface");

            String launchUrl = contentFolder + activity.getLaunchPath();
            webView.loadUrl("file://" + launchUrl);

        } catch (final Exception e) {

            // Shows the error text, and OK closes the activity, since there is no course to play.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle("Alert")
                    .setMessage(e.getMessage())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DisplayCourseActivity.this.finish();
                        }
                    });
            dialog.show();

            e.printStackTrace();

            // Cancels the dialog from onCreate, which no finished page will now cancel.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.cancel();
            }
        }
    }

    @Override
    protected void onStop() {
        FlurryHelper.endSession(this);
        super.onStop();
    }

    @Override
    protected void onPause() {

        // Runs on every pause, so statements are saved and sent whenever the player leaves the
        // foreground; if save throws, the post is skipped as well.
        try {
            //Force save State
            tinCanCache.save();

            // post cached statements using the latest LRS config
            new PostLRSAsync(getApplicationContext()).execute(MyPreferences.getLrsConfig(this));
        } catch (IOException e) {

            e.printStackTrace();
        }

        super.onPause();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The event always goes to the views first, so the web views keep scrolling and taking
        // taps; the return value is decided afterwards.
        super.dispatchTouchEvent(ev);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                // In landscape, where the header starts hidden, the gesture detector sees every
                // touch, so a vertical fling can show or hide the header. Portrait always reports
                // the event as consumed.
                return mGestureDetector.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Touches that no view consumed also go to the gesture detector.
        return mGestureDetector.onTouchEvent(event);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Landscape hides the header and portrait shows it; other orientations leave it unchanged,
        // and flings can toggle it afterwards.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LLheader.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LLheader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by Done and the system back key. With the course view showing, it blanks the course
     * and finishes the activity with a slide-out. Otherwise it closes the link view or steps it
     * back, by the same rules as the Back button.
     */
    private void goBack() {

        if (webView.canGoBack()) {
            webView.goBack();
        }

        if (webView.getVisibility() == View.VISIBLE) {

            // Unloads the course page before the activity finishes.
            webView.loadUrl("about:blank");
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        isFirstTimeHyperlink = false;

        if (webViewHyper.getVisibility() == View.VISIBLE) {

            // Uses the same close-or-step-back rule as the Back button.
            if (hyperLink.equals(webViewHyper.getUrl()) || webViewHyper.getUrl().equals("about:blank")) {

                webViewHyper.setAnimation(MyAnimation.outToRightAnimation());
                webViewHyper.loadUrl("about:blank");
                webViewHyper.setVisibility(View.GONE);
                webViewHyper.clearHistory();

                webView.setAnimation(MyAnimation.inFromLeftAnimation());
                webView.setVisibility(View.VISIBLE);

                btnBack.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);

                // init hyperlink variables
                lastHyperLink = "";
                isFirstTimeHyperlink = false;

            } else if (webViewHyper.canGoBack()) {
                webViewHyper.goBack();
            } else {

                webViewHyper.setAnimation(MyAnimation.outToRightAnimation());
                webViewHyper.loadUrl("about:blank");
                webViewHyper.setVisibility(View.GONE);
                isFirstTimeHyperlink = false;

                webView.setAnimation(MyAnimation.inFromLeftAnimation());
                webView.setVisibility(View.VISIBLE);

                btnBack.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
            }
        } else if (webViewHyper.getVisibility() == View.VISIBLE) {

            webViewHyper.setAnimation(MyAnimation.outToRightAnimation());
            webViewHyper.loadUrl("about:blank");
            webViewHyper.setVisibility(View.GONE);

            webView.setAnimation(MyAnimation.inFromLeftAnimation());
            webView.setVisibility(View.VISIBLE);
            lastHyperLink = "";
            btnBack.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Created along with the activity instance, so it is ready before the first touch.
     */
    private final GestureDetector mGestureDetector = new GestureDetector(new CustomGestureListener());

    /**
     * Turns vertical flings into header visibility changes and ignores horizontal movement.
     */
    private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Y grows downward, so a downward fling of more than 100 pixels shows the header. For
            // example, moving from y 200 to 350 gives 150; a move of exactly 100 does nothing.
            if (e2.getY() - e1.getY() > 100) {

                if (LLheader.getVisibility() == View.GONE) {

                    Animation anim1 = AnimationUtils.loadAnimation(DisplayCourseActivity.this, R.anim.grow_from_top);
                    LLheader.startAnimation(anim1);
                    LLheader.setVisibility(View.VISIBLE);

                }

            } else if (e1.getY() - e2.getY() > 100) {

                // An upward fling of more than 100 pixels, such as from 350 to 200, hides the
                // header.
                if (LLheader.getVisibility() == View.VISIBLE) {

                    Animation anim1 = AnimationUtils.loadAnimation(DisplayCourseActivity.this, R.anim.bottom_to_up);
                    LLheader.startAnimation(anim1);
                    LLheader.setVisibility(View.GONE);
                }

            }

            // Every fling is reported as handled, whichever way it went.
            return true;
        }
    }
}
