/*
 * Application subclass whose onCreate only runs the platform's default startup.
 */
package uk.co.zenretia.mentor.core.activities;

import android.app.Application;

public class MyApplication extends Application {

    public void onCreate() {
        super.onCreate();
    }
}
