package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Collections;

import uk.co.zenretia.mentor.core.xapi.TinCanCacheService;
import uk.co.zenretia.reachlib.tincan.manifest.TinCanManifest;
import uk.co.zenretia.reachlib.tincan.manifest.TinCanManifestParser;
import uk.co.zenretia.reachlib3.ReachService;

/** The rules the course player rests on: the tincan.xml reader and the statement and state cache. */
@RunWith(RobolectricTestRunner.class)
public class XapiRulesTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
    }

    static TinCanManifest parse(String xml) throws Exception {
        return new TinCanManifestParser().ParseFromStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void manifestGivesTheFirstActivityWithALaunchPath() throws Exception {
        TinCanManifest manifest = parse("<tincan xmlns=\"http://projecttincan.com/tincan.xsd\"><activities>"
                + "<activity id=\"https://x/objective\"><name>Objective</name><launch></launch></activity>"
                + "<activity id=\"https://x/course\"><name>Course</name><launch>start/index.html</launch></activity>"
                + "</activities></tincan>");
        assertEquals(2, manifest.getActivities().size());
        assertEquals("https://x/course", manifest.getFirstLaunchableActivity().getActivityId());
        assertEquals("start/index.html", manifest.getFirstLaunchableActivity().getLaunchPath());
        try {
            parse("<tincan xmlns=\"urn:other\"><activities/></tincan>");
            fail("a manifest in another namespace was read");
        } catch (org.xml.sax.SAXException expected) {
        }
    }

    @Test
    public void saveAppendsToTheFileAndAFailedSyncKeepsIt() throws Exception {
        TinCanCacheService cache = TinCanCacheService.getInstance(context);
        cache.addStatements(Collections.singletonList("{\"verb\":{\"id\":\"first\"}}"));
        cache.save();
        cache.addStatements(Collections.singletonList("{\"verb\":{\"id\":\"second\"}}"));
        cache.setState("https://x/course", "bookmark", "{\"page\":1}");
        cache.save();
        String saved = new String(Files.readAllBytes(context.getFileStreamPath("statementcache").toPath()), "UTF-8");
        assertTrue(saved.contains("first") && saved.contains("second"));

        ReachService.LrsConfigResponse wrong = new ReachService.LrsConfigResponse();
        wrong.Endpoint = "https://localhost/lrs";
        wrong.AuthToken = "Basic d3Jvbmc6dG9rZW4=";
        cache.doSync(wrong);
        assertTrue(context.getFileStreamPath("statementcache").exists());

        // a new process reads the state back from its file
        TestSupport.resetProcess();
        assertEquals("{\"page\":1}", TinCanCacheService.getInstance(context).getStates("https://x/course").getString("bookmark"));
    }
}
