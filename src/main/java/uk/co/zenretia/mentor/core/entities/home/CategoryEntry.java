/*
 * Home-screen entry that looks up one category in the cached catalogue by its UUID, then opens a
 * list of that category's items titled with the category name.
 */
package uk.co.zenretia.mentor.core.entities.home;

import java.io.Serializable;
import java.util.UUID;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.AppCategoryItem;
import uk.co.zenretia.mentor.core.entities.AppUserCatalogue;
import uk.co.zenretia.mentor.core.fragments.CatalogueEntryList;
import uk.co.zenretia.mentor.core.services.CatalogueService;

public class CategoryEntry extends HomeScreenEntry implements Serializable
{

	public UUID categoryID;

	@Override
	public void performAction(MainActivity mainActivity)
	{
		super.performAction(mainActivity);

		CatalogueService catalogueService = CatalogueService.getInstance(mainActivity);

		CatalogueEntryList f = new CatalogueEntryList(mainActivity);

		AppUserCatalogue c = catalogueService.getCatalogue();

		// getCategoryWithId scans the categories in order and returns null when none has this ID.
		// In that case the method returns without navigating, after super has already recorded the
		// tracking.
		AppCategoryItem cat = c.getCategoryWithId(categoryID);
		if (cat == null)
		{
			return;
		}

		f.catalogueEntries = cat.items();

		mainActivity.navigateToFragment(cat.categoryItem().name, f);
	}
}
