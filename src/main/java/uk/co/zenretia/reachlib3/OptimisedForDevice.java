/*
 * Device kinds, exchanged as annotated names such as "Tablet".
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

public enum OptimisedForDevice
{
	@SerializedName("Phone") PHONE,
	@SerializedName("Tablet") TABLET,
	@SerializedName("Desktop") DESKTOP
}
