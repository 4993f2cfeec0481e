/*
 * Stores login flags, the user name, the host name, catalogue lists, the app catalogue and the LRS
 * configuration in Android SharedPreferences. Each value is read and written through a pair of
 * constants, the first naming a preference file and the second the key inside it, so a getter
 * finds a value only if its setter used the same pair; the three catalogue lists share one file.
 * Objects go through ObjectSerializer to a string and back. Setters write with commit, and the
 * serialising ones print and swallow any exception. Getters fall back to false, the default name,
 * null or a new object.
 */
package uk.co.zenretia.mentor.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

import uk.co.zenretia.mentor.core.entities.AppUserCatalogue;
import uk.co.zenretia.reachlib.CatalogueEntryBase;
import uk.co.zenretia.reachlib3.ReachService.LrsConfigResponse;
import uk.co.zenretia.reachlib3.UserCatalogue;

public class MyPreferences {
	
	/**
	 * KEY_ID is the file and KEY_USER_ID the key for the logged-in boolean; no id is stored under
	 * them.
	 */
	private static String KEY_ID = "keyid";
	private static String KEY_USER_ID = "keyuserid";
	/**
	 * Returned by getUserName when no name has been saved.
	 */
	public static String DEFAULT_USERNAME = "";
	public static String DEFAULT_PASSWORD = "";
	/**
	 * File and key for the should-run flag.
	 */
	private static String SHOULD_RUN = "SHOULD_RUN";
	private static String SHOULD_RUN_KEY = "SHOULD_RUNTkey";
	
	/**
	 * File and key for the first-logout flag.
	 */
	private static String KEY_LOGOUT = "keyLOGOUT";
	private static String LOGOUT_KEY = "LOGOUTkey";
	
	/**
	 * KEY_User_Name is the file and User_Name the key inside it.
	 */
	private static String KEY_User_Name = "keyusername";
	private static String User_Name = "keyusernameid";
	
	/**
	 * File and key for the web host name.
	 */
	private static String KEY_WEB_HOST = "keywebhostname";
	private static String WEB_HOST = "webhost";
	
	/**
	 * KEY_CATALOGUE is the file shared by the lists under CATALOGUE, CATALOGUE_LEARNING and
	 * CATALOGUE_ALL.
	 */
	private static String KEY_CATALOGUE = "keycatalgoue";
	private static String CATALOGUE = "catalgoue";
    /**
     * Used as both the preference file name and the key inside it.
     */
    private static final String APP_CATALOGUE_KEY = "AppCatalogue";
	
	private static String CATALOGUE_LEARNING = "catalgoue_learning";
	
	
	/**
	 * Package-private, unlike its siblings, so other classes in this package can use the same key.
	 */
	static String CATALOGUE_ALL = "KEY_CATALOGUE_ALL";
	
	/**
	 * Used as both the preference file name and the key inside it.
	 */
	private static final String LRS_CONFIG_KEY = "LRSConfig";
	
	/**
	 * commit, unlike apply, blocks until the value is written to disk.
	 */
	public static void setLogIn(Context context , boolean isTrue)
	{
		Editor editor = context.getSharedPreferences(KEY_ID, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_USER_ID, isTrue);
		editor.commit();
	}
	
	/**
	 * Returns false if setLogIn has never been called.
	 */
	public static boolean getLogin(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(KEY_ID, Context.MODE_PRIVATE);
	    return prefs.getBoolean(KEY_USER_ID, false);
	}
	
	/**
	 * Returns a constant built into the class; no preference is read.
	 */
	public static String getSecret()
	{
		return "<SECRET>";
	}
	
	public static void setShouldRun(Context context , boolean isTrue)
	{
		Editor editor = context.getSharedPreferences(SHOULD_RUN, Context.MODE_PRIVATE).edit();
		editor.putBoolean(SHOULD_RUN_KEY, isTrue);
		editor.commit();
	}
	
	/**
	 * Returns false if setShouldRun has never been called.
	 */
	public static boolean getShouldRun(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(SHOULD_RUN, Context.MODE_PRIVATE);
	    return prefs.getBoolean(SHOULD_RUN_KEY, false);
	}
	
	public static void setFirstLogOut(Context context , boolean isTrue)
	{
		Editor editor = context.getSharedPreferences(KEY_LOGOUT, Context.MODE_PRIVATE).edit();
		editor.putBoolean(LOGOUT_KEY, isTrue);
		editor.commit();
	}
	
	/**
	 * Returns false if setFirstLogOut has never been called.
	 */
	public static boolean getFirstLogOut(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(KEY_LOGOUT, Context.MODE_PRIVATE);
	    return prefs.getBoolean(LOGOUT_KEY, false);
	}
	
	public static void setUserName(Context context, String username)
	{
		Editor editor = context.getSharedPreferences(KEY_User_Name, Context.MODE_PRIVATE).edit();
		editor.putString(User_Name, username);
		editor.commit();
	}
	
	public static String getUserName(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(KEY_User_Name, Context.MODE_PRIVATE);
	    return prefs.getString(User_Name, DEFAULT_USERNAME);
	}
	
	public static void setHostName(Context context , String hostname)
	{
		Editor editor = context.getSharedPreferences(KEY_WEB_HOST, Context.MODE_PRIVATE).edit();
		editor.putString(WEB_HOST, hostname);
		editor.commit();
	}
	
