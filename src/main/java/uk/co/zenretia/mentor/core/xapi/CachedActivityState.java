/*
 * Holds one activity's state documents as strings keyed by state id. saveToFile writes them,
 * together with the id and the dirty flag, as one JSON object to a private file named from the id.
 * The JSON constructor reads that text back, and a failed parse becomes an IOException.
 */
package uk.co.zenretia.mentor.core.xapi;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.co.zenretia.reachlib.helpers.Sha1Helper;

/**
 * The xAPI state documents of one activity, by state id, kept in a file of its own until they
 * reach the LRS. isDirty is set while there are changes the LRS has not had.
 */
public class CachedActivityState {
    public String activityId;
    public Map<String, String> states = new HashMap<>();
    public boolean isDirty;

    public CachedActivityState() {
    }

    /**
     * Reads the text that saveToFile writes.
     */
    public CachedActivityState(String json) throws IOException {
        try {
            JSONObject object = new JSONObject(json);
            activityId = object.getString("activityId");
            isDirty = object.getBoolean("isDirty");
            JSONObject saved = object.getJSONObject("states");
            for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                String key = keys.next();
                states.put(key, saved.getString(key));
            }
        } catch (JSONException e) {
            // A missing key or malformed JSON surfaces as an IOException, like a failed file read,
            // so callers handle one kind of failure.
            throw new IOException("Invalid cached state", e);
        }
    }

    public JSONObject getStates() {
        return new JSONObject(states);
    }

    public void saveToFile(Context context) throws IOException {
        JSONObject object = new JSONObject();
        try {
            object.put("activityId", activityId);
            object.put("isDirty", isDirty);
            // The states go in as a nested object, the shape the JSON constructor reads back with
            // getJSONObject.
            object.put("states", getStates());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any earlier file for this activity, so the file holds the latest
        // save.
        FileOutputStream stream = context.openFileOutput(getFilenameForId(activityId), Context.MODE_PRIVATE);
        stream.write(object.toString().getBytes("UTF-8"));
        stream.close();
    }

    /**
     * "state_" and the SHA-1 of the activity id, as activity ids are URLs.
     */
    public static String getFilenameForId(String activityId) {
        // The hex is 40 characters, so every name is 46 characters long, and the same id always
        // maps to the same file.
        return "state_" + Sha1Helper.hexStringFromString(activityId);
    }
}
