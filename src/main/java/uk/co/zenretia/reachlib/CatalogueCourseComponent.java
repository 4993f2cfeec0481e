/*
 * Serializable record for one part of a course, with its own progress, score and dates.
 */
package uk.co.zenretia.reachlib;

import java.io.Serializable;
import java.util.Date;

public class CatalogueCourseComponent implements Serializable
{
		
	public Date CompletedDate;
	public Float Score;
	public Date StartDate;
	public String Status;
	public String Title;
}
