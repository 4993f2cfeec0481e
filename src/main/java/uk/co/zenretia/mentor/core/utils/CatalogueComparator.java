/*
 * Orders catalogue items alphabetically by name, ignoring case, so "apple" sorts before "Banana".
 */
package uk.co.zenretia.mentor.core.utils;

import java.util.Comparator;

import uk.co.zenretia.reachlib3.UserCatalogueItem;

public class CatalogueComparator  implements Comparator<UserCatalogueItem>{

	@Override
	public int compare(UserCatalogueItem item1, UserCatalogueItem item2) 
	{
		 return item1.name.compareToIgnoreCase(item2.name);
	}

}
