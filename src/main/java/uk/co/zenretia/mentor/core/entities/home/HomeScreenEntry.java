/*
 * Base for the home-screen menu entries: each shown subclass overrides performAction, calls this
 * version first to record tracking, then navigates.
 */
package uk.co.zenretia.mentor.core.entities.home;

import java.io.Serializable;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.services.StoreTinCanMessageAsync;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;

public abstract class HomeScreenEntry implements Serializable {

	public String title;
	public String description;
	public String imageName;
	public String trackedAsActivityID;

	public void performAction(MainActivity mainActivity)
	{
		// Only entries with a non-empty activity ID send an xAPI "experienced" statement, posted
		// asynchronously. Entries with a null or empty ID skip it, but the analytics call below
		// still runs.
		if (trackedAsActivityID != null && !trackedAsActivityID.isEmpty())
		{
			new StoreTinCanMessageAsync(mainActivity,
					"http://adlnet.gov/expapi/verbs/experienced",
					trackedAsActivityID).execute();
		}

		// Now log the fact that the user has selected this menu item
		FlurryHelper.trackMenuItemSelected(title);
	}
}
