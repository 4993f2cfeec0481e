/*
 * One event session: its seats, enrolment and status, and its start and end dates.
 */
package uk.co.zenretia.reachlib3;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class EventSession implements Serializable
{
	public UUID id;
	public String name;
	public String description;
	public String location;
	public int availableSeats;
	public EnrolmentStatus enrolment;
	public SessionStatus status;
	public Date startDate;
	public Date endDate;
}
