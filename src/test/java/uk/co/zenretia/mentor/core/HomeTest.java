/*
 * Tests the logged-in main screen in MainActivity: the home grid, the catalogue refresh, the
 * catalogue, category and my-learning lists, settings and logout, QR scanning and the side-menu
 * photo. Each test starts from TestSupport.resetProcess, logs a learner in and opens home, then
 * works the UI with clicks and back presses and checks what TestSupport.shown returns. The
 * catalogue comes from the CatalogueService singleton, which every screen reads. The refresh tests
 * add observers to that service and poll with TestSupport.waitFor, because a refresh finishes on
 * another thread.
 */
package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;

import uk.co.zenretia.mentor.core.activities.Login_Activity;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.activities.WebBrowserActivity;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.entities.AppConfiguration;
import uk.co.zenretia.mentor.core.entities.AppUserCatalogue;
import uk.co.zenretia.mentor.core.fragments.CatalogueEntryList;
import uk.co.zenretia.mentor.core.fragments.Categories_Fragment;
import uk.co.zenretia.mentor.core.fragments.ContentDetails_Fragment;
import uk.co.zenretia.mentor.core.fragments.FragmentBase;
import uk.co.zenretia.mentor.core.fragments.Home_Fragment;
import uk.co.zenretia.mentor.core.fragments.MenuFragment;
import uk.co.zenretia.mentor.core.fragments.Settings_Fragment;
import uk.co.zenretia.mentor.core.fragments.TopRightButtonMode;
import uk.co.zenretia.mentor.core.services.CatalogueService;
import uk.co.zenretia.mentor.core.services.StoreTinCanMessageAsync;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib3.CompletionStatus;
import uk.co.zenretia.reachlib3.ReachService;
import uk.co.zenretia.reachlib3.UserCatalogueItem;

