/*
 * Opens the Home entries of a logged-in learner and checks where each one leads. News lists a feed
 * and opens items in WebBrowserActivity, and the video entry picks a stream by wifi state. The
 * redirect entry builds a signed login URL, while the link and contact entries start activities
 * and leave Home shown. Connectivity is faked through the Robolectric shadow of
 * ConnectivityManager: offline() clears the active network, and each entry answers with an alert
 * that alertMessage reads back. The feed, videos and login come from the localhost server, and
 * fetch reports a status code followed by the redirect target.
 */
package uk.co.zenretia.mentor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.activities.WebBrowserActivity;
import uk.co.zenretia.mentor.core.entities.home.RedirectEntry;
import uk.co.zenretia.mentor.core.fragments.FragmentBase;
import uk.co.zenretia.mentor.core.fragments.Home_Fragment;
import uk.co.zenretia.mentor.core.fragments.RSSFragment;
import uk.co.zenretia.mentor.core.fragments.Settings_Fragment;
import uk.co.zenretia.mentor.core.fragments.VideoFragment;

/** Jobs 16-19: the news, video, redirect, link and contact entries of Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {

    /**
     * The home activity, rebuilt by setUp before every test.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        TestSupport.loggedIn();
        main = TestSupport.home();
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void newsListsTheFeedAndOpensAnItemInTheBrowser() throws Exception {
        final RSSFragment news = (RSSFragment) TestSupport.openHomeEntry(main, "News");
        assertEquals("News", main.getActionBarText());
        final ListView list = (ListView) news.getView().findViewById(R.id.frag_news_lv);
        // The feed loads asynchronously, and the served feed has two items.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = TestSupport.row(list, 0);
        assertEquals("New fire safety course", TestSupport.text(row, R.id.rss_item_txtTitle));
        assertEquals("The updated fire safety course is now in your catalogue.", TestSupport.text(row, R.id.rss_item_txtDesc));

        // The click passes row 0's view but position 1, so the item opened is chosen by position.
        // The second feed item links to the portal page.
        list.performItemClick(row, 1, 1);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://localhost/portal.html", web.getStringExtra("url"));

        offline();
        // Offline, tapping an item shows an alert instead of opening the browser.
        list.performItemClick(row, 0, 0);
        assertEquals("The news feed can't be opened without an internet connection.", alertMessage());
    }

    @Test
    public void newsOfflineSaysSoAndFetchesTheFeedWhenShownAgainOnline() throws Exception {
        // The online network is saved so it can be restored later.
        NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        offline();
        final RSSFragment news = (RSSFragment) TestSupport.openHomeEntry(main, "News");
        assertTrue(alertMessage().startsWith("No internet connection"));

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        // Leaving News and coming back shows it again, which is when the feed is fetched.
        // Restoring the network alone does not trigger the fetch.
        main.navigateToFragment("Settings", new Settings_Fragment(main));
        TestSupport.settle();
        main.onBackPressed();
        assertEquals(news, TestSupport.shown(main));
        TestSupport.waitFor(() -> ((ListView) news.getView().findViewById(R.id.frag_news_lv)).getAdapter() != null
                && ((ListView) news.getView().findViewById(R.id.frag_news_lv)).getAdapter().getCount() == 2);
    }

    @Test
    public void videoPlaysTheBitrateForTheConnectionAndNeedsTheInternet() {
        WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
        // With wifi on the high-bitrate stream is chosen. With wifi off it is the low one, read
        // from the public videoURL field.
        wifi.setWifiEnabled(true);
        VideoFragment video = (VideoFragment) TestSupport.openHomeEntry(main, "Welcome");
        android.widget.VideoView player = (android.widget.VideoView) video.getView().findViewById(R.id.video_videoView);
        assertEquals("https://localhost/video/welcome-high.mp4", shadowOf(player).getVideoURIString());
        main.onBackPressed();

        wifi.setWifiEnabled(false);
        video = (VideoFragment) TestSupport.openHomeEntry(main, "Welcome");
        assertEquals("https://localhost/video/welcome-low.mp4", video.videoURL);
        main.onBackPressed();

        offline();
        // Offline, the video entry does not open and Home stays shown.
        assertTrue(TestSupport.openHomeEntry(main, "Welcome") instanceof Home_Fragment);
        assertTrue(alertMessage().startsWith("No internet connection"));
    }

    @Test
    public void redirectOpensASignedLoginUrlTheServerAccepts() throws Exception {
        TestSupport.openHomeEntry(main, "Portal");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // returnUrl carries the URL-encoded destination, followed by the auth signature.
        assertTrue(url.startsWith("https://localhost/api/v3/security/learner/login?returnUrl=https%3A%2F%2Flocalhost%2Fportal.html&auth="));
        assertEquals("302 https://localhost/portal.html", TestSupport.fetch(url, null));
        // Changing the start of the signature is enough for the server to refuse with 403 instead
        // of redirecting.
        assertEquals("403 null", TestSupport.fetch(url.replace("auth=", "auth=x"), null));

        // a destination with a query of its own arrives whole
        RedirectEntry withQuery = new RedirectEntry();
        // The destination's own "&" and "=" must stay inside the encoded returnUrl. Otherwise the
        // server would read tab and lang as parameters of the login URL.
        withQuery.destination = "https://localhost/portal.html?tab=news&lang=en";
        withQuery.useLocalBrowser = true;
        withQuery.performAction(main);
        String queryUrl = shadowOf(main).getNextStartedActivity().getStringExtra("url");
        assertEquals("302 https://localhost/portal.html?tab=news&lang=en", TestSupport.fetch(queryUrl, null));

        RedirectEntry outside = new RedirectEntry();
        outside.destination = "https://localhost/portal.html";
        outside.useLocalBrowser = false;
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, https);
        outside.performAction(main);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void linkOpensTheBrowserAndContactOpensMail() {
        // A link entry starts WebBrowserActivity with its title and URL while Home stays shown.
        FragmentBase shown = TestSupport.openHomeEntry(main, "Help");
        assertTrue(shown instanceof Home_Fragment);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Help", web.getStringExtra("title"));
        assertEquals("https://localhost/help.html", web.getStringExtra("url"));

        TestSupport.openHomeEntry(main, "Contact");
        // The contact entry sends SENDTO with a mailto URI.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:learning@example.com", mail.getDataString());
    }
}
