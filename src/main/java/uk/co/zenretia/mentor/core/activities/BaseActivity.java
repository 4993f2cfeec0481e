package uk.co.zenretia.mentor.core.activities;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens that carry the sliding side menu and the Sherlock action bar.
 */
public class BaseActivity extends SlidingFragmentActivity {
}
