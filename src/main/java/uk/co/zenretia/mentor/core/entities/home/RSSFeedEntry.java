/*
 * Home-screen entry that passes its configured feed URL and default thumbnail to an RSS fragment,
 * then navigates to it under the entry title.
 */
package uk.co.zenretia.mentor.core.entities.home;

import java.io.Serializable;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.fragments.RSSFragment;

public class RSSFeedEntry extends HomeScreenEntry implements Serializable
{

	public String feedURL;
	public String defaultThumbnail;

	@Override
	public void performAction(MainActivity mainActivity)
	{
		super.performAction(mainActivity);
		RSSFragment f = new RSSFragment(mainActivity);
		f.feedURL = feedURL;
		f.defaultThumbnail = defaultThumbnail;

		mainActivity.navigateToFragment(title, f);
	}
}
