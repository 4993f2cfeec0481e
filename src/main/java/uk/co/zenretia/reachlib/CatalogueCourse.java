/*
 * Holds one non-curriculum catalogue entry as Gson reads it; GetCatalogue then derives
 * ThumbnailUrl from LaunchUrl.
 */
package uk.co.zenretia.reachlib;

import java.util.Collection;
import java.util.Date;

public class CatalogueCourse extends CatalogueEntryBase {

	
	
	public Collection<CatalogueCourseComponent> Components;
	public String LaunchUrl;
	public String ManifestKey;
	public String ThumbnailUrl;
	public Date UpdatedOn;
	public Date UploadedOn;
	
}
