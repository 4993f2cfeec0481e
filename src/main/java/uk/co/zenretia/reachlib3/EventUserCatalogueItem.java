/*
 * Catalogue item whose constructor fixes the inherited type to EVENT.
 */
package uk.co.zenretia.reachlib3;

import java.util.Collection;

public class EventUserCatalogueItem extends UserCatalogueItem
{
	public EventUserCatalogueItem()
	{
		this.type = ContentType.EVENT;
	}
	
	public Collection<EventSession> sessions;
}
