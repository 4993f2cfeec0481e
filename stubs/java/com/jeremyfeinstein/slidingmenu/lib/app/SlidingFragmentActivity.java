// Stand-in for the SlidingMenu library's activity (not served by any registry here): only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Moves the content set so far above the menu and puts the given layout behind it. */
    public void setBehindContentView(int layoutResID) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        slidingMenu = new SlidingMenu(this);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            slidingMenu.getAbove().addView(child);
        }
        slidingMenu.setBehind(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
        content.addView(slidingMenu);
    }
}
