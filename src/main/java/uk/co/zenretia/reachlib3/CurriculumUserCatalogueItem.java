/*
 * Catalogue item whose constructor fixes the inherited type to CURRICULUM.
 */
package uk.co.zenretia.reachlib3;

import java.util.Collection;

public class CurriculumUserCatalogueItem extends UserCatalogueItem
{
	public CurriculumUserCatalogueItem()
	{
		this.type = ContentType.CURRICULUM;
	}
	
	public Collection<CurriculumEntry> entries;
}
