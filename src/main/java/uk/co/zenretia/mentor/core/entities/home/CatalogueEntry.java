/*
 * Home-screen entry that opens the category list fragment, filled with the categories of the
 * catalogue held by the catalogue service.
 */
package uk.co.zenretia.mentor.core.entities.home;

import android.os.Bundle;

import java.io.Serializable;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.fragments.Categories_Fragment;
import uk.co.zenretia.mentor.core.services.CatalogueService;

public class CatalogueEntry extends HomeScreenEntry implements Serializable
{

        /**
         * Hide all content
         */
        public boolean hideAllContent = false;

	@Override
	public void performAction(MainActivity activity)
	{
		// Runs the shared tracking and analytics before building and showing the fragment.
		super.performAction(activity);

		CatalogueService catalogueService = CatalogueService.getInstance(activity);

		Categories_Fragment f = new Categories_Fragment(activity);
                // The flag travels in the fragment arguments under the "HideAllContent" key, so
                // the fragment must read that exact key.
                Bundle args = new Bundle();
                args.putBoolean("HideAllContent", this.hideAllContent);
                f.setArguments(args);
		// categories() returns the catalogue's own list rather than a copy, so later changes to it
		// are visible to the fragment.
		f.categories = catalogueService.getCatalogue().categories();

		activity.navigateToFragment(title, f);
	}
}
