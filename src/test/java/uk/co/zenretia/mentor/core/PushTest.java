/*
 * Tests push messaging: at start the app registers the device with the notifications backend, and
 * each incoming message becomes a notification that opens MessageDialog. Incoming messages are
 * simulated by sending the RECEIVE broadcast. The service it starts is then run by hand, and
 * notifications and broadcasts are read back through Robolectric shadows. Five-second duplicate
 * dropping is checked by counting the app's own broadcasts.
 */
package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.zenretia.mentor.core.activities.GcmIntentService;
import uk.co.zenretia.mentor.core.activities.MessageDialog;

/** Job 22: push registration at start, and incoming messages as notifications that open MessageDialog. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Counts registrations by splitting the backend's list on the "token" key. For example, a body
     * holding two tokens splits into three pieces, giving 2.
     */
    private int registrations() throws Exception {
        return TestSupport.fetch("https://localhost/notifications/register", "Basic bWVudG9yLWFwcDpub3RpZnk=")
                .split("\"token\"").length - 1;
    }

    @Test
    public void startRegistersTheDeviceWithTheNotificationsBackend() throws Exception {
        // The backend keeps registrations from earlier tests, so the check is for an increase, not
        // a total.
        final int before = registrations();
        TestSupport.loggedIn();
        TestSupport.home();
        // Registration runs in the background, so the test polls until the count rises.
        TestSupport.waitFor(() -> registrations() > before);
        String all = TestSupport.fetch("https://localhost/notifications/register", "Basic bWVudG9yLWFwcDpub3RpZnk=");
        assertTrue(all.contains("\"mentor-sender:zenretia.luminosity.mentor.orion:"));
        assertTrue(all.contains("all-learners"));
    }

    private void receive(String text) {
        // The message text travels in the "default" extra. The package category lets the app's
        // receiver match the intent.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", text);
        app.sendOrderedBroadcast(push.addCategory(app.getPackageName()), null);
        TestSupport.settle();
        // The receiver only starts GcmIntentService. The test takes that start request and runs
        // the service's handleIntent itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    /**
     * Counts the "Mentor_Receiver" broadcasts sent so far. The app sends one per message it shows,
     * so a dropped repeat leaves the count unchanged.
     */
    private int broadcasts() {
        int shown = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            shown += "Mentor_Receiver".equals(broadcast.getAction()) ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void messageBecomesANotificationWhoseTapShowsTheText() throws Exception {
        receive("Fire drill at 3pm");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Mentor Notification", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fire drill at 3pm", shadowOf(notification).getContentText().toString());
        // The latest broadcast is the app's own "Mentor_Receiver", limited to its package.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("Mentor_Receiver", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());

        // The notification's pending intent is unwrapped and used to start MessageDialog, as a tap
        // would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<MessageDialog> dialog = Robolectric.buildActivity(MessageDialog.class, tap).setup();
        // Called so that whatever MessageDialog does on gaining focus has run before its text is
        // checked.
        dialog.get().onWindowFocusChanged(true);
        assertEquals("Fire drill at 3pm", ((TextView) dialog.get().findViewById(R.id.message_txtMsg)).getText().toString());
        dialog.get().findViewById(R.id.message_btnOk).performClick();
        assertTrue(dialog.get().isFinishing());
    }

    @Test
    public void aRepeatWithinFiveSecondsIsDropped() {
        // The second identical message comes within five seconds and adds no broadcast. A
        // different text still adds one.
        receive("Course due");
        int after = broadcasts();
        receive("Course due");
        assertEquals(after, broadcasts());
        receive("Another message");
        assertEquals(after + 1, broadcasts());
    }
}
