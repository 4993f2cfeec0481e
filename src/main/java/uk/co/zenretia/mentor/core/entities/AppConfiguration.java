/*
 * Loads the app's settings once from the config.json asset with Gson and shares that single
 * instance. get uses double-checked locking on a volatile field, so the first caller's
 * AssetManager builds the config and later callers' arguments are ignored. UUID fields and home
 * screen entries are parsed by custom deserializers registered before parsing.
 */
package uk.co.zenretia.mentor.core.entities;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import uk.co.zenretia.mentor.core.entities.auth.FormsAuth;
import uk.co.zenretia.mentor.core.entities.home.HomeScreenEntry;
import uk.co.zenretia.mentor.core.entities.home.HomeScreenEntryDeserializer;
import uk.co.zenretia.reachlib3.UUIDDeserializer;

public class AppConfiguration implements Serializable {
    private static volatile AppConfiguration config = null;

    public String title;
    public String flurryAPIKey;
    public String scheme;
    public String appActivityId;
    public FormsAuth auth;
    public Collection<HomeScreenEntry> homeEntries;
    public String gcmSenderId;
    public NotificationConfiguration notifications;
    public boolean centerHomeImage;
    public boolean hideLegalNotes;

    /**
     * Gson uses this constructor, so a config without home entries still has an empty collection
     * rather than null.
     */
    public AppConfiguration() {
        homeEntries = new ArrayList<>();
    }

    public static AppConfiguration get(AssetManager assets) {
        if (config == null) {
            synchronized (AppConfiguration.class) {
                if (config == null)
                    config = buildConfig(assets);
            }
        }

        return config;
    }

    private static AppConfiguration buildConfig(AssetManager assets) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(UUID.class, new UUIDDeserializer());
        gsonBuilder.registerTypeAdapter(HomeScreenEntry.class, new HomeScreenEntryDeserializer());

        StringBuilder total = new StringBuilder();

        try (InputStream inputStream = assets.open("config.json");
             BufferedReader r = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;

            // Lines are joined without newlines, which JSON parsing does not need.
            while ((line=r.readLine()) != null)
                total.append(line);
        }
        catch (IOException e) {
            // A read error leaves whatever text was read, possibly none. Gson returns null for
            // empty input, and get then tries to build the config again on its next call.
            e.printStackTrace();
        }

        Gson gson = gsonBuilder.create();

        return gson.fromJson(total.toString(), AppConfiguration.class);
    }
}
