/*
 * Sorts categories by ascending index: index 2 comes before index 5.
 */
package uk.co.zenretia.mentor.core.utils;

import java.util.Comparator;

import uk.co.zenretia.reachlib3.CategoryItem;

public class CategoryComparator implements Comparator<CategoryItem> {

	@Override
	public int compare(CategoryItem item1, CategoryItem item2) {

		 return item1.index - item2.index;
	}
}
