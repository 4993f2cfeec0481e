/*
 * Drives DisplayCourseActivity under Robolectric. A seeded learner's course is downloaded and
 * launched from home, and the Intent it fires starts the player. The test then calls the player's
 * WebView and its JavaScript bridge directly, as a course page would. Downloads and uploads finish
 * off the test thread, so results are polled with TestSupport.waitFor and read back from the
 * localhost server with fetch. The player helper skips downloading: it writes a tincan.xml into a
 * folder under filesDir and points the player at it, so the link routing and bad-manifest cases
 * need no server.
 */
package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.UUID;

import uk.co.zenretia.mentor.core.activities.DisplayCourseActivity;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.services.CatalogueService;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.mentor.core.xapi.TinCanInterface;
import uk.co.zenretia.reachlib3.ReachService;

/** Job 14: the TinCan course player and its xAPI bridge, cache and upload. */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayerTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset process before setting up its own learner or player.
        TestSupport.resetProcess();
    }

    @Test
    public void playerLoadsTheLaunchPageBridgesXapiAndPostsOnPause() throws Exception {
        TestSupport.newLearner();
        MainActivity main = TestSupport.home();
        // The fixed UUID selects the seeded course whose activity id is checked further down.
        AppCatalogueItem care = CatalogueService.getInstance(main).getCatalogue()
                .getCatalogueItemWithId(UUID.fromString("a0000000-0000-0000-0000-000000000002"));
        care.downloadItem();
        // downloadItem returns before installation ends, so the test polls until the item reports
        // installed.
        TestSupport.waitFor(() -> care.isInstalled());
        care.launchItem(main);
        // launchItem only asks for an activity. The Intent is read from the shadow and used to
        // build the player by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ActivityController<DisplayCourseActivity> controller = Robolectric.buildActivity(DisplayCourseActivity.class, intent).setup();
        WebView web = (WebView) controller.get().findViewById(R.id.webView);
        // The launch page comes from the manifest and is loaded as a file URL inside the
        // installation folder.
        assertEquals("file://" + care.installationFolder() + "/index.html", shadowOf(web).getLastLoadedUrl());

        TinCanInterface bridge = (TinCanInterface) shadowOf(web).getJavascriptInterface("tinCanInterface");
        // initialize returns JSON holding the activity id, the saved states (an empty object
        // before any save) and the actor, which equals the agent JSON extra.
        JSONObject init = new JSONObject(bridge.initialize());
        String activityId = "https://localhost/courses/customer-care";
        assertEquals(activityId, init.getString("activityId"));
        assertEquals("{}", init.getString("states"));
        assertEquals(intent.getStringExtra(DisplayCourseActivity.EXTRA_AGENTJSON), init.getString("actor"));
        // A random suffix makes the verb unique, so finding it in the server's statements proves
        // this upload and not one left over from an earlier run.
        String verb = "http://adlnet.gov/expapi/verbs/completed/" + UUID.randomUUID();
        // The array also holds 7, which is not a statement, and the call is expected to go on
        // without failing.
        bridge.saveStatements("[{\"actor\":" + intent.getStringExtra(DisplayCourseActivity.EXTRA_AGENTJSON)
                + ",\"verb\":{\"id\":\"" + verb + "\"},\"object\":{\"id\":\"" + activityId + "\"}}, 7]");
        bridge.saveState("bookmark", "{\"page\":3}");
        // A saved state shows up in the next initialize before anything is uploaded.
        assertTrue(new JSONObject(bridge.initialize()).getString("states").contains("bookmark"));

        // Pausing starts the upload. The state is then fetched through the activityId, agent and
        // stateId parameters of the xAPI state resource until its page field arrives.
        controller.pause();
        ReachService.LrsConfigResponse lrs = MyPreferences.getLrsConfig(main);
        String stateUrl = "https://localhost/activities/state?activityId=" + URLEncoder.encode(activityId, "UTF-8")
                + "&agent=" + URLEncoder.encode(lrs.AgentJSON, "UTF-8") + "&stateId=bookmark";
        TestSupport.waitFor(() -> TestSupport.fetch(stateUrl, lrs.AuthToken).contains("page"));
        String statements = TestSupport.fetch("https://localhost/statements", lrs.AuthToken);
        // Both forms are accepted because a JSON writer may escape "/" as "\/".
        assertTrue(statements.contains(verb.replace("/", "\\/")) || statements.contains(verb));

        controller.get().findViewById(R.id.display_course_btnDone).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Builds a player over a hand-written manifest. The folder path ends in "/" and the agent is
     * an empty JSON object.
     */
    private DisplayCourseActivity player(String folderName, String manifest) throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), folderName);
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "tincan.xml"));
        out.write(manifest.getBytes("UTF-8"));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayCourseActivity.class)
                .putExtra(DisplayCourseActivity.EXTRA_CONTENTFOLDER, folder.getPath() + "/")
                .putExtra(DisplayCourseActivity.EXTRA_AGENTJSON, "{}");
        // setup runs the activity through create, start and resume, so the manifest is already
        // parsed when this returns.
        return Robolectric.buildActivity(DisplayCourseActivity.class, intent).setup().get();
    }

    @Test
    public void coursePagesStayInThePlayerAndOnlyATappedLinkOpensTheHyperlinkView() throws Exception {
        DisplayCourseActivity player = player("course", "<tincan xmlns=\"http://projecttincan.com/tincan.xsd\"><activities>"
                + "<activity id=\"https://localhost/courses/c\"><launch>index.html</launch></activity></activities></tincan>");
        WebView web = (WebView) player.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A sibling page in the course folder is not overridden, so the player's WebView loads it
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl().replace("index", "page2")));
        // Once activities are checked, starting one that nothing resolves fails. An unknown scheme
        // is still consumed but starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nothing-handles-this:page"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A web image loaded by the course leaves the course view shown.
        client.onLoadResource(web, "https://localhost/thumbnails/care.png");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://localhost/help.html"));
        // A web page that the WebView was allowed to load hides the course view and shows the
        // hyperlink view instead.
        client.onLoadResource(web, "https://localhost/help.html");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.webViewHyper).getVisibility());
    }

    @Test
    public void badManifestShowsAnAlertWhoseOkCloses() throws Exception {
        // The manifest stops after the activities tag, so parsing it fails.
        DisplayCourseActivity player = player("broken", "<tincan xmlns=\"http://projecttincan.com/tincan.xsd\"><activities>");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and the finish run before the check.
        TestSupport.settle();
        assertTrue(player.isFinishing());
    }
}
