/*
 * Plain data holder for one home list row's type, title, description and icon.
 */
package uk.co.zenretia.mentor.core.entities;

public class Home {

	public String ItemType;
	public String Title;
	public String Descripition;
	public String Icon_url;
	public int Icon_id;
}
