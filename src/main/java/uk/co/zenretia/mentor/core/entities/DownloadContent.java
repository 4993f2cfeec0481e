/*
 * Plain mutable holder for one download's progress, error text, content type, title and two list
 * positions, with no behaviour of its own.
 */
package uk.co.zenretia.mentor.core.entities;

import uk.co.zenretia.reachlib3.ContentType;

public class DownloadContent
{
	public double progress;
	public String error;
	public ContentType type;
	public String title;
	public int position;
	public int actualPosition;
	public String Host;
	public String Key;
	public String Keyword;
}
