/*
 * Catalogue item whose constructor fixes the inherited type to LINK.
 */
package uk.co.zenretia.reachlib3;

public class LinkCatalogueItem extends UserCatalogueItem
{
	public LinkCatalogueItem()
	{
		this.type = ContentType.LINK;
	}
	
	public String linkText;
}
