/*
 * Catalogue entry read when ContentType is "curriculum", holding its courses as CurriculumCourse
 * objects.
 */
package uk.co.zenretia.reachlib;

import java.util.Collection;

public class CatalogueCurriculum extends CatalogueEntryBase
{

	public String CurriculumKey;
	public Collection<CurriculumCourse> Items;
}
