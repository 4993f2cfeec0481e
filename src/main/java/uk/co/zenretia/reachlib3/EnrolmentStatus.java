/*
 * A user's enrolment states, exchanged as annotated names; for example PENDING_USER_APPROVAL
 * appears as "PendingUserApproval".
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

public enum EnrolmentStatus
{
	@SerializedName("Unknown") UNKNOWN,
	@SerializedName("NotRequired") NOT_REQUIRED,
	@SerializedName("NotEnrolled") NOT_ENROLLED,
	@SerializedName("PendingAdminApproval") PENDING_ADMIN_APPROVAL,
	@SerializedName("PendingUserApproval") PENDING_USER_APPROVAL,
	@SerializedName("Enrolled") ENROLLED
}
