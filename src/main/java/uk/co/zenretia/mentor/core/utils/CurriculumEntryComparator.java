/*
 * Sorts curriculum entries by ascending index: index 1 comes before index 4.
 */
package uk.co.zenretia.mentor.core.utils;

import java.util.Comparator;

import uk.co.zenretia.reachlib3.CurriculumEntry;

public class CurriculumEntryComparator implements Comparator<CurriculumEntry> {

	@Override
	public int compare(CurriculumEntry item1, CurriculumEntry item2) {

		return item1.index - item2.index;
	}

}
