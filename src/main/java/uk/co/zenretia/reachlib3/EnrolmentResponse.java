/*
 * Enrolment reply; the JSON key "ResultType" fills type.
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

public class EnrolmentResponse
{
	@SerializedName("ResultType")
	public EnrolmentResponseType type;
}
