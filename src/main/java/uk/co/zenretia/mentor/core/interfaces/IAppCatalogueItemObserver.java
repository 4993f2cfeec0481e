/*
 * Callback that receives an AppCatalogueItem passed to itemUpdate by its notifier.
 */
package uk.co.zenretia.mentor.core.interfaces;

import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;

public interface IAppCatalogueItemObserver {

	 void itemUpdate(AppCatalogueItem item);
}
