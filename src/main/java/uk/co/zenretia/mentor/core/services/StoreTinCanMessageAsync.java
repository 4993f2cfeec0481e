/*
 * Records one xAPI statement, built from the stored agent, a verb and an activity id, in
 * TinCanCacheService and saves the cache on a background thread. Nothing happens when no LRS
 * configuration is stored. This task only caches the statement; it sends nothing itself.
 */
package uk.co.zenretia.mentor.core.services;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.mentor.core.utils.MyTimeUtils;
import uk.co.zenretia.mentor.core.xapi.TinCanCacheService;
import uk.co.zenretia.reachlib3.ReachService;

public class StoreTinCanMessageAsync extends AsyncTask<Void, String, Boolean> {

	String verb;
	String activityId;
	Context context;
	
	/**
	 * The xAPI verb IRI for experienced, for callers to pass as the verb argument.
	 */
	public static final String ExperiencedVerb = "http://adlnet.gov/expapi/verbs/experienced";
	
	public StoreTinCanMessageAsync(Context context, String verb, String activityId) {
		super();
		this.context = context;
		this.verb = verb;
		this.activityId = activityId;
		
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		ReachService.LrsConfigResponse lrsConfig = MyPreferences.getLrsConfig(context);
		if (lrsConfig != null) {
			
		    TinCanCacheService tinCanCache = TinCanCacheService.getInstance(context.getApplicationContext());
		    // The timestamp is the current time formatted by MyTimeUtils as a GMT string.
		    String date = MyTimeUtils.getGMTTimeString(System.currentTimeMillis());
		    
		    String agentFromLrs = lrsConfig.AgentJSON;
		    // AgentJSON is inserted as a JSON value as it stands, while activityId, verb and the
		    // timestamp become quoted string values.
		    String JSON = "{\n  \"actor\": " + agentFromLrs + ",\n  \"object\": {\n    \"objectType\": \"Activity\",\n    " +
		    		"\"id\": \"" + activityId + "\"\n  },\n  \"verb\": {\n    \"id\": \"" + verb + "\"\n  },\n  " +
		    		"\"timestamp\": \"" + date + "\"\n}";
		    
		    List<String> statementList = new ArrayList<String>();
		    statementList.add(JSON);
		    
		    tinCanCache.addStatements(statementList);
		    
		    try {
				tinCanCache.save();
			} catch (IOException e1) {
				// failures to save the cache are ignored
			}
		    
		}
		
		// Returns null on every path, so callers get no success flag.
		return null;
	}

}
