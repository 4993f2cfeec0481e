/*
 * Receives the LRS configuration result; GetLRSConfigAsync passes null when its request fails.
 */
package uk.co.zenretia.mentor.core.interfaces;

import uk.co.zenretia.reachlib3.ReachService;

public interface IGetLRSConfigListener {

	void onLRSConfigDownloaded(ReachService.LrsConfigResponse config);
}
