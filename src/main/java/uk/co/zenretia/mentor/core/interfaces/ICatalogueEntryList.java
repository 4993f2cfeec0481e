/*
 * Actions an implementer performs on one AppCatalogueItem: launching it, showing its information,
 * or deleting it.
 */
package uk.co.zenretia.mentor.core.interfaces;

import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;

public interface ICatalogueEntryList {


	void launchItem(AppCatalogueItem item);
	void viewInfoForItem(AppCatalogueItem item);
	void deleteItem(AppCatalogueItem item);

}
