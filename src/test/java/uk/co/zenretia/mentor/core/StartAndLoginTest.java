package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import uk.co.zenretia.mentor.core.activities.Login_Activity;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.fragments.ContentDetails_Fragment;
import uk.co.zenretia.mentor.core.services.AuthenticateUserAsync;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import zenretia.luminosity.mentor.orion.MentorSplash;

/** Jobs 1-3: the start, the deep link and the login. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    private Intent splashTo(Intent intent) {
        Activity splash = Robolectric.buildActivity(MentorSplash.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensLoginWhenLoggedOutAndHomeWhenLoggedIn() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(Login_Activity.class.getName(), splashTo(launcher).getComponent().getClassName());

        MyPreferences.setLogIn(RuntimeEnvironment.getApplication(), true);
        assertEquals(MainActivity.class.getName(), splashTo(launcher).getComponent().getClassName());
    }

    @Test
    public void deepLinkOpensTheItemsDetails() throws Exception {
        TestSupport.loggedIn();
        TestSupport.home();

        Intent next = splashTo(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mentororion://item/a0000000-0000-0000-0000-000000000001?action=view")));
        assertEquals("a0000000-0000-0000-0000-000000000001", next.getStringExtra("scan_data"));
        MainActivity main = (MainActivity) TestSupport.start(next);
        TestSupport.settle();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof ContentDetails_Fragment);
        assertEquals("Details", main.getActionBarText());
    }

    @Test
    public void linkWithoutViewOnlyOpensHome() throws Exception {
        MyPreferences.setLogIn(RuntimeEnvironment.getApplication(), true);
        Intent next = splashTo(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mentororion://item/a0000000-0000-0000-0000-000000000001?action=download")));
        assertEquals("a0000000-0000-0000-0000-000000000001", next.getStringExtra("scan_data"));
        assertFalse(next.getBooleanExtra("view", true));
    }

    private Login_Activity loginWith(String user, String password) {
        return loginWith(user, password, TestSupport.HOST);
    }

    private Login_Activity loginWith(String user, String password, String host) {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        TestSupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_edtHostname)).setText(host);
        ((EditText) dialog.findViewById(R.id.login_edtUsername)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_edtPassword)).setText(password);
        dialog.findViewById(R.id.User_ID_txtSave).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresTheProfileQueuesInstallAndOpensHome() throws Exception {
        final Login_Activity login = loginWith(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.waitFor(() -> login.isFinishing());

        assertTrue(MyPreferences.getLogin(login));
        assertEquals(TestSupport.USER, MyPreferences.getUserName(login));
        assertEquals("localhost", MyPreferences.getHostName(login));
        assertNotNull(MyPreferences.getLrsConfig(login).AuthToken);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        final File cache = login.getFileStreamPath("statementcache");
        TestSupport.waitFor(() -> cache.exists());
        assertTrue(new String(java.nio.file.Files.readAllBytes(cache.toPath()), "UTF-8").contains("install"));
    }

    @Test
    public void emptyFieldSaysCredentialsMissing() {
        loginWith(TestSupport.USER, "");
        assertEquals("Credentials Missing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordUnknownUserOrUnreachableHostSaysInvalidCredentials() throws Exception {
        // a wrong password is answered, an unknown user is a 404 (no retry), a host that can't be reached is tried 3 times
        for (String[] attempt : new String[][] {{TestSupport.USER, "wrong", TestSupport.HOST}, {"nobody", "secret", TestSupport.HOST},
                {TestSupport.USER, TestSupport.PASSWORD, "localhost:1"}}) {
            final Login_Activity login = loginWith(attempt[0], attempt[1], attempt[2]);
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Invalid Credentials".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertFalse(MyPreferences.getLogin(login));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }

        // an error without a message (here: no host stored, so no URL) is retried and refused the same way
        final Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        MyPreferences.setHostName(login, null);
        new AuthenticateUserAsync(login, TestSupport.USER, TestSupport.PASSWORD, null).execute();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Invalid Credentials".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void missingProfileKeepsTheLoginScreen() {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        login.onLRSConfigDownloaded(null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to download learner profile", shadowOf(alert).getMessage().toString());
        assertFalse(MyPreferences.getLogin(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
