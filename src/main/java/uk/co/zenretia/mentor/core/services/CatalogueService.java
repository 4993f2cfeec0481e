package uk.co.zenretia.mentor.core.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.entities.AppUserCatalogue;
import uk.co.zenretia.mentor.core.interfaces.ICatalogueObserver;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.mentor.core.xapi.TinCanCacheService;
import uk.co.zenretia.reachlib3.CourseCompletionRequest;
import uk.co.zenretia.reachlib3.ReachService;
import uk.co.zenretia.reachlib3.TargetingMode;
import uk.co.zenretia.reachlib3.UserCatalogue;

/**
 * Process-wide holder of the user's catalogue. It refreshes the catalogue on a background task and
 * notifies observers when a refresh starts and when it ends.
 */
public class CatalogueService {

	private static CatalogueService singleton;

	private AppUserCatalogue catalogue;
	private ArrayList<ICatalogueObserver> observers;
	private UpdateCatalogueAsync update;
	private Date lastUpdateTime = new Date(0);
	private Context ctx;

	// constructor is private as there is only one instance and it is called via getInstance(activity) function
	private CatalogueService(Context ctx) {
		this.ctx = ctx;
		catalogue = new AppUserCatalogue();
		observers = new ArrayList<ICatalogueObserver>();
		// The saved catalogue replaces the empty one created above.
		catalogue = MyPreferences.getAppCatalogue(ctx);
		
		// give every item the application context
		for( AppCatalogueItem item : catalogue.items()) {
			item.setContext(ctx);
		}
		catalogue.buildCategoryReferences();
	}
	
	// public method for getting hold of the singleton
	public static CatalogueService getInstance(Activity a) {		
		if (a == null) {
			throw new IllegalArgumentException("a must not be null");
		}
		
		if (singleton == null) {
			synchronized (CatalogueService.class) {
				if (singleton == null) {
					// The application context is kept rather than the activity, so the singleton
					// can outlive the activity that first asked for it.
					singleton =  new CatalogueService(a.getApplicationContext());
				}
			}
		}
		
		return singleton;
	}
	
	public AppUserCatalogue getCatalogue() {
		
		return this.catalogue;
	}
	
	// the mandatory, visible catalogue items only
	public ArrayList<AppCatalogueItem> getUserCatalogueItems() {
		ArrayList<AppCatalogueItem> items = new ArrayList<AppCatalogueItem>();
		for(AppCatalogueItem item : catalogue.items()) {
			if (item.item().targetingMode == TargetingMode.IS_MANDATORY) {
				if (item.isHidden() == false) {
					items.add(item);
				}
			}
		}
		return items;
	}
	
	public void addObserver(ICatalogueObserver observer) {
		observers.add(observer);
	}
	
	public void removeObserver(ICatalogueObserver observer) {
		observers.remove(observer);
	}
	
	/**
	 * Runs on the UI thread, at the start and at the end of a refresh, like addObserver and
	 * removeObserver, so the list is never changed while it is walked.
	 */
	private void notifyObservers() {	
		for( ICatalogueObserver observer : observers) {
			observer.notifyCatalogueUpdate();
		}	
	}
	
	
	public void updateAsync(boolean manual) {
		Log.d("CATS","Trying update");
		
		// lastUpdateTime starts at 0, so the first call always runs. Example: a last update 9
		// minutes ago gives 540000 ms, which is below 600000, so only a manual refresh proceeds.
		long timeSinceUpdate = new Date().getTime() - lastUpdateTime.getTime();
		if (update == null && (manual || timeSinceUpdate > 600000)) {  // limit updates to 10 mins unless one is ongoing or manual refresh has been initiated
			
			// update the last update time first thing so other updates cannot be triggered before this one finishes
			lastUpdateTime = new Date();
			
			if (manual) {
				FlurryHelper.startContentRefresh("explicit");
			}

			update = new UpdateCatalogueAsync();
			update.execute();

			notifyObservers();
		
		}
		else {
			Log.d("CATS","Update already in progress");
		}
	}

	/**
	 * True from the start of a refresh until its background work clears update.
	 */
	public boolean isUpdating() {
		return update != null;
	}
	
	public void saveCatalogue() {
		MyPreferences.setAppCatalogue(ctx, catalogue);
	}
	
	class UpdateCatalogueAsync extends AsyncTask<Void, String, UserCatalogue> {

		@Override
		protected UserCatalogue doInBackground(Void... arg0) {
			ReachService service = new ReachService(MyPreferences.getHostName(ctx), MyPreferences.getSecret());
			String username = MyPreferences.getUserName(ctx);
			
			try {	
				// An exception stops this loop, and items not yet sent keep isDirty for the next
				// refresh.
				for( AppCatalogueItem item : catalogue.items()) {
					if (item.isDirty) {
						CourseCompletionRequest c = new CourseCompletionRequest();
						c.entryId = item.id().toString();
						c.completion = item.item().completion;
						service.UpdateCompletion(username, c);
						item.isDirty = false;
					}				
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			// Fetch, merge, LRS sync and save share one try, so any failure here skips the save.
			try {
				UserCatalogue newCatalogue = service.GetCatalogue(username);
				catalogue.updateWithReachCatalogue(newCatalogue, ctx);
				
				
				 ReachService.LrsConfigResponse lrsConfig = MyPreferences.getLrsConfig(ctx);
		            if (lrsConfig != null) {
		            	// sync the xAPI statement cache with the LRS
		            	TinCanCacheService tc = TinCanCacheService.getInstance(ctx.getApplicationContext());
		            	tc.doSync(lrsConfig);
		            }
				
				saveCatalogue();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(UserCatalogue result) {
			// Cleared before notifying so that observers see isUpdating() as false. Both happen on
			// the UI thread, which alone reads and writes update and the observers.
			update = null;
			notifyObservers();
			FlurryHelper.endContentRefresh();
		}
	}
}
