package uk.co.zenretia.mentor.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import uk.co.zenretia.mentor.core.activities.GcmIntentService;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.CloudMessage;
import uk.co.zenretia.mentor.core.entities.home.HomeScreenEntry;
import uk.co.zenretia.mentor.core.fragments.FragmentBase;
import uk.co.zenretia.mentor.core.fragments.CatalogueEntryList;
import uk.co.zenretia.mentor.core.services.CatalogueService;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.mentor.core.xapi.TinCanCacheService;
import uk.co.zenretia.reachlib3.ReachError;
import uk.co.zenretia.reachlib3.ReachService;
import uk.co.zenretia.reachlib3.RegistrationRequest;

/** Shared steps of the tests: a fresh process state, waiting for background work, a logged-in learner, reading the screen. */
public final class TestSupport {

    public static final String HOST = "localhost";
    public static final String USER = "learner";
    public static final String PASSWORD = "learn3r";

    /** The singletons outlive a test's application, so each test starts without them. */
    public static void resetProcess() throws Exception {
        setStatic(CatalogueService.class, "singleton", null);
        setStatic(TinCanCacheService.class, "instance", null);
        CatalogueEntryList.isLRSUploading = false;
        setStatic(GcmIntentService.class, "oldMsg", new CloudMessage());
        setStatic(GcmIntentService.class, "lastTime", 0L);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, letting background tasks go on meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a learner who has logged in before has stored: host, name, LRS profile (fetched from the server). */
    public static void loggedIn() throws Exception {
        loggedIn(USER);
    }

    public static void loggedIn(String user) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyPreferences.setHostName(context, HOST);
        MyPreferences.setUserName(context, user);
        MyPreferences.setLogIn(context, true);
        ReachService.LrsConfigResponse config = new ReachService(HOST, MyPreferences.getSecret()).GetLrsConfig(user);
        MyPreferences.setLrsConfig(context, config);
    }

    /** A learner registered with the server stand-in for one test, so that what it sends is its own. */
    public static String newLearner() throws Exception {
        RegistrationRequest request = new RegistrationRequest();
        request.username = "learner-" + UUID.randomUUID();
        request.password = PASSWORD;
        request.firstName = "New";
        request.surname = "Learner";
        request.emailAddress = request.username + "@example.com";
        ReachError error = new ReachService(HOST, MyPreferences.getSecret()).RegisterUser(request);
        if (error != null) {
            throw new AssertionError(error.message);
        }
        loggedIn(request.username);
        return request.username;
    }

    public static ActivityController<MainActivity> homeController;

    /** Home as Splash opens it for a stored login, with the first catalogue refresh finished. */
    public static MainActivity home() throws Exception {
        homeController = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        final MainActivity activity = homeController.get();
        waitFor(() -> CatalogueService.getInstance(activity).getCatalogue().items().size() > 0
                && !CatalogueService.getInstance(activity).isUpdating());
        settle();
        return activity;
    }

    public static FragmentBase shown(MainActivity activity) {
        settle();
        return (FragmentBase) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the home grid's entry of that title, as a learner does. */
    public static FragmentBase openHomeEntry(MainActivity activity, String title) {
        GridView grid = (GridView) shown(activity).getView().findViewById(R.id.home_gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((HomeScreenEntry) grid.getAdapter().getItem(i)).title)) {
                grid.performItemClick(null, i, i);
                return shown(activity);
            }
        }
        throw new AssertionError("no home entry " + title);
    }

    /** The row a list shows at that position, made by its adapter. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Reads a resource from the server stand-in with a JSON Accept header. */
    public static String fetch(String url, String authorization) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (connection.getResponseCode() >= 300) {
            return connection.getResponseCode() + " " + connection.getHeaderField("Location");
        }
        java.util.Scanner scanner = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    public static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts a person sees on the activity and on the dialog in front of it, edit fields by text or hint. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
