/*
 * Fields shared by every catalogue entry, filled by Gson from JSON keys that match the field
 * names. ContentType decides which subclass is built, and isInstalled and isDownloading stay false
 * unless something sets them.
 */
package uk.co.zenretia.reachlib;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public abstract class CatalogueEntryBase implements Serializable {

	public String ContentType;
	public Collection<String> Categories;
	public Date CompletedOn;
	public String Description;
	public Boolean IsComplete;
	public Float PassScore;
	public CatalogueEntrySchedule Schedule;
	public Float Score;
	public Date StartDate;
	public String Status;
	public String Title;
	public boolean isInstalled;
    public boolean isDownloading;
	
	
}
