/*
 * Plain holder for one feed entry's icon link, link, title and description.
 */
package uk.co.zenretia.mentor.core.entities;

public class RssContent
{
	public String IconLink;
	public String Link;
	public String Title;
	public String Description;
}
