/*
 * Plain pairing of a display title with a key string, with no behaviour.
 */
package uk.co.zenretia.mentor.core.entities;

public class Schema {
	public String Title;
	public String Key;
}
