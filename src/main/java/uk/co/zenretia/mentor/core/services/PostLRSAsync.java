/*
 * Runs the LRS upload on a background thread. Afterwards, on the UI thread, it clears the shared
 * upload flag in CatalogueEntryList, whatever the outcome.
 */
package uk.co.zenretia.mentor.core.services;

import android.content.Context;
import android.os.AsyncTask;

import uk.co.zenretia.mentor.core.fragments.CatalogueEntryList;
import uk.co.zenretia.mentor.core.xapi.TinCanCacheService;
import uk.co.zenretia.reachlib3.ReachService;

/**
 * Uploads the saved xAPI statements and states to the LRS of the given config, then lets the next
 * upload start.
 */
public class PostLRSAsync extends AsyncTask<ReachService.LrsConfigResponse, Void, Void> {

	Context context;

	public PostLRSAsync(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(ReachService.LrsConfigResponse... configs) {
		try {
			// Without a stored LRS config there is nowhere to send the statements.
			if (configs[0] != null) {
				TinCanCacheService.getInstance(context.getApplicationContext()).doSync(configs[0]);
			}
		} catch (Exception e) {
			// Every failure ends here, including a call with no config at all, where configs[0]
			// throws. Because of this, onPostExecute still runs and the flag is still cleared.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// onPostExecute runs on the UI thread, so the flag is always reset there and never from
		// the worker.
		CatalogueEntryList.isLRSUploading = false;
		super.onPostExecute(result);
	}
}
