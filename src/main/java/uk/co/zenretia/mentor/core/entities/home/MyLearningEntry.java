/*
 * Home-screen entry that opens an entry list filled with the user's own catalogue items from the
 * catalogue service. The list is titled with the entry title.
 */
package uk.co.zenretia.mentor.core.entities.home;

import java.io.Serializable;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.fragments.CatalogueEntryList;
import uk.co.zenretia.mentor.core.services.CatalogueService;

public class MyLearningEntry extends HomeScreenEntry implements Serializable {

	@Override
	public void performAction(MainActivity activity) {
		super.performAction(activity);

		CatalogueService catalogueService = CatalogueService.getInstance(activity);

		CatalogueEntryList f = new CatalogueEntryList(activity);

		f.catalogueEntries = catalogueService.getUserCatalogueItems();

		activity.navigateToFragment(title, f);
	}
}
