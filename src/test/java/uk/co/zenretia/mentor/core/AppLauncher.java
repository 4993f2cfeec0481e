/*
 * A Robolectric run of the launcher entry point. It builds and resumes the splash activity, starts
 * the activity the splash asked for, and prints that screen's class name and texts.
 */
package uk.co.zenretia.mentor.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenretia.luminosity.mentor.orion.MentorSplash;

/**
 * Starts the app in its host, Robolectric, as the launcher does: MentorSplash with the launcher intent, then the
 * screen it opens, whose visible texts are printed. Not one of the tests: run it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        Activity splash = Robolectric.buildActivity(MentorSplash.class, launcher).setup().get();
        // getNextStartedActivity takes the intent the splash started off Robolectric's queue of
        // started activities.
        Activity screen = TestSupport.start(shadowOf(splash).getNextStartedActivity());
        TestSupport.settle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : TestSupport.screenTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
