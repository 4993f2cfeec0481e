/*
 * A home screen entry that opens its URL in the in-app browser under its own title when a
 * connection exists, and otherwise shows the no-connection message.
 */
package uk.co.zenretia.mentor.core.entities.home;

import android.content.Intent;

import java.io.Serializable;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.activities.WebBrowserActivity;
import uk.co.zenretia.mentor.core.utils.CommonUtils;

public class LinkEntry extends HomeScreenEntry implements Serializable
{

	public String url;

	@Override
	public void performAction(MainActivity mainActivity)
	{
		super.performAction(mainActivity);

		// The check comes first so that no browser opens on a page that cannot load.
		if (CommonUtils.isInternetAvailable(mainActivity))
		{
			// The browser activity receives the title and URL under the extras "title" and "url".
			Intent intent = new Intent(mainActivity, WebBrowserActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			mainActivity.startActivity(intent);
		}
		else
		{
			// Passing false keeps the home screen open after OK is pressed.
			CommonUtils.showNoInternet(mainActivity, false);
		}
	}
}
