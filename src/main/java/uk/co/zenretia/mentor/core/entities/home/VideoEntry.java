/*
 * Home-screen entry that opens a video fragment when internet is available, choosing the
 * high-bitrate URL if Wi-Fi is enabled and the low-bitrate one otherwise. When offline it shows a
 * no-internet notice instead.
 */
package uk.co.zenretia.mentor.core.entities.home;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.Serializable;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.fragments.VideoFragment;
import uk.co.zenretia.mentor.core.utils.CommonUtils;

public class VideoEntry extends HomeScreenEntry implements Serializable {

	public String lowBitrateURL;
	public String highBitrateURL;

	@Override
	public void performAction(MainActivity mainActivity)
	{
		super.performAction(mainActivity);
		if (CommonUtils.isInternetAvailable(mainActivity))
		{
			WifiManager wifi = (WifiManager) mainActivity
				.getSystemService(Context.WIFI_SERVICE);

			String path;
			// isWifiEnabled reports whether the Wi-Fi radio is switched on, so the bitrate choice
			// follows that setting rather than the network actually in use.
			if (wifi.isWifiEnabled())
			{
				path = highBitrateURL;
			}
			else
			{
				path = lowBitrateURL;
			}

			VideoFragment f = new VideoFragment(mainActivity);
			f.videoURL = path;
			mainActivity.navigateToFragment(title, f);

		}
		else
		{
			CommonUtils.showNoInternet(mainActivity, false);
		}

	}

}
