package uk.co.zenretia.mentor.core.xapi;

import android.content.Context;
import android.util.Log;

import com.google.api.client.util.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenretia.reachlib.tincan.LRS;
import uk.co.zenretia.reachlib3.ReachService;

/**
 * Buffers xAPI statements and per-activity state documents in memory, writes them to app-private
 * files, and later uploads them to a learning record store. addStatements and setState fill the
 * in-memory caches. save appends the pending statements to the statement cache file and writes
 * each changed activity's state file. doSync reads those files, posts the statements, deletes the
 * statement file and pushes dirty state documents. Statements reach the LRS only if save ran
 * before doSync, because doSync reads only the files. The public instance methods are all
 * synchronized on the one shared instance.
 */
public class TinCanCacheService {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TinCanCacheService instance = null;

    private final Context context;
    /**
     * Set while doSync runs, and reset after its try block even when an exception was caught
     * there.
     */
    private boolean isSyncing = false;

    /**
     * Statements added since the last save; save clears them after writing them to the file.
     */
    private ArrayList<CachedTincanStatement> cachedStatements;
    /**
     * Maps an activity id to its states, either loaded from its file by getStates or created by
     * setState.
     */
    private HashMap<String,CachedActivityState> cachedStates;

    private TinCanCacheService(Context context) {
        this.context = context;

        this.cachedStatements = new ArrayList<>();
        this.cachedStates = new HashMap<>();
    }

    /**
     * The context from the first call is kept for the instance's lifetime; contexts passed later
     * are ignored.
     */
    public static TinCanCacheService getInstance(Context context) {

        if (instance == null) {
            synchronized (TinCanCacheService.class) {
                if (instance == null) {
                    instance = new TinCanCacheService(context);
                }
            }
        }

        return instance;
    }

    /**
     * Each string is stored as given, stamped with the current time, and is not parsed. Nothing
     * reaches disk until save.
     */
    public synchronized void addStatements(List<String> statementsJson) {
        for(String statementJson : statementsJson) {
            CachedTincanStatement cachedStatement = new CachedTincanStatement();
            cachedStatement.statementJSON = statementJson;
            cachedStatement.cached = new Date();

            this.cachedStatements.add(cachedStatement);
        }
    }

    /**
     * Creates the activity's entry on its first state. Marking it dirty makes save write its file.
     */
    public synchronized void setState(String activityId, String stateId, String state) {
        CachedActivityState activityStates = cachedStates.get(activityId);

        if(activityStates == null) {
            activityStates = new CachedActivityState();
            activityStates.activityId = activityId;

            cachedStates.put(activityId, activityStates);
        }

        activityStates.states.put(stateId, state);
        activityStates.isDirty = true;
    }

