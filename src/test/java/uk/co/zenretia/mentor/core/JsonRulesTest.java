/*
 * Checks the Gson rules that read backend JSON and the home-screen config. One Gson reads the
 * catalogue: it maps capitalised JSON keys onto the Java fields and uses custom deserializers that
 * choose the item subclass, parse dates and parse UUIDs. The other Gson reads the config with
 * default naming and a deserializer that picks the home-entry subclass from "type".
 */
package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.UUID;

import uk.co.zenretia.mentor.core.entities.home.HomeScreenEntry;
import uk.co.zenretia.mentor.core.entities.home.HomeScreenEntryDeserializer;
import uk.co.zenretia.mentor.core.entities.home.RSSFeedEntry;
import uk.co.zenretia.reachlib3.CurriculumUserCatalogueItem;
import uk.co.zenretia.reachlib3.DateDeserializer;
import uk.co.zenretia.reachlib3.FileCatalogueItem;
import uk.co.zenretia.reachlib3.UUIDDeserializer;
import uk.co.zenretia.reachlib3.UserCatalogueItem;
import uk.co.zenretia.reachlib3.UserCatalogueItemDeserializer;

/** The JSON rules the catalogue and config rest on: type dispatch, dates and ids. */
@RunWith(RobolectricTestRunner.class)
public class JsonRulesTest {

    /**
     * UPPER_CAMEL_CASE maps field originalFilename to key OriginalFilename, and the three adapters
     * replace Gson's default handling for catalogue items, dates and UUIDs.
     */
    final Gson reach = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(UserCatalogueItem.class, new UserCatalogueItemDeserializer())
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .registerTypeAdapter(UUID.class, new UUIDDeserializer()).create();

    final Gson config = new GsonBuilder().registerTypeAdapter(HomeScreenEntry.class, new HomeScreenEntryDeserializer()).create();

    @Test
    public void catalogueItemsAreReadAsTheirTypeInAnyCase() {
        // "File" here and "curriculum" below both dispatch, so the Type value is matched without
        // regard to case.
        UserCatalogueItem file = reach.fromJson("{\"Type\":\"File\",\"Id\":\"\",\"OriginalFilename\":\"a.pdf\","
                + "\"StartedOn\":\"2014-03-05T09:30:00\"}", UserCatalogueItem.class);
        assertTrue(file instanceof FileCatalogueItem);
        assertEquals("a.pdf", ((FileCatalogueItem) file).originalFilename);
        // An empty Id string is read as null rather than rejected.
        assertNull(file.id);
        // The expected milliseconds equal the StartedOn timestamp read as UTC, so a time with no
        // offset is taken as UTC.
        assertEquals(1394011800000L, file.startedOn.getTime());
        assertTrue(reach.fromJson("{\"Type\":\"curriculum\"}", UserCatalogueItem.class) instanceof CurriculumUserCatalogueItem);
        // An unknown type, a malformed UUID and a date not in the ISO form must each fail. Either
        // exception type counts.
        for (String bad : new String[] {"{\"Type\":\"podcast\"}", "{\"Type\":\"file\",\"Id\":\"not-a-uuid\"}",
                "{\"Type\":\"file\",\"StartedOn\":\"05/03/2014\"}"}) {
            try {
                reach.fromJson(bad, UserCatalogueItem.class);
                fail("accepted " + bad);
            } catch (IllegalArgumentException | JsonParseException expected) {
            }
        }
        // An empty date string gives null, unlike the malformed date above.
        assertNull(reach.fromJson("{\"Type\":\"file\",\"StartedOn\":\"\"}", UserCatalogueItem.class).startedOn);
    }

    @Test
    public void homeEntriesAreReadAsTheirType() {
        // Keys are lower-camel as in the Java fields. "RssFeed" selects RSSFeedEntry.
        HomeScreenEntry news = config.fromJson("{\"type\":\"RssFeed\",\"title\":\"News\",\"feedURL\":\"https://localhost/f\"}",
                HomeScreenEntry.class);
        assertEquals("https://localhost/f", ((RSSFeedEntry) news).feedURL);
        try {
            // An unknown home-entry type must throw IllegalArgumentException.
            config.fromJson("{\"type\":\"weather\"}", HomeScreenEntry.class);
            fail("an unknown entry type was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
