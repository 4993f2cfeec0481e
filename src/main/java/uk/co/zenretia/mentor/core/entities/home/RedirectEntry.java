/*
 * Home-screen entry that builds a redirect URL for the stored user and the destination through the
 * reach service. It then opens the URL either in the in-app browser or in an external app.
 */
package uk.co.zenretia.mentor.core.entities.home;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.activities.WebBrowserActivity;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib3.ReachService;

public class RedirectEntry extends HomeScreenEntry implements Serializable {

	public String destination;
	public boolean useLocalBrowser;

	@Override
	public void performAction(MainActivity mainActivity)
	{
		super.performAction(mainActivity);
		
		// A new service is built on each tap from the saved host name and secret.
		ReachService reachService = new ReachService(MyPreferences.getHostName(mainActivity),
			MyPreferences.getSecret());
		
		String userName = MyPreferences.getUserName(mainActivity);
		
		String url = reachService.buildRedirectUrl(userName, destination);
		
		if (useLocalBrowser)
		{
			// The in-app browser receives the page title and URL through the "title" and "url"
			// extras.
			Intent intent = new Intent(mainActivity, WebBrowserActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			mainActivity.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
			// With no app able to view the URL, startActivity would throw, so in that case the tap
			// does nothing.
			if (intent.resolveActivity(mainActivity.getPackageManager()) != null)
			{
				mainActivity.startActivity(intent);
			}
		}
	}
}
