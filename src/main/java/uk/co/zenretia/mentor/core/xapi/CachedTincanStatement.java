/*
 * Holds a statement's JSON text and the time it was cached, turned into a JSON object for the
 * cache file.
 */
package uk.co.zenretia.mentor.core.xapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One xAPI statement waiting for upload, as kept in the statement cache file.
 */
public class CachedTincanStatement {
    public String statementJSON;
    public Date cached;

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("statementJSON", statementJSON);
            // cached must be set before this call; it is stored as epoch milliseconds.
            object.put("cached", cached.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
