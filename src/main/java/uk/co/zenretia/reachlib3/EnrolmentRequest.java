/*
 * Enrolment request naming an entry and a request type.
 */
package uk.co.zenretia.reachlib3;

import java.util.UUID;

public class EnrolmentRequest
{
	public UUID entryID;
	public EnrolmentRequestType requestType;
}
