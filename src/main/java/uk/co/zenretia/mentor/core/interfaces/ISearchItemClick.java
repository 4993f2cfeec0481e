/*
 * Callback that receives the position of a clicked search result item.
 */
package uk.co.zenretia.mentor.core.interfaces;

public interface ISearchItemClick {

	void onSearchItemClick(int pos);
}
