/*
 * Callbacks for a list row's click with its checked state, and its info click, by position.
 */
package uk.co.zenretia.mentor.core.interfaces;

public interface IListItemClick {
	void onListItemClick(int pos, boolean checked);
	
	void onInfoClick(int pos);
}