    /**
     * Looks in memory first, then in the activity's state file, and otherwise returns an empty
     * object. After a failed read or a missing file nothing is cached, so the next call checks the
     * file again.
     */
    public synchronized JSONObject getStates(String activityId) {
        if(cachedStates.containsKey(activityId)) {
            return cachedStates.get(activityId).getStates();

        } else {
            String cachedFilename = CachedActivityState.getFilenameForId(activityId);

            // If there's saved activity state in a cache file for the given activity id,
            // load the cached file into the dictionary.
            if(Arrays.asList(context.fileList()).contains(cachedFilename)) {
                try {
                    CachedActivityState activityState = new CachedActivityState(loadFile(cachedFilename));
                    cachedStates.put(activityId, activityState);

                    return activityState.getStates();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // If there's no saved states create a state dictionary from scratch.
            return new JSONObject();
        }
    }

    /**
     * The whole array of old plus pending statements is written back. The in-memory list is
     * cleared only as the last step, so if a write throws, the pending statements stay in memory
     * for the next save.
     */
    public synchronized void save() throws IOException {
        // Read in the current statement cache file, then deserialise them to add these in. This is because we always wants
        // to append the next batch of statements to send, if any remain unsynced.
        JSONArray array = loadCachedStatements();

        // Add all the locally cached statements to the working set.
        for (CachedTincanStatement cachedStatement : cachedStatements) {
            array.put(cachedStatement.toJsonObject());
        }

        // Write the statements to the cache file
        FileOutputStream stream = context.openFileOutput(CACHE_FILENAME, Context.MODE_PRIVATE);
        PrintStream printStream = new PrintStream(stream);
        printStream.append(array.toString());
        stream.close();

        // Write the states cache out to disk
        for (String activityId : cachedStates.keySet()) {
            CachedActivityState activityState = cachedStates.get(activityId);

            // If the state has changed save it to disk
            if (activityState.isDirty) {
                // isDirty is left set here. doSync uploads only the state files whose loaded flag
                // is set, and clears it afterwards.
                activityState.saveToFile(context);
            }
        }

        // Remove the statements we added from memory
        cachedStatements.clear();
    }

    /**
     * Any exception in the body is printed and swallowed. If posting the statements throws, the
     * cache file is not deleted, so they are sent again on the next sync.
     */
    public synchronized void doSync(ReachService.LrsConfigResponse lrsConfig) throws IOException, JSONException {
        try {
            if (this.isSyncing) {
                return;
            }

            isSyncing = true;

            // Each element is the object written by toJsonObject. A missing statementJSON string
            // makes getString throw, which abandons the whole sync.
            JSONArray statementsToUpload = loadCachedStatements();

            ArrayList<String> rawStatementsToUpload = new ArrayList<String>();
            for(int i = 0; i < statementsToUpload.length(); ++i) {
                rawStatementsToUpload.add(statementsToUpload.getJSONObject(i).getString("statementJSON"));
            }

            LRS lrs = new LRS(lrsConfig.Endpoint, lrsConfig.AuthToken);

            // An empty cache skips the upload and goes straight to the state files.
            boolean doSync = !rawStatementsToUpload.isEmpty();

            if (doSync) {
                Collection<String> statementIds = lrs.PostStatements(rawStatementsToUpload);

                Log.i("LRS Sent", "LRS Statements Sent: " + statementIds.toString());

                // Delete the cache file
                context.deleteFile(CACHE_FILENAME);
            } else
                Log.e("LRS Sent", "No LRS Statements");

            // Every app file whose name starts with state_ is treated as a saved activity state.
            for (String filename : context.fileList()) {
                if (filename.startsWith("state_")) {
                    CachedActivityState states = new CachedActivityState(loadFile(filename));
                    if (states.isDirty) {
                        for (String stateId : states.states.keySet()) {
                            String state = states.states.get(stateId);
                            // Set each state document
                            lrs.SetStateDocument(states.activityId, stateId, lrsConfig.AgentJSON, state);
                        }

                        // The flag is cleared and rewritten only after every document for the
                        // activity uploads. A failed upload aborts the loop and leaves the file
                        // dirty.
                        states.isDirty = false;

                        states.saveToFile(context);
                    }
                }
            }

        } catch (Exception ex)  {
            ex.printStackTrace();
        }

        isSyncing = false;
    }

    /**
     * A missing or empty file gives an empty array. Invalid JSON is printed and also gives an
     * empty array.
     */
    private JSONArray loadCachedStatements() throws IOException {
        String filename = CACHE_FILENAME;
        JSONArray array = new JSONArray();

        try
        {
            String jsonStatements = loadFile(filename);
            if (jsonStatements != "")
                array = new JSONArray(jsonStatements);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * The buffer is sized from the file length. The loop is needed because read may return fewer
     * bytes than asked for, and it stops early at -1. The bytes are decoded as UTF-8, and a
     * missing file gives "".
     */
    private String loadFile(String filename) throws IOException {
        File file = context.getFileStreamPath(filename);
        if (file.exists()) {
            try (FileInputStream inputStream = context.openFileInput(filename)) {
                byte[] bytes = new byte[(int)file.length()];
                final int len = bytes.length;
                int total = 0;

                while (total < len) {
                    int result = inputStream.read(bytes, total, len - total);

                    if (result == -1) {
                        break;
                    }

                    total += result;
                }

                return new String(bytes, Charsets.UTF_8);
            }
        }

        return "";
    }

    /**
     * Name of the app-private file that holds pending statements as one JSON array.
     */
    private static final String CACHE_FILENAME = "statementcache";
}
