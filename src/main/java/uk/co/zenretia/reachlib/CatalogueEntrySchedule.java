/*
 * Serializable schedule block of a catalogue entry; the Boolean fields stay null when the JSON
 * leaves them out.
 */
package uk.co.zenretia.reachlib;

import java.io.Serializable;
import java.util.Date;

public class CatalogueEntrySchedule implements Serializable {

	public Boolean InReminderPeriod;
	public Boolean PreventLaunchOnceCompletionDateReached;
	public Date MustCompleteByDate;
	public Date ScheduledFrom;
	public Date ScheduledTo;
	public Boolean WithinSchedule;
}
