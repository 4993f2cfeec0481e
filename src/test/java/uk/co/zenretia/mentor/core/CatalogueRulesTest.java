/*
 * Checks AppUserCatalogue and AppCatalogueItem against catalogues built in memory from reachlib3
 * entity objects, so no server is involved. The static helpers give every item and category a
 * fresh random id, so each test builds its own catalogue and no ids clash. The merge test feeds
 * two catalogues in turn to one AppUserCatalogue and checks what survives. The other tests wrap a
 * single entity in AppCatalogueItem and then change the entity's public fields, expecting the
 * wrapper to reflect those changes on its next call.
 */
package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.entities.AppUserCatalogue;
import uk.co.zenretia.reachlib3.CategoryItem;
import uk.co.zenretia.reachlib3.CompletionStatus;
import uk.co.zenretia.reachlib3.EventUserCatalogueItem;
import uk.co.zenretia.reachlib3.FileCatalogueItem;
import uk.co.zenretia.reachlib3.LinkCatalogueItem;
import uk.co.zenretia.reachlib3.ScormUserCatalogueItem;
import uk.co.zenretia.reachlib3.UserCatalogue;
import uk.co.zenretia.reachlib3.UserCatalogueItem;

/** The rules the catalogue jobs rest on: the merge of a fetched catalogue, an item's status, file name, installation and progress. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    /**
     * The Robolectric application context. It is passed to every wrapper and merge, and its
     * private files directory is where the installation checks look.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Generic, so callers get back the concrete subclass they passed in. The item stores only the
     * ids of the given categories, so a category links only if the same object is also passed to
     * catalogue(). With no categories the list is empty, not null.
     */
    static <T extends UserCatalogueItem> T item(T item, String name, CategoryItem... categories) {
        item.id = UUID.randomUUID();
        item.name = name;
        item.categories = new ArrayList<UUID>();
        for (CategoryItem category : categories) {
            item.categories.add(category.id);
        }
        return item;
    }

    /**
     * Every category is marked to show its content, the only setting these tests use.
     */
    static CategoryItem category(String name) {
        CategoryItem category = new CategoryItem();
        category.id = UUID.randomUUID();
        category.name = name;
        category.showContentInCatalogue = true;
        return category;
    }

    /**
     * Categories are copied into a fresh ArrayList, while items are wrapped by Arrays.asList as a
     * fixed-size view of the varargs array.
     */
    static UserCatalogue catalogue(Iterable<CategoryItem> categories, UserCatalogueItem... items) {
        UserCatalogue catalogue = new UserCatalogue();
        catalogue.categories = new ArrayList<CategoryItem>();
        for (CategoryItem category : categories) {
            catalogue.categories.add(category);
        }
        catalogue.items = Arrays.asList(items);
        return catalogue;
    }

    /**
     * The first merge gets three items, one of them an event. The second keeps one id, drops one
     * item and its category, adds a file and repeats the event.
     */
    @Test
    public void mergeAddsKeepsRemovesSkipsEventsAndLinksCategories() {
        CategoryItem safety = category("Safety");
        CategoryItem old = category("Old");
        ScormUserCatalogueItem kept = item(new ScormUserCatalogueItem(), "Kept", safety);
        LinkCatalogueItem removed = item(new LinkCatalogueItem(), "Removed", old);
        EventUserCatalogueItem event = item(new EventUserCatalogueItem(), "Event", safety);

        AppUserCatalogue app = new AppUserCatalogue();
        app.updateWithReachCatalogue(catalogue(Arrays.asList(safety, old), kept, removed, event), context);
        // Three items are given and two are kept, because the event is never added.
        assertEquals(2, app.items().size());
        AppCatalogueItem keptItem = app.getCatalogueItemWithId(kept.id);

        // This is a new object carrying kept's id, standing for the server's renamed copy. The
        // assertSame below shows the existing wrapper is reused and its entity updated rather than
        // replaced.
        ScormUserCatalogueItem keptAgain = item(new ScormUserCatalogueItem(), "Kept, renamed", safety);
        keptAgain.id = kept.id;
        FileCatalogueItem added = item(new FileCatalogueItem(), "Added", safety);
        app.updateWithReachCatalogue(catalogue(Collections.singletonList(safety), keptAgain, added, event), context);

        assertEquals(2, app.items().size());
        assertSame(keptItem, app.getCatalogueItemWithId(kept.id));
        assertEquals("Kept, renamed", keptItem.item().name);
        assertFalse(keptItem.matchesSearchText("fire")); // the update has no description
        assertNull(app.getCatalogueItemWithId(removed.id));
        assertNull(app.getCatalogueItemWithId(event.id));
        assertNull(app.getCategoryWithId(old.id));
        // Safety holds kept and added. The event names Safety too, but it is never linked.
        assertEquals(2, app.getCategoryWithId(safety.id).items().size());
        assertEquals("Safety", app.getCatalogueItemWithId(added.id).categoriesText());
    }

    /**
     * Links use viewed wording and courses use course wording for the same completion values.
     */
    @Test
    public void statusWordsDependOnCompletionAndType() {
        LinkCatalogueItem link = item(new LinkCatalogueItem(), "Link");
        ScormUserCatalogueItem course = item(new ScormUserCatalogueItem(), "Course");
        AppCatalogueItem linkItem = new AppCatalogueItem(link, context);
        AppCatalogueItem courseItem = new AppCatalogueItem(course, context);

        // Before completion is assigned, a course reports the placeholder text.
        assertEquals("-Empty status-", courseItem.getStatus());
        // Completion is changed on the entity after wrapping, and getStatus follows it, so the
        // status is worked out on each call.
        link.completion = CompletionStatus.NOT_ATTEMPTED;
        course.completion = CompletionStatus.NOT_ATTEMPTED;
        assertEquals("Not viewed", linkItem.getStatus());
        assertEquals("Not started", courseItem.getStatus());
        link.completion = CompletionStatus.COMPLETED;
        course.completion = CompletionStatus.COMPLETED;
        assertEquals("Viewed", linkItem.getStatus());
        assertEquals("Completed", courseItem.getStatus());
        course.completion = CompletionStatus.ATTEMPTED;
        assertEquals("In progress", courseItem.getStatus());
        course.completion = CompletionStatus.FAILED;
        assertEquals("Failed", courseItem.getStatus());
    }

    /**
     * getFilename is the item id plus only the last extension. For example, "Guide.v2.pdf" gives
     * "<id>.pdf", and a name with no dot gives the bare id.
     */
    @Test
    public void fileNameKeepsOnlyTheLastExtensionAndInstallationFollowsTheFile() throws Exception {
        FileCatalogueItem file = item(new FileCatalogueItem(), "Guide");
        file.originalFilename = "Guide.v2.pdf";
        AppCatalogueItem fileItem = new AppCatalogueItem(file, context);
        assertEquals(file.id + ".pdf", fileItem.getFilename());
        assertFalse(fileItem.isInstalled());
        // An empty file of that name in the app's files directory is enough for isInstalled to
        // turn true.
        context.openFileOutput(fileItem.getFilename(), Context.MODE_PRIVATE).close();
        assertTrue(fileItem.isInstalled());
        file.originalFilename = "README";
        assertEquals(file.id.toString(), fileItem.getFilename());

        // A link counts as installed with nothing on disk. A course needs its installation folder
        // to exist.
        assertTrue(new AppCatalogueItem(item(new LinkCatalogueItem(), "Link"), context).isInstalled());
        AppCatalogueItem course = new AppCatalogueItem(item(new ScormUserCatalogueItem(), "Course"), context);
        assertFalse(course.isInstalled());
        assertTrue(new java.io.File(course.installationFolder()).mkdirs());
        assertTrue(course.isInstalled());
    }

    @Test
    public void progressIsReportedOnlyAfterRisingMoreThanTwoHundredths() {
        AppCatalogueItem course = new AppCatalogueItem(item(new ScormUserCatalogueItem(), "Course"), context);
        // The first value, 0.10, is reported. 0.11 is only 0.01 above it and is not reported.
        // 0.13, which is 0.03 above the last reported 0.10, is reported.
        assertTrue(course.setDownloadProgress(0.10));
        assertFalse(course.setDownloadProgress(0.11));
        assertTrue(course.setDownloadProgress(0.13));
        assertEquals(0.13, course.downloadProgress(), 0);
    }

    @Test
    public void searchMatchesNameOrDescriptionIgnoringCase() {
        ScormUserCatalogueItem course = item(new ScormUserCatalogueItem(), "Fire Safety");
        // A null description must not break the search, and the name alone still matches in any
        // case.
        course.description = null;
        AppCatalogueItem app = new AppCatalogueItem(course, context);
        assertTrue(app.matchesSearchText("safety"));
        assertFalse(app.matchesSearchText("first aid"));
        // The description is set after wrapping, and the next search sees it.
        course.description = "Includes First Aid";
        assertTrue(app.matchesSearchText("first aid"));
    }
}
