/*
 * Exposes methods to JavaScript running in a WebView, so web content can fetch its starting xAPI
 * context and hand back statements and state values. initialize returns the activity id, the actor
 * and the current states in one JSON object. saveStatements and saveState pass their data to the
 * shared TinCanCacheService. That data stays in the cache's memory until the cache's save method
 * is called.
 */
package uk.co.zenretia.mentor.core.xapi;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TinCanInterface {
    private final TinCanCacheService tinCanCache;

    private Map<String,String> states = new HashMap<>();

    private final String activityId;
    private final String agentJSON;

    private static final String TAG = "TinCanInterface";

    public TinCanInterface(TinCanCacheService tinCanCache, String activityId, String agentJSON) {
        this.tinCanCache = tinCanCache;
        this.activityId = activityId;
        this.agentJSON = agentJSON;
    }

    /**
     * The actor and the states go in as strings, not nested objects, so the script must parse them
     * again: the result looks like {"activityId":"a1","actor":"{...}","states":"{...}"}.
     */
    @JavascriptInterface
    public String initialize() throws JSONException {
        JSONObject initial = new JSONObject();

        Log.v(TAG, "TinCanInterface initialized");

        initial.put("activityId", this.activityId);
        initial.put("actor", this.agentJSON);
        initial.put("states", this.tinCanCache.getStates(this.activityId).toString());

        final String initialContentJSON = initial.toString();
        Log.v(TAG, "Initial content: " + initialContentJSON);

        return initialContentJSON;
    }

    /**
     * Array elements that are not objects are skipped. Each kept statement is serialised again by
     * toString. Unparsable input is printed and nothing is added, because addStatements runs only
     * after the whole loop.
     */
    @JavascriptInterface
    public void saveStatements(String statementsJSON) {
        try {
            JSONArray statementsArray = new JSONArray(statementsJSON);
            ArrayList<String> rawStatements = new ArrayList<>();

            for (int i = 0; i < statementsArray.length(); ++i) {
                JSONObject statement = statementsArray.optJSONObject(i);

                if (statement != null) {
                    Log.v(TAG, statement.toString());
                    rawStatements.add(statement.toString());
                }
            }

            tinCanCache.addStatements(rawStatements);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * valJSON is stored as a raw string without validation. Saving the same key again replaces the
     * earlier value for this activity.
     */
    @JavascriptInterface
    public void saveState(String key, String valJSON) {
        Log.v(TAG, "Save state: " + key + " = " + valJSON);

        states.put(key, valJSON);
        tinCanCache.setState(this.activityId, key, valJSON);
    }
}
