/*
 * Drives catalogue items through the real home screen under Robolectric. Each test gets a fresh
 * learner and home screen and looks items up by fixed ids. The tests check list rows, the details
 * screen, downloads and unzipping, the launch of each content type, the curriculum screen and
 * deletion. Background work is awaited by polling with TestSupport.waitFor rather than by fixed
 * sleeps.
 */
package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import uk.co.zenretia.mentor.core.activities.DisplayCourseActivity;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.activities.WebBrowserActivity;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.fragments.CatalogueEntryList;
import uk.co.zenretia.mentor.core.fragments.ContentDetails_Fragment;
import uk.co.zenretia.mentor.core.fragments.Curriculum_Fragment;
import uk.co.zenretia.mentor.core.fragments.FragmentBase;
import uk.co.zenretia.mentor.core.fragments.TopRightButtonMode;
import uk.co.zenretia.mentor.core.services.CatalogueService;
import uk.co.zenretia.mentor.core.services.DownloadContentAsync;
import uk.co.zenretia.reachlib3.CompletionStatus;
import uk.co.zenretia.reachlib3.ScormUserCatalogueItem;

/** Jobs 9-13 and 15: the item list, details, download, launch, curriculum screen and delete. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueItemTest {

    /**
     * Fixed ids of the items these tests use. The assertions treat FIRE as a zipped course opened
     * in the browser, CARE as a TinCan course, HANDBOOK as a PDF, HELP as a link, and INDUCTION as
     * a curriculum of the first three.
     */
    static final UUID FIRE = UUID.fromString("a0000000-0000-0000-0000-000000000001");
    static final UUID CARE = UUID.fromString("a0000000-0000-0000-0000-000000000002");
    static final UUID HANDBOOK = UUID.fromString("a0000000-0000-0000-0000-000000000003");
    static final UUID HELP = UUID.fromString("a0000000-0000-0000-0000-000000000004");
    static final UUID INDUCTION = UUID.fromString("a0000000-0000-0000-0000-000000000005");

    MainActivity main;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, in this order, so that no test sees another test's learner,
        // catalogue or screen.
        TestSupport.resetProcess();
        TestSupport.newLearner();
        main = TestSupport.home();
        app = RuntimeEnvironment.getApplication();
    }

    AppCatalogueItem item(UUID id) {
        // The item is looked up afresh on each call, so polling lambdas such as
        // item(CARE).isInstalled() see the catalogue as it is at each poll.
        return CatalogueService.getInstance(main).getCatalogue().getCatalogueItemWithId(id);
    }

    void install(final AppCatalogueItem item) throws Exception {
        // downloadItem returns at once while the work goes on in the background, so installation
        // is polled for.
        item.downloadItem();
        TestSupport.waitFor(() -> item.isInstalled());
        TestSupport.settle();
    }

    ListView list() {
        // The list is found again on each call from whichever fragment is shown, never cached,
        // because the shown fragment changes as the tests navigate.
        return (ListView) TestSupport.shown(main).getView().findViewById(R.id.frag_elearning_listView);
    }

    @Test
    public void itemListSearchesShowsRowsAndActsOnTapArrowSwipeAndDownloadAll() throws Exception {
        CatalogueEntryList entries = (CatalogueEntryList) TestSupport.openHomeEntry(main, "My learning");
        assertEquals(3, list().getAdapter().getCount());

        EditText search = (EditText) entries.getView().findViewById(R.id.frag_elearning_edtSearch);
        // setText alone triggers the filtering; no submit is needed.
        search.setText("problems"); // in Customer care's description
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, entries.getView().findViewById(R.id.frag_elearning_txtCancel).getVisibility());
        // Cancel clears the search and brings back all three rows.
        entries.getView().findViewById(R.id.frag_elearning_txtCancel).performClick();
        assertEquals(3, list().getAdapter().getCount());

        View row = TestSupport.row(list(), 0);
        assertEquals("Fire safety", TestSupport.text(row, R.id.catalogue_list_item_txtTitle));
        assertEquals("E-learning", TestSupport.text(row, R.id.catalog_txtCategory));
        assertEquals("Not started", TestSupport.text(row, R.id.catalog_txtStatus));
        // Grey marks an item that is not installed; once installed, the title turns black, as the
        // delete test checks.
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.catalogue_list_item_txtTitle)).getCurrentTextColor());

        // a swipe shows the delete panel only for what can be deleted
        swipe(row, 100, 300);
        // A 200 px rightward swipe on an item not yet installed leaves the delete panel hidden,
        // because there is nothing to delete.
        assertEquals(View.GONE, row.findViewById(R.id.catalogue_delete).getVisibility());

        // a tap downloads, then launches once installed
        tap(row);
        AppCatalogueItem fire = item(FIRE);
        TestSupport.waitFor(() -> fire.isInstalled());
        // The launch follows the install asynchronously, so the started activity is awaited with
        // peek, which leaves it queued for the check below.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The row is fetched again, because after the install the list may show a newly built view
        // in this position.
        row = TestSupport.row(list(), 0);
        swipe(row, 100, 300);
        // Now that the item is installed, the same rightward swipe opens the delete panel and a
        // leftward one closes it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.catalogue_delete).getVisibility());
        swipe(row, 300, 100);
        assertEquals(View.GONE, row.findViewById(R.id.catalogue_delete).getVisibility());

        row.findViewById(R.id.catalog_LLInfo).performClick();
        assertTrue(TestSupport.shown(main) instanceof ContentDetails_Fragment);

        main.onBackPressed();
        assertTrue(TestSupport.shown(main) instanceof CatalogueEntryList);
        // On the list screen the top-right button downloads every item, and CARE reports
        // downloading as soon as the click returns.
        main.imgButton.performClick(); // download all
        assertTrue(item(CARE).isDownloading());
        TestSupport.waitFor(() -> item(CARE).isInstalled());
    }

    private void tap(View row) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with no movement or up, so the row sees no swipe before
        // performClick delivers the tap.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.performClick();
    }

    private void swipe(View row, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // For example, swipe(row, 100, 300) presses at x 100, moves to x 300 after 50 ms and lifts
        // at 60 ms: a purely horizontal 200 px drag to the right, with y at 10 throughout.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void detailsShowTheFieldsAndDownloadThenPlay() throws Exception {
        AppCatalogueItem fire = item(FIRE);
        fire.displayInfo(main);
        FragmentBase details = TestSupport.shown(main);
        View view = details.getView();
        // the fields are filled from a background thread
        TestSupport.waitFor(() -> !TestSupport.text(view, R.id.contentdetails_txtTitle).isEmpty());
        assertEquals("Fire safety", TestSupport.text(view, R.id.contentdetails_txtTitle));
        assertEquals("E-learning", TestSupport.text(view, R.id.contentdetails_txtType));
        assertEquals("Safety", TestSupport.text(view, R.id.contentdetails_txtCategory));
        // An item that was never started shows "--" in place of a date.
        assertEquals("Started on --", TestSupport.text(view, R.id.contentdetails_txtDateStarted));
        // The item is not installed yet, so the top-right button offers a download; after the
        // install it offers play.
        assertEquals(TopRightButtonMode.DOWNLOAD, details.topRightButtonMode);

        // A tap on the title starts the download, and the item reports it at once.
        view.findViewById(R.id.contentdetails_txtTitle).performClick();
        assertTrue(fire.isDownloading());
        TestSupport.waitFor(() -> fire.isInstalled());
        TestSupport.settle();
        assertEquals(TopRightButtonMode.PLAY, details.topRightButtonMode);

        // With the item installed, the top-right button launches it in the browser.
        main.imgButton.performClick();
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // once closed, the details screen is no longer told of the item's changes
        main.onBackPressed();
        TestSupport.settle();
        fire.delete();
        assertEquals(TopRightButtonMode.PLAY, details.topRightButtonMode);
    }

    @Test
    public void downloadUnpacksZipsStoresFilesAndTellsObservers() throws Exception {
        AppCatalogueItem fire = item(FIRE);
        final AtomicInteger updates = new AtomicInteger();
        // Counts every update the item reports during the install; any positive count shows that
        // observers are told.
        fire.addObserver(item -> updates.incrementAndGet());
        install(fire);
        assertTrue(new File(fire.installationFolder(), "index.html").isFile());
        assertTrue(updates.get() > 0);
        // Progress reaches 1.0 once the item is installed.
        assertEquals(1.0, fire.downloadProgress(), 0);

        AppCatalogueItem handbook = item(HANDBOOK);
        // A file item keeps its download in the app's files folder, named by its id plus the
        // extension.
        assertEquals(HANDBOOK + ".pdf", handbook.getFilename());
        install(handbook);
        // Every PDF opens with %PDF, so the stored bytes are the document itself and not something
        // unpacked from it.
        assertTrue(new String(Files.readAllBytes(app.getFileStreamPath(handbook.getFilename()).toPath()), "UTF-8")
                .startsWith("%PDF"));

        // a package that is no zip installs nothing
        ScormUserCatalogueItem notAZip = new ScormUserCatalogueItem();
        // Reusing the handbook's id for a SCORM package makes the download fetch the PDF and then
        // fail to unzip it.
        notAZip.id = HANDBOOK;
        final AppCatalogueItem broken = new AppCatalogueItem(notAZip, app);
        broken.downloadItem();
        // Waits for the download to end, whatever its outcome, before checking that it installed
        // nothing.
        TestSupport.waitFor(() -> !broken.isDownloading());
        assertFalse(broken.isInstalled());
    }

    @Test
    public void zipWithAnEntryOutsideTheFolderIsRefusedWhole() throws Exception {
        File zip = new File(app.getCacheDir(), "evil.zip");
        // The entries are written without data, because only their names matter to the check.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
        }
        // The check is private, so reflection reaches it; the null receiver below works because it
        // is static.
        Method check = DownloadContentAsync.class.getDeclaredMethod("checkEntriesInsideFolder", ZipFile.class, String.class);
        check.setAccessible(true);
        // The folder is never created in this test.
        File folder = new File(app.getFilesDir(), "item");
        try {
            check.invoke(null, new ZipFile(zip), folder.getPath());
            fail("an entry outside the folder was accepted");
        } catch (InvocationTargetException e) {
            // invoke wraps whatever the check throws, so the message naming the bad entry is on
            // the cause.
            assertTrue(e.getCause().getMessage().contains("../../escaped.txt"));
        }
        zip.delete();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("./"));
            out.putNextEntry(new ZipEntry("course/index.html"));
        }
        // Both entries stay inside the folder, "./" included, so this call must return without
        // throwing.
        check.invoke(null, new ZipFile(zip), folder.getPath());
    }

    @Test
    public void launchOpensEachTypeMarksCompletionAndQueuesExperienced() throws Exception {
        AppCatalogueItem help = item(HELP);
        help.launchItem(main);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://localhost/help.html", link.getStringExtra("url"));
        // A link counts as complete as soon as it is opened, and the change is marked dirty for
        // upload.
        assertEquals(CompletionStatus.COMPLETED, help.item().completion);
        assertTrue(help.isDirty);

        AppCatalogueItem fire = item(FIRE);
        install(fire);
        fire.launchItem(main);
        // A course with its own index.html opens as a file URL on the install folder and counts as
        // attempted, not completed.
        assertEquals("file://" + fire.installationFolder() + "/index.html",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertEquals(CompletionStatus.ATTEMPTED, fire.item().completion);

        AppCatalogueItem care = item(CARE);
        install(care);
        care.launchItem(main);
        Intent course = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayCourseActivity.class.getName(), course.getComponent().getClassName());
        // The content folder ends with a separator, in the form CommonUtils.getTinCanFolderName
        // returns. The learner goes along as agent JSON with an mbox.
        assertEquals(care.installationFolder() + "/", course.getStringExtra(DisplayCourseActivity.EXTRA_CONTENTFOLDER));
        assertTrue(course.getStringExtra(DisplayCourseActivity.EXTRA_AGENTJSON).contains("mbox"));

        AppCatalogueItem handbook = item(HANDBOOK);
        install(handbook);
        handbook.launchItem(main);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // From here on, Robolectric resolves intents only against installed activities. None of
        // them views PDFs, so the second launch ends in a toast.
        shadowOf(app).checkActivities(true);
        handbook.launchItem(main);
        assertEquals("No application available to view pdf file", ShadowToast.getTextOfLatestToast());

        AppCatalogueItem induction = item(INDUCTION);
        induction.launchItem(main);
        // A curriculum opens as a screen inside the main activity, titled with its name, and
        // opening it does not count as an attempt.
        assertTrue(TestSupport.shown(main) instanceof Curriculum_Fragment);
        assertEquals("Induction", main.getActionBarText());
        assertEquals(CompletionStatus.NOT_ATTEMPTED, induction.item().completion);

        final File cache = app.getFileStreamPath("statementcache");
        // Statements reach the cache in the background, so the file is polled until an
        // "experienced" statement appears.
        TestSupport.waitFor(() -> cache.exists() && new String(Files.readAllBytes(cache.toPath()), "UTF-8")
                .contains("experienced"));
    }

    @Test
    public void notInstalledOrDownloadingItemsDoNotLaunch() throws Exception {
        AppCatalogueItem fire = item(FIRE);
        fire.launchItem(main);
        // The item is not installed, so launching starts nothing and its status stays as it was.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(CompletionStatus.NOT_ATTEMPTED, fire.item().completion);

        // a link opens nothing offline, and so is neither viewed nor sent
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppCatalogueItem help = item(HELP);
        // With no active network, CommonUtils.isInternetAvailable is false, so the launch stops
        // before the browser opens.
        help.launchItem(main);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(CompletionStatus.NOT_ATTEMPTED, help.item().completion);
        // Nothing was opened, so the link is neither completed nor marked dirty.
        assertFalse(help.isDirty);
    }

    @Test
    public void curriculumScreenListsItsEntriesInOrderWithProgressAndInfo() throws Exception {
        item(INDUCTION).launchItem(main);
        FragmentBase screen = TestSupport.shown(main);
        View view = screen.getView();
        assertEquals("Induction", TestSupport.text(view, R.id.curriculum_txtTitle));
        ListView entries = (ListView) view.findViewById(R.id.curriculum_listview);
        // The entries appear in the curriculum's own order.
        String[] expected = {"Fire safety", "Customer care", "Staff handbook"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], TestSupport.text(TestSupport.row(entries, i), R.id.catalogue_list_item_txtTitle));
        }
        // No entry is completed yet, so the progress bar stands at 0.
        assertEquals(0, ((ProgressBar) view.findViewById(R.id.curriculum_progressStatus)).getProgress());
        assertEquals(View.VISIBLE, view.findViewById(R.id.curriculum_viewGray).getVisibility());

        // The info panel opens details for the curriculum itself, which needs no download and so
        // offers play at once.
        view.findViewById(R.id.curriculum_LLInfo).performClick();
        ContentDetails_Fragment details = (ContentDetails_Fragment) TestSupport.shown(main);
        TestSupport.waitFor(() -> !TestSupport.text(details.getView(), R.id.contentdetails_txtTitle).isEmpty());
        assertEquals("Induction", TestSupport.text(details.getView(), R.id.contentdetails_txtTitle));
        assertEquals(TopRightButtonMode.PLAY, details.topRightButtonMode);
    }

    @Test
    public void deleteRemovesTheFilesAndTheRowGoesBackToNotInstalled() throws Exception {
        TestSupport.openHomeEntry(main, "My learning");
        AppCatalogueItem fire = item(FIRE);
        install(fire);
        View row = TestSupport.row(list(), 0);
        // An installed item shows a black title; after the delete, the re-fetched row is grey
        // again.
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.catalogue_list_item_txtTitle)).getCurrentTextColor());

        row.findViewById(R.id.catalogue_delete).performClick();
        // The install folder is removed from disk, not only marked as removed.
        assertFalse(new File(fire.installationFolder()).exists());
        assertFalse(fire.isInstalled());
        row = TestSupport.row(list(), 0);
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.catalogue_list_item_txtTitle)).getCurrentTextColor());
        assertNotNull(row);
    }
}