	/**
	 * Returns null when no host has been saved, so callers must check before use.
	 */
	public static String getHostName(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(KEY_WEB_HOST, Context.MODE_PRIVATE);
	    return prefs.getString(WEB_HOST, null);
	}
	
	/**
	 * Replaces any value under CATALOGUE with the whole serialised catalogue. If serialising
	 * throws, commit is never reached and the old value stays.
	 */
	public static void setCatalogue(Context context , UserCatalogue catalogue)
	{
		try {
			Editor editor = context.getSharedPreferences(KEY_CATALOGUE, Context.MODE_PRIVATE).edit();
			editor.putString(CATALOGUE, ObjectSerializer.serialize(catalogue));
			editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Removes the entries equal to catalogue (the same serialised form) from both stored lists; a
	 * key that holds no list is left as it is.
	 */
	@SuppressWarnings("unchecked")
	public static void removeCatalogue(Context context , CatalogueEntryBase catalogue)
	{
		try {
			
			SharedPreferences prefs = context.getSharedPreferences(KEY_CATALOGUE, Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			// Entries are matched by their serialised string, not by equals, so an entry is
			// removed only if every serialised field is identical.
			String removed = ObjectSerializer.serialize(catalogue);
			for (String key : new String[] { CATALOGUE, CATALOGUE_LEARNING }) {
				Object stored = prefs.contains(key) ? ObjectSerializer.deserialize(prefs.getString(key, "")) : null;
				if (stored instanceof ArrayList) {
					ArrayList<CatalogueEntryBase> kept = new ArrayList<CatalogueEntryBase>();
					for (CatalogueEntryBase entry : (ArrayList<CatalogueEntryBase>) stored) {
						if (!ObjectSerializer.serialize(entry).equals(removed))
							kept.add(entry);
					}
					// The list is rewritten even when no entry matched, in which case its contents
					// are unchanged.
					editor.putString(key, ObjectSerializer.serialize(kept));
				}
			}
			// One commit covers both keys. An exception before this point leaves both lists as
			// they were.
			editor.commit();

			
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Writes an empty serialised list under all three catalogue keys instead of removing them, so
	 * later reads find an empty list rather than a missing key.
	 */
	public static void removeAllCataloges(Context context)
	{
		try {
			
			Editor editor = context.getSharedPreferences(KEY_CATALOGUE, Context.MODE_PRIVATE).edit();
			ArrayList<CatalogueEntryBase> emptyList = new ArrayList<CatalogueEntryBase>();
			editor.putString(CATALOGUE, ObjectSerializer.serialize(emptyList));
			editor.putString(CATALOGUE_LEARNING, ObjectSerializer.serialize(emptyList));
			editor.putString(CATALOGUE_ALL, ObjectSerializer.serialize(emptyList));
			editor.commit();
		
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	

    /**
     * A missing key yields the empty default, which gives a new AppUserCatalogue. A string that
     * fails to deserialise or cast is printed and also replaced by a new object.
     */
    @SuppressLint("NewApi")
    public static AppUserCatalogue getAppCatalogue(final Context context)
    {
        final SharedPreferences sharedPreferences
                = context.getSharedPreferences(
                APP_CATALOGUE_KEY, Context.MODE_PRIVATE);

        AppUserCatalogue cataloge;

        try {
            final String serializedCataloge = sharedPreferences.getString(APP_CATALOGUE_KEY, "");
            if (!serializedCataloge.isEmpty())
            {
                cataloge = (AppUserCatalogue)
                        ObjectSerializer.deserialize(serializedCataloge);
            }
            else
            {
                cataloge = new AppUserCatalogue();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            cataloge = new AppUserCatalogue();
        }

        return cataloge;
    }

    /**
     * Overwrites the stored catalogue as a whole. A serialisation failure is printed and leaves
     * the old value.
     */
    public static void setAppCatalogue(final Context context,
                                     final AppUserCatalogue appUserCatalogue)
    {
        try
        {
            final Editor editor = context.getSharedPreferences(
                    APP_CATALOGUE_KEY, Context.MODE_PRIVATE).edit();

            editor.putString(APP_CATALOGUE_KEY,
                    ObjectSerializer.serialize(appUserCatalogue));

            editor.commit();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getAppCatalogue, this returns null both when nothing is stored and when decoding
     * fails, so callers must handle null.
     */
    @SuppressLint("NewApi")
	public static LrsConfigResponse getLrsConfig(final Context context)
    {
		final SharedPreferences sharedPreferences
                = context.getSharedPreferences(LRS_CONFIG_KEY, Context.MODE_PRIVATE);

        LrsConfigResponse config;
        try
		{
			final String serializedConfig = sharedPreferences.getString(LRS_CONFIG_KEY, "");
			if (!serializedConfig.isEmpty())
			{
				config = (LrsConfigResponse)
						ObjectSerializer.deserialize(serializedConfig);
			}
			else
			{
				return null;
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return null;
		}

        return config;
	}

	/**
	 * Overwrites the stored configuration. A serialisation failure is printed and the old value
	 * stays.
	 */
	public static void setLrsConfig(Context context, LrsConfigResponse lrsConfig) {
        try
        {
            final Editor editor = context.getSharedPreferences(
                    LRS_CONFIG_KEY, Context.MODE_PRIVATE).edit();

            editor.putString(LRS_CONFIG_KEY,
                    ObjectSerializer.serialize(lrsConfig));

            editor.commit();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
	}

    /**
     * Returns a fixed base address; no preference is read.
     */
    public static String getThumbnailStore() {
        return "https://thumbnails.example/";
    }
}
