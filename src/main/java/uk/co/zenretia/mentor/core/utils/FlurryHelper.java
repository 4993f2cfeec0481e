/*
 * Sends the app's analytics to Flurry through static calls. startSession and endSession bracket a
 * session for a Context, and each track or view method logs one named event with optional string
 * parameters built by makeMap. Timed events open with logEvent(..., true) and close with
 * endTimedEvent under the same event name, so each start method's name must match its end
 * method's.
 */
package uk.co.zenretia.mentor.core.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import uk.co.zenretia.mentor.core.entities.AppConfiguration;

public final class FlurryHelper
{

    public static void startSession (Context ctx)
    {
        // The API key is read from the app configuration in the assets on each session start.
        FlurryAgent.onStartSession(ctx, AppConfiguration.get(ctx.getAssets()).flurryAPIKey);

        String userName = MyPreferences.getUserName(ctx);
        // The user id is set only when a non-empty user name is stored, so a session with no user
        // stays anonymous.
        if (userName != null && userName.length() > 0)
            FlurryAgent.setUserId(userName);
    }


    public static void endSession (Context ctx)
    {
        FlurryAgent.onEndSession(ctx);
    }


    public static void trackLogin (String username)
    {
        FlurryAgent.logEvent("user_login", makeMap("username", username));
        // Sets the user id along with logging the event, so later events in the session are tied
        // to this user.
        FlurryAgent.setUserId(username);
    }


    public static void trackLogout ()
    {
        FlurryAgent.logEvent("user_logged_out");
        // Passing null clears the user id set at login or session start.
        FlurryAgent.setUserId(null);
    }


    public static void trackNotificationRegistration (int response)
    {
        FlurryAgent.logEvent("notification_register", makeMap("response", Integer.toString(response)));
    }


    public static void trackNotificationError (String error)
    {
        FlurryAgent.logEvent("notification_error", makeMap("error", error));
    }


	public static void trackMenuItemSelected (String name)
	{
		FlurryAgent.logEvent("menu_selected", makeMap("item_name", name));
	}


    public static void viewAboutNotes ()
    {
        FlurryAgent.logEvent("about_viewed");
    }


	public static void startContentRefresh (String mode)
	{
		// true makes this a timed event; endContentRefresh closes it by the same name.
		FlurryAgent.logEvent("content_refreshed", makeMap("mode", mode), true);
	}


    public static void endContentRefresh ()
    {
        FlurryAgent.endTimedEvent("content_refreshed");
    }


    public static void startMoreInformationView (String name, String id)
    {
        // Timed event; endMoreInformationView must use the same name to close it.
        FlurryAgent.logEvent("more_information_viewed", makeMap("name", name, "id", id), true);
    }


    public static void endMoreInformationView ()
    {
        FlurryAgent.endTimedEvent("more_information_viewed");
    }


	public static void selectCategory (String categoryName, String categoryId)
	{
		FlurryAgent.logEvent("category_selected", makeMap("name", categoryName, "id", categoryId));
	}


	public static void viewCurriculum (String curriculumName, String curriculumId)
	{
		FlurryAgent.logEvent("curriculum_viewed", makeMap("name", curriculumName, "id", curriculumId));
	}


	public static void deleteItem (String itemName, String itemId)
	{
		FlurryAgent.logEvent("content_deleted", makeMap("name", itemName, "id", itemId));
	}


	public static void trackSearch (String term)
	{
		FlurryAgent.logEvent("search", makeMap("term", term));
	}


	public static void trackQRScan (String uri)
	{
		FlurryAgent.logEvent("scan_QR_code", makeMap("uri", uri));
	}


	public static void viewFileCatalogueItem (String name, String id)
	{
		FlurryAgent.logEvent("file_viewed", makeMap("name", name, "id", id));
	}


	public static void startCatalogueItemView (String name, String id)
	{
		FlurryAgent.logEvent("content_viewed", makeMap("name", name, "id", id), true);
	}


	public static void endCatalogueItemView (String name, String id)
	{
		// Closes the timed event opened by startCatalogueItemView and passes name and id to it
		// again as it ends.
		FlurryAgent.endTimedEvent("content_viewed", makeMap("name", name, "id", id));
	}


	public static void startCatalogueItemDownload (String name, String id)
	{
		FlurryAgent.logEvent("content_downloaded", makeMap("name", name, "id", id), true);
	}


	public static void endCatalogueItemDownload (String name, String id)
	{
		// Closes the timed download event opened by startCatalogueItemDownload, under the same
		// event name.
		FlurryAgent.endTimedEvent("content_downloaded", makeMap("name", name, "id", id));
	}




    /**
     * Wraps one key and value in a new map for use as event parameters.
     */
    private static HashMap<String, String> makeMap (String key, String value)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }


    /**
     * Two-pair form; if both keys are equal, the second value replaces the first.
     */
    private static HashMap<String, String> makeMap (String key1, String value1, String key2, String value2)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
