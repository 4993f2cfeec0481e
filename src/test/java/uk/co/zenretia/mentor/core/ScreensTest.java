package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.fragments.LegalNotice_Fragment;
import uk.co.zenretia.mentor.core.fragments.ReleaseNotes_Fragment;
import uk.co.zenretia.mentor.core.utils.SearchListAdapter;
import uk.co.zenretia.reachlib.CatalogueCourse;
import uk.co.zenretia.reachlib.CatalogueEntryBase;

/** Job 26: the screens that only show their layouts, and the search row. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    @Test
    public void legalNoticeReleaseNotesAndSearchRowOpenWithTheirLayouts() throws Exception {
        TestSupport.loggedIn();
        MainActivity main = TestSupport.home();

        main.navigateToFragment("Legal", new LegalNotice_Fragment(main));
        assertTrue(TestSupport.shown(main).getView().isShown());
        assertEquals("Legal", main.getActionBarText());
        main.navigateToFragment("Release notes", new ReleaseNotes_Fragment(main));
        assertTrue(TestSupport.shown(main).getView().isShown());
        assertEquals("Release notes", main.getActionBarText());

        CatalogueCourse course = new CatalogueCourse();
        course.Title = "Fire safety";
        course.Description = "Exits and alarms";
        course.Categories = Arrays.asList("Safety", "HR");
        ArrayList<CatalogueEntryBase> entries = new ArrayList<CatalogueEntryBase>(Arrays.asList(course));
        View row = new SearchListAdapter(R.layout.search_list_item, entries, main).getView(0, null, new ListView(main));
        assertEquals("Fire safety", TestSupport.text(row, R.id.search_list_item_txtTitle));
        assertEquals("Exits and alarms", TestSupport.text(row, R.id.search_list_item_txtDes));
        assertEquals(" Safety HR", TestSupport.text(row, R.id.search_list_item_txtCatagories));
    }
}
