// Stand-in for the SlidingMenu library (not served by any registry here): only the members the app calls.
// A small working view: the behind view lies under the content, and toggle() slides the content aside and back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout behind;
    private final FrameLayout above;
    private int touchModeAbove;
    private int offsetDp;
    private boolean open;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getAbove() {
        return above;
    }

    public void setBehind(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    /** 2 is "none": the content cannot be dragged open, only toggled. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    /** Width and height of the screen and the distance the content slides, all in dp. */
    public void setOffWidthHeight(int width, int height, int offset) {
        offsetDp = offset;
        if (open) {
            above.setTranslationX(offsetPx());
        }
    }

    public void toggle() {
        open = !open;
        behind.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        above.setTranslationX(open ? offsetPx() : 0);
    }

    private float offsetPx() {
        return offsetDp * getResources().getDisplayMetrics().density;
    }
}