/** Jobs 4-8, 20, 21 and 25: Home, the catalogue refresh, the catalogue, category and my-learning entries, settings, QR scan, side menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Id of a catalogue item the backend at localhost serves; it belongs to the Safety category
     * and is looked up by id and by QR link below.
     */
    static final String FIRE = "a0000000-0000-0000-0000-000000000001";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the service singleton and stored preferences start from the
        // same state each time.
        TestSupport.resetProcess();
    }

    @Test
    public void homeShowsTitleGridAndButtonsAndNavigatesWithBreadcrumbs() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();

        assertEquals("Mentor", main.getActionBarText());
        GridView grid = (GridView) TestSupport.shown(main).getView().findViewById(R.id.home_gridView);
        // Eight entries in the home grid, as the app's configuration lays them out.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.imgSettings.getVisibility());
        assertEquals(View.VISIBLE, main.imgScan.getVisibility());

        // the refresh button is greyed while a refresh runs
        final Home_Fragment home = (Home_Fragment) TestSupport.shown(main);
        // Observers append to this list while waitFor reads it from the test thread, so the list
        // must allow concurrent reads and writes.
        final List<TopRightButtonMode> modes = new CopyOnWriteArrayList<>();
        // Records the button mode at each notice. One refresh gives two notices, one at start and
        // one at end, so the expected list is disabled and then enabled again.
        CatalogueService.getInstance(main).addObserver(() -> modes.add(home.topRightButtonMode));
        main.imgButton.performClick();
        // Waits for the second notice, which means the refresh has finished.
        TestSupport.waitFor(() -> modes.size() == 2);
        assertEquals(Arrays.asList(TopRightButtonMode.REFRESH_DISABLED, TopRightButtonMode.REFRESH), modes);

        main.imgSettings.performClick();
        assertTrue(TestSupport.shown(main) instanceof Settings_Fragment);
        assertEquals("Settings", main.getActionBarText());
        // The scan button shows only on the home screen.
        assertEquals(View.GONE, main.imgScan.getVisibility());

        // The first back pops the settings breadcrumb and shows home again. A back press on home
        // then finishes the activity.
        main.onBackPressed();
        assertTrue(TestSupport.shown(main) instanceof Home_Fragment);
        assertEquals("Mentor", main.getActionBarText());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshSendsCompletionsMergesSyncsAndSaves() throws Exception {
        String user = TestSupport.newLearner();
        MainActivity main = TestSupport.home();
        AppUserCatalogue catalogue = CatalogueService.getInstance(main).getCatalogue();
        assertEquals(5, catalogue.items().size()); // the event is left out
        assertEquals(3, catalogue.categories().size());
        AppCatalogueItem fire = catalogue.getCatalogueItemWithId(UUID.fromString(FIRE));
        assertEquals("Safety", fire.categoriesText());
        // The item's first category id leads to a category whose item list holds this same item,
        // so items and categories are linked both ways.
        assertTrue(catalogue.getCategoryWithId(fire.item().categories.iterator().next()).items().contains(fire));

        // Marks the item completed and dirty, so the next refresh must send this completion to the
        // server.
        fire.item().completion = CompletionStatus.COMPLETED;
        fire.isDirty = true;
        String activity = "https://localhost/tests/" + UUID.randomUUID();
        // Queues an xAPI statement. The wait ends once the statement sits in the local
        // statementcache file, so the refresh below has it to send.
        new StoreTinCanMessageAsync(main, StoreTinCanMessageAsync.ExperiencedVerb, activity).execute();
        TestSupport.waitFor(() -> main.getFileStreamPath("statementcache").exists());

        main.imgButton.performClick();
        // The refresh is done once isUpdating turns false.
        TestSupport.waitFor(() -> !CatalogueService.getInstance(main).isUpdating());

        // After a refresh the dirty flag is cleared and the server's copy of the catalogue holds
        // the completion.
        assertFalse(fire.isDirty);
        for (UserCatalogueItem item : new ReachService("localhost", MyPreferences.getSecret()).GetCatalogue(user).items) {
            if (item.id.equals(fire.id())) {
                assertEquals(CompletionStatus.COMPLETED, item.completion);
            }
        }
        String statements = TestSupport.fetch("https://localhost/statements", MyPreferences.getLrsConfig(main).AuthToken);
        // A JSON body may escape each "/" as "\/", so either form of the activity id counts.
        assertTrue(statements.contains(activity.replace("/", "\\/")) || statements.contains(activity));
        // The cache file is deleted once its statements have been sent.
        assertFalse(main.getFileStreamPath("statementcache").exists());

        // saved, and read back by the next start
        TestSupport.setStatic(CatalogueService.class, "singleton", null);
        assertEquals(5, CatalogueService.getInstance(main).getCatalogue().items().size());
        assertEquals(CompletionStatus.COMPLETED,
                CatalogueService.getInstance(main).getCatalogue().getCatalogueItemWithId(fire.id()).item().completion);
    }

    @Test
    public void refreshWithinTenMinutesRunsOnlyWhenAsked() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        CatalogueService service = CatalogueService.getInstance(main);
        // each entry: the observer was told on the UI thread
        final List<Boolean> started = new CopyOnWriteArrayList<>();
        service.addObserver(() -> started.add(Looper.myLooper() == Looper.getMainLooper()));
        // Opening home already ran a refresh, so an unforced call within ten minutes does nothing
        // and tells no observer.
        service.updateAsync(false);
        assertEquals(0, started.size());
        service.updateAsync(true);
        // The start notice arrives before updateAsync(true) returns, so it is sent on the calling
        // thread.
        assertTrue(started.size() > 0);
        TestSupport.waitFor(() -> !service.isUpdating());
        // Exactly two notices, start and finish, and both came on the main looper.
        assertEquals(Arrays.asList(true, true), started);
    }

    @Test
    public void catalogueEntryListsCategoriesWithCountsThenAnItemList() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        FragmentBase shown = TestSupport.openHomeEntry(main, "Catalogue");
        assertTrue(shown instanceof Categories_Fragment);
        assertEquals("Catalogue", main.getActionBarText());

        ListView list = (ListView) shown.getView().findViewById(R.id.frag_categories_listView);
        assertEquals(3, list.getAdapter().getCount()); // Archive is hidden
        // Each row shows a title and an item count. Position 2 is Safety, the row clicked below.
        String[][] expected = {{"All Content", "4 items"}, {"Customer service", "3 items"}, {"Safety", "2 items"}};
        for (int i = 0; i < expected.length; i++) {
            View row = TestSupport.row(list, i);
            assertEquals(expected[i][0], TestSupport.text(row, R.id.categories_list_txtTitle));
            assertEquals(expected[i][1], TestSupport.text(row, R.id.categories_list_txtNo));
        }

        // Clicking row 2 opens the Safety list. The fragment it shows is titled after the category
        // and holds that category's two items.
        list.performItemClick(null, 2, 2);
        CatalogueEntryList items = (CatalogueEntryList) TestSupport.shown(main);
        assertEquals("Safety", main.getActionBarText());
        assertEquals(2, items.catalogueEntries.size());
    }

    @Test
    public void catalogueEntryCanHideAllContent() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        Categories_Fragment categories = new Categories_Fragment(main);
        android.os.Bundle args = new android.os.Bundle();
        // With HideAllContentKey set, the "All Content" row is left out, so three rows become two.
        args.putBoolean(Categories_Fragment.HideAllContentKey, true);
        categories.setArguments(args);
        main.navigateToFragment("Catalogue", categories);
        ListView list = (ListView) TestSupport.shown(main).getView().findViewById(R.id.frag_categories_listView);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void categoryEntryListsThatCategoryAndNothingWhenItIsGone() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        CatalogueEntryList list = (CatalogueEntryList) TestSupport.openHomeEntry(main, "Safety");
        assertEquals("Safety", main.getActionBarText());
        assertEquals(2, list.catalogueEntries.size());

        main.onBackPressed();
        // With every category removed, the Safety home entry opens nothing and Home_Fragment stays
        // shown.
        CatalogueService.getInstance(main).getCatalogue().categories().clear();
        assertTrue(TestSupport.openHomeEntry(main, "Safety") instanceof Home_Fragment);
    }

    @Test
    public void myLearningListsTheMandatoryVisibleItems() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        CatalogueEntryList list = (CatalogueEntryList) TestSupport.openHomeEntry(main, "My learning");
        String[] names = new String[list.catalogueEntries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.catalogueEntries.get(i).item().name;
        }
        // Order matters: the entries must match these names one for one.
        assertEquals(Arrays.asList("Fire safety", "Customer care", "Induction"), Arrays.asList(names));
    }

    @Test
    public void settingsShowsTheLoginOpensAboutAndLogsOut() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        main.imgSettings.performClick();
        View view = TestSupport.shown(main).getView();
        assertEquals(TestSupport.USER, TestSupport.text(view, R.id.setting_edtUsername));
        assertEquals("localhost", TestSupport.text(view, R.id.setting_edtHostname));
        assertEquals(View.VISIBLE, view.findViewById(R.id.setting_btnLegalNotices).getVisibility());

        view.findViewById(R.id.setting_btnAbout).performClick();
        // Taking the next started activity also drains it, so the logout check below sees only the
        // Login launch.
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/about/about.html", about.getStringExtra("url"));
        // Starts the About intent as a real activity to check its title and the page the WebView
        // loaded.
        android.app.Activity browser = TestSupport.start(about);
        assertEquals("About", TestSupport.text(browser.getWindow().getDecorView(), R.id.web_browser_txtTitle));
        assertEquals("file:///android_asset/about/about.html",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.web_browser_webView)).getLastLoadedUrl());

        view.findViewById(R.id.setting_btnLogout).performClick();
        // Logout asks first. The positive button confirms it, and settle runs the work that
        // follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Logout clears the login flag and the host name, finishes MainActivity and starts
        // Login_Activity.
        assertFalse(MyPreferences.getLogin(main));
        assertNull(MyPreferences.getHostName(main));
        assertTrue(main.isFinishing());
        assertEquals(Login_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsHidesLegalNotesWhenConfigSays() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        // Changes the object AppConfiguration.get returns and restores it in finally, so the
        // change cannot reach later tests that read the same object.
        AppConfiguration.get(main.getAssets()).hideLegalNotes = true;
        try {
            main.imgSettings.performClick();
            assertEquals(View.GONE, TestSupport.shown(main).getView().findViewById(R.id.setting_btnLegalNotices).getVisibility());
        } finally {
            AppConfiguration.get(main.getAssets()).hideLegalNotes = false;
        }
    }

    @Test
    public void exitSavesTheCatalogue() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        // Overwrites the stored catalogue with an empty one. onAppExit must then write the five
        // in-memory items back.
        MyPreferences.setAppCatalogue(main, new AppUserCatalogue());
        main.onAppExit();
        assertTrue(main.isFinishing());
        assertEquals(5, MyPreferences.getAppCatalogue(main).items().size());
    }

    /**
     * Clicks scan and takes the scanner request from the for-result queue. It also drains the same
     * intent from the started queue, so callers see only activities the result itself starts. It
     * then hands back the scanned text as SCAN_RESULT, cycles pause and resume and settles, so
     * whatever the result triggers has run before the caller checks.
     */
    private void scan(MainActivity main, String result) {
        main.imgScan.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        TestSupport.homeController.pause().resume();
        TestSupport.settle();
    }

    @Test
    public void scannedCodesOpenTheItemOrTheWebOrNothing() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();

        // A mentororion item link with a known id opens that item's details.
        scan(main, "mentororion://item/" + FIRE + "?action=view");
        assertTrue(TestSupport.shown(main) instanceof ContentDetails_Fragment);

        // An http(s) link is handed to a browser as ACTION_VIEW with the same URL.
        scan(main, "https://localhost/help.html");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://localhost/help.html", web.getDataString());

        // A well-formed item link with an unknown id shows a toast instead.
        scan(main, "mentororion://item/" + UUID.randomUUID() + "?action=view");
        assertEquals("Unable to locate item in catalogue", ShadowToast.getTextOfLatestToast());

        // Any other text starts nothing.
        scan(main, "some other text");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sideMenuHoldsTheMenuScreenWithTheUser() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();
        // The side menu sits in menu_frame rather than the main content frame, and shows the
        // logged-in user's name.
        MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertEquals(TestSupport.USER, TestSupport.text(menu.getView(), R.id.slider_txtName));
        android.widget.ImageView photo = (android.widget.ImageView) menu.getView().findViewById(R.id.slider_imgUser);
        assertTrue(photo.getDrawable() != null);

        // a tap takes a picture, which is stored inside and shown
        photo.performClick();
        // The capture intent names its output file in EXTRA_OUTPUT. The test writes a 3 by 2 JPEG
        // there, as a camera app would, then returns RESULT_OK with no data.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        File taken = new File(((android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        taken.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", taken);
        byte[] picture = java.nio.file.Files.readAllBytes(taken.toPath());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The app copies the picture byte for byte to <user>.jpg in its files directory and
        // deletes the temporary file. It then shows the picture, so the width read back is 3.
        File stored = new File(main.getFilesDir(), TestSupport.USER + ".jpg");
        assertTrue(Arrays.equals(picture, java.nio.file.Files.readAllBytes(stored.toPath())));
        assertFalse(taken.exists());
        assertEquals(3, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // with no camera app the learner is told
        shadowOf(main.getApplication()).checkActivities(true);
        photo.performClick();
        assertEquals("No application available to take a photo", ShadowToast.getTextOfLatestToast());
    }
}
