/*
 * Fetches the learner's LRS configuration for a username from ReachService on a background thread,
 * showing a progress dialog meanwhile. onPreExecute shows the dialog unless the activity is
 * finishing; doInBackground makes one request and yields null if it throws; onPostExecute cancels
 * the dialog and hands the result, null included, to the listener.
 */
package uk.co.zenretia.mentor.core.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.interfaces.IGetLRSConfigListener;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib3.ReachService;

public class GetLRSConfigAsync extends AsyncTask<Void, String, ReachService.LrsConfigResponse> {
    Activity context ;
    String username ;
    ProgressDialog progressDialog;
    IGetLRSConfigListener listener;
    
    
    public GetLRSConfigAsync(Activity context, String userName, IGetLRSConfigListener listener) {
        super();
        this.context = context;
        this.username = userName; 
        this.listener = listener;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(context.getString(R.string.downloading_learner_profile));
        this.progressDialog.setCanceledOnTouchOutside(false);    
    }

    @Override
    protected void onPreExecute() {
        if (!progressDialog.isShowing() && !context.isFinishing()) {
            progressDialog.show();
        }
        
        super.onPreExecute();
    }
    
    @Override
    protected ReachService.LrsConfigResponse doInBackground(Void... arg0) {
        ReachService.LrsConfigResponse result = null;
        
        ReachService service = new ReachService(MyPreferences.getHostName(context),  MyPreferences.getSecret()); 
        try {
            // There is no retry: a single failure leaves result null.
            result = service.GetLrsConfig(username);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ReachService.LrsConfigResponse result) {
        // If the activity is finishing, the listener is not called at all, so callers get no
        // callback in that case.
        if (!context.isFinishing()) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            
            listener.onLRSConfigDownloaded(result);
        
        }
        super.onPostExecute(result);
    }
    
    
}
