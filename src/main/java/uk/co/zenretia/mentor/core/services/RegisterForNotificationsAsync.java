/*
 * Registers for notifications by posting the JSON request of the first RegisterNotificationAction
 * to its endpoint with basic authentication. The shared request factory gives every request a Gson
 * JSON parser. The status code is reported to FlurryHelper and only a 201 sets the succeeded flag,
 * which callers read through getSucceeded after the task runs; exceptions are logged and tracked
 * instead.
 */
package uk.co.zenretia.mentor.core.services;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;

import uk.co.zenretia.mentor.core.entities.RegisterNotificationAction;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;

public class RegisterForNotificationsAsync extends AsyncTask<RegisterNotificationAction, Void, Boolean> {
	
	final boolean DEBUG = false;
	private Boolean succeeded = false;
	
	final HttpRequestFactory requestFactory = new NetHttpTransport().createRequestFactory(new HttpRequestInitializer() {
	    @Override
	    public void initialize(HttpRequest request) throws IOException {
	       request.setParser(new JsonObjectParser(new GsonFactory()));
	    }
	});
	
	@Override
	protected Boolean doInBackground(RegisterNotificationAction... actions) {
			
		// Only the first action is used; executing with no actions throws
		// ArrayIndexOutOfBoundsException.
		RegisterNotificationAction action = actions[0];
		
		GenericUrl url = new GenericUrl(action.endpoint);
		try {
			HttpRequest request = requestFactory.buildPostRequest(url, new JsonHttpContent(new GsonFactory(), action.request));
			BasicAuthentication auth = new BasicAuthentication(action.username, action.password);
			// intercept adds the basic Authorization header to this request before it is executed.
			auth.intercept(request);
	        HttpResponse response = request.execute();
	        
	        int code = response.getStatusCode();
	        // Only the status code is read; the response body is not parsed before disconnecting.
	        response.disconnect();
	        FlurryHelper.trackNotificationRegistration(code);
	        
	        // Any other code, 200 included, is logged as an error and leaves succeeded false.
	        if (code == 201) {
	        	succeeded = true;
	        	Log.d("RFNA", "Success registering for notifications");
	        }
	        else {
	        	Log.e("RFNA", String.format("Error registering for notifications: %d", code));
	        }
	      
		} catch (Exception e) {
			
			Log.e("RFNA", "Error registering for notifications", e);
			FlurryHelper.trackNotificationError(e.toString());
		}
		
		// Every path returns null, so the outcome is held only in succeeded.
		return null;
	}

	public Boolean getSucceeded() {
		return succeeded;
	}
}
