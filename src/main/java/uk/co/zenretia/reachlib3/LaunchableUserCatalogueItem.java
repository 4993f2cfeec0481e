/*
 * Abstract catalogue item that holds launchable components.
 */
package uk.co.zenretia.reachlib3;

import java.util.Collection;

public abstract class LaunchableUserCatalogueItem extends UserCatalogueItem
{
	public Collection<LaunchableComponent> components;
}
