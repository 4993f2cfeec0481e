/*
 * Reads an item identifier from the data URI that launched this activity and marks in preferences
 * that the app should run. It then closes itself and opens one of two screens. If a login is
 * stored, it opens the main screen with the identifier and a view flag. Otherwise it opens the
 * login screen.
 */
package uk.co.zenretia.mentor.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.MyPreferences;

public class Splash extends Activity {

    /**
     * Stays empty when no URI arrives or parsing fails, and MainActivity then receives an empty
     * scan_data extra.
     */
    String GUID = "";
    /**
     * When the full URI ends in this suffix, isView is set and a different number of characters is
     * trimmed from the last segment.
     */
    String action = "view";
    boolean isView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Any failure here, such as no data URI or a last path segment too short to trim, is
        // caught, and no item is handed on.
        try {
            Uri uri = getIntent().getData();
            String scheme = uri.getScheme();
            String mainUrl = uri.toString();

            GUID = mainUrl;
            String[] split = GUID.split("/");
            String GUIDPart = split[split.length - 1].trim();
            if (mainUrl.startsWith(scheme)) {
                if (GUID.endsWith(action)) {
                    isView = true;
                    // Keeps all but the last 12 characters of the final path segment, so a
                    // 40-character segment gives its first 28. A segment shorter than 12 throws
                    // and is caught below.
                    GUID = GUIDPart.substring(0, GUIDPart.length() - 12);
                } else {
                    GUID = GUIDPart.substring(0, GUIDPart.length() - 16);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            GUID = "";
            isView = false;
        }

        MyPreferences.setShouldRun(this, true);

        finish();
        // MainActivity receives the identifier only on the logged-in path; the login screen gets
        // no extras.
        if (MyPreferences.getLogin(getBaseContext())) {
            Intent intent = new Intent(Splash.this, MainActivity.class);
            intent.putExtra("scan_data", GUID);
            intent.putExtra("view", isView);
            startActivity(intent);
        } else {
            startActivity(new Intent(Splash.this, Login_Activity.class));
        }
    }

    @Override
    protected void onStart() {
        FlurryHelper.startSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryHelper.endSession(this);
        super.onStop();
    }
}
