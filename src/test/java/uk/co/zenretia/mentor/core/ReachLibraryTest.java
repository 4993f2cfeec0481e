/*
 * Tests Reach library calls the app does not make itself, plus the LRS client, against the backend
 * at TestSupport.HOST. Each test registers a fresh learner and builds a version 3 ReachService
 * signed with the app's secret. The tests cover enrolment and registration, rejection of a wrong
 * secret, the version 1 client, and xAPI statements and state documents, including rejection of a
 * wrong LRS token.
 */
package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.api.client.http.HttpResponseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib.CatalogueCourse;
import uk.co.zenretia.reachlib.CatalogueCurriculum;
import uk.co.zenretia.reachlib.CatalogueEntryBase;
import uk.co.zenretia.reachlib.helpers.Sha1Helper;
import uk.co.zenretia.reachlib.tincan.LRS;
import uk.co.zenretia.reachlib3.EnrolmentRequest;
import uk.co.zenretia.reachlib3.EnrolmentRequestType;
import uk.co.zenretia.reachlib3.EnrolmentResponseType;
import uk.co.zenretia.reachlib3.EnrolmentStatus;
import uk.co.zenretia.reachlib3.ReachError;
import uk.co.zenretia.reachlib3.ReachErrorCode;
import uk.co.zenretia.reachlib3.ReachService;
import uk.co.zenretia.reachlib3.RegistrationRequest;
import uk.co.zenretia.reachlib3.UserCatalogueItem;

/** Jobs 23 and 24: the Reach library calls the app does not make itself, and the LRS client; their signatures and tokens. */
@RunWith(RobolectricTestRunner.class)
public class ReachLibraryTest {

    /**
     * Id of a course in the backend's catalogue, in the Safety category, used for enrolment,
     * download and the signed URL.
     */
    static final String FIRE = "a0000000-0000-0000-0000-000000000001";
    String user;
    ReachService reach;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        // A new learner per test keeps enrolments and registrations from clashing across tests.
        user = TestSupport.newLearner();
        reach = new ReachService(TestSupport.HOST, MyPreferences.getSecret());
    }

    @Test
    public void enrolAndRegister() throws Exception {
        EnrolmentRequest enrol = new EnrolmentRequest();
        enrol.entryID = UUID.fromString(FIRE);
        enrol.requestType = EnrolmentRequestType.CATALOGUEENTRY;
        // Enrolling in a catalogue entry answers ENROLLED, and the learner's catalogue then shows
        // that entry as enrolled.
        assertEquals(EnrolmentResponseType.ENROLLED, reach.PerformEnrolment(user, enrol).type);
        for (UserCatalogueItem item : reach.GetCatalogue(user).items) {
            if (item.id.equals(enrol.entryID)) {
                assertEquals(EnrolmentStatus.ENROLLED, item.enrolment);
            }
        }

        RegistrationRequest again = new RegistrationRequest();
        again.username = user;
        again.firstName = "Same";
        again.surname = "Name";
        // Registering a username in use returns an error object, not an exception. A new username
        // returns null, which means success.
        ReachError error = reach.RegisterUser(again);
        assertEquals(ReachErrorCode.USERNAMEINUSE, error.errorCode);
        again.username = "learner-" + UUID.randomUUID();
        assertNull(reach.RegisterUser(again));
    }

    @Test
    public void callsSignedWithAnotherSecretAreRefused() throws Exception {
        try {
            // A request signed with any other secret is refused with HTTP 401, which surfaces as
            // HttpResponseException.
            new ReachService(TestSupport.HOST, "another secret").GetCatalogue(user);
            fail("a wrong signature was accepted");
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
    }

    @Test
    public void version1Client() throws Exception {
        // The third argument is the base URL that thumbnail links are built on.
        uk.co.zenretia.reachlib.ReachService v1 =
                new uk.co.zenretia.reachlib.ReachService(TestSupport.HOST, MyPreferences.getSecret(), "https://localhost/thumbnails/");
        assertTrue(v1.Authenticate(user, TestSupport.PASSWORD));
        assertFalse(v1.Authenticate(user, "wrong"));
        assertTrue(v1.GetLrsConfig(user).getAgent().contains("mailto:" + user + "@example.com"));

        // The 123 milliseconds check that the activation date keeps full precision through the
        // round trip.
        Date activated = new Date(1700000000123L);
        assertTrue(v1.SetActivationDate(user, activated));
        assertEquals(activated, v1.GetActivationDate(user));

        Collection<CatalogueEntryBase> catalogue = v1.GetCatalogue(user);
        CatalogueCourse fire = null;
        int curricula = 0;
        for (CatalogueEntryBase entry : catalogue) {
            // The version 1 catalogue returns courses and curricula together. Courses are matched
            // by ManifestKey, and the list must hold exactly one curriculum.
            if (entry instanceof CatalogueCourse && FIRE.equals(((CatalogueCourse) entry).ManifestKey)) {
                fire = (CatalogueCourse) entry;
            }
            curricula += entry instanceof CatalogueCurriculum ? 1 : 0;
        }
        assertEquals(1, curricula);
        assertEquals(Collections.singletonList("Safety"), fire.Categories);
        // The thumbnail URL is the base URL, then the SHA-1 hex of the item id, then ".png".
        assertEquals("https://localhost/thumbnails/" + Sha1Helper.hexStringFromString(FIRE) + ".png", fire.ThumbnailUrl);

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        v1.DownloadContent(FIRE, zip);
        // The download is written to the stream as a zip, so it begins with the bytes "PK".
        assertEquals("PK", new String(Arrays.copyOf(zip.toByteArray(), 2), "US-ASCII"));

        // setSignatureURL sets both URL and Signature for the item's download. The signature is
        // Base64 (flag 0) and decodes to 40 bytes.
        v1.setSignatureURL(FIRE);
        assertEquals("https://localhost/api/v1/catalogue/" + FIRE + "/Download", v1.URL);
        assertEquals(40, android.util.Base64.decode(v1.Signature, 0).length);
    }

    @Test
    public void lrsPostsStatementsAndKeepsStatesForTheTokenItHandedOut() throws Exception {
        ReachService.LrsConfigResponse config = reach.GetLrsConfig(user);
        LRS lrs = new LRS(config.Endpoint, config.AuthToken);
        String statement = "{\"actor\":" + config.AgentJSON + ",\"verb\":{\"id\":\"http://adlnet.gov/expapi/verbs/experienced\"},"
                + "\"object\":{\"id\":\"https://localhost/tests/lrs\"}}";
        // Posting the same statement twice still gives two ids, one per statement.
        Collection<String> ids = lrs.PostStatements(Arrays.asList(statement, statement));
        assertEquals(2, ids.size());

        String activity = "https://localhost/tests/" + UUID.randomUUID();
        assertTrue(lrs.SetStateDocument(activity, "bookmark", config.AgentJSON, "{\"page\":2}")); // the store answers 204
        // The document just stored reads back unchanged, and the state list for the activity and
        // agent names only that one document.
        assertEquals("{\"page\":2}", lrs.GetStateDocument(activity, "bookmark", config.AgentJSON));
        assertEquals(Collections.singletonList("bookmark"), lrs.GetStateList(activity, config.AgentJSON));

        try {
            // The store checks the token it handed out, so any other token is refused with 401.
            new LRS(config.Endpoint, "Basic d3Jvbmc6dG9rZW4=").GetStateList(activity, config.AgentJSON);
            fail("a wrong LRS token was accepted");
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
    }
}
