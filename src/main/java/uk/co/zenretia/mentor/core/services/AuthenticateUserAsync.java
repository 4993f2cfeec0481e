/*
 * Checks a username and password against ReachService on a background thread while a progress
 * dialog is shown. The constructor builds the dialog, onPreExecute shows it unless the activity is
 * finishing, doInBackground makes up to three authentication calls, and onPostExecute cancels the
 * dialog and passes the result to onLogin. The receiver is the fragment when one is given,
 * otherwise the activity, and it must implement ILoginRequestReciever or the cast fails.
 */
package uk.co.zenretia.mentor.core.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.interfaces.ILoginRequestReciever;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib3.ReachService;

public class AuthenticateUserAsync extends AsyncTask<Void, String, Boolean> {
	String username ;
	String password;
	Activity context ;
	ProgressDialog pDialog;
	SherlockFragment fragment;
	
	public AuthenticateUserAsync(Activity context, String userName, String password, SherlockFragment frag) {
	    super();
	    this.context = context;
	    this.username = userName; 
	    this.password = password;
	    this.fragment = frag;
	    
	    if (pDialog == null) {
	    	pDialog = new ProgressDialog(context);
	    }
		pDialog.setMessage(context.getString(R.string.logging_in_message));
		pDialog.setCanceledOnTouchOutside(false);

    }

	@Override
	protected void onPreExecute() {
		if (!pDialog.isShowing() && !context.isFinishing()) {
			pDialog.show();
		}
		
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// retry up to 3 times when the request fails, unless the server answered 404
		boolean isValid = false;
		int count = 0;
		int maxTries = 3;
		
		while (count < maxTries) {
			try {
				// A new service is built on each try, so host name and secret are read again every
				// time.
				ReachService service = new ReachService(MyPreferences.getHostName(context),  MyPreferences.getSecret()); 
				isValid= service.Authenticate(username, password);
			}
			catch (Exception ex) {
				String msg = "Error: " + ex.getMessage();
				Log.e("Luminosity", msg);
				
				// an error without a message is retried too
				if (ex.getMessage() == null || !ex.getMessage().startsWith("404")) {
					count++;
					continue;
				}
			}
			// Reached after a successful call or after a 404 failure; a 404 leaves isValid false
			// and ends the loop at once.
			break;
		}
		
		return isValid;
		
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		new AlertDialog.Builder(context)
	    .setMessage(values[0])
	    .setCancelable(false)
	    .setPositiveButton("OK", null)
	    .show();
		super.onProgressUpdate(values);
	}


	@Override
	protected void onPostExecute(Boolean isValid) {
		// When the activity is finishing, the dialog is left as is and no receiver is told of the
		// result.
		if (!context.isFinishing()) {
			if (pDialog.isShowing()) {
				pDialog.cancel();
			}
			
			if (fragment == null) {
				((ILoginRequestReciever)context).onLogin(isValid);
			}
			else {
				((ILoginRequestReciever)fragment).onLogin(isValid);
			}
		}
		super.onPostExecute(isValid);
	}
}
