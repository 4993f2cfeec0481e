/*
 * Serializable holder for a manifest's activity list, null until set, with a lookup for the first
 * launchable activity.
 */
package uk.co.zenretia.reachlib.tincan.manifest;

import java.io.Serializable;

public class TinCanManifest implements Serializable
{
	private static final long serialVersionUID = 5514629977747548347L;
	private Activities activities;
	
	public TinCanManifest()
	{
		this.setActivities(null);
	}
	
	public void setActivities(Activities activities)
	{
		this.activities = activities;
	}
	public Activities getActivities() {
		return activities;
	}

	public TinCanActivity getFirstLaunchableActivity()
	{
		if (activities != null)
		{
			for (TinCanActivity activity: activities)
			{
				// A null launch path counts as launchable, since only the exact empty string is
				// skipped: with launch paths "", null, "a.html" the second activity is returned.
				if (!"".equals(activity.getLaunchPath()))
				{
					return activity;
				}
			}
		}
		
		return null;
	}
}
