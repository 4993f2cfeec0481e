/*
 * Enrolment outcomes, exchanged as their annotated names, such as "NoSeatsAvailable" for
 * NOSEATSAVAILABLE.
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

public enum EnrolmentResponseType
{
	@SerializedName("Unknown") UNKNOWN,
	@SerializedName("Enrolled") ENROLLED,
	@SerializedName("PendingAdminApproval") PENDINGADMINAPPROVAL,
	@SerializedName("Unenrolled") UNENROLLED,
	@SerializedName("NoSeatsAvailable") NOSEATSAVAILABLE
}
