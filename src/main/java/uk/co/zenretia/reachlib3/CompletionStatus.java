/*
 * Completion states; Gson reads and writes the annotated names, so NOT_ATTEMPTED appears as
 * "NotAttempted".
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum CompletionStatus implements Serializable
{
	@SerializedName("NotAttempted") NOT_ATTEMPTED,
	@SerializedName("Attempted") ATTEMPTED,
	@SerializedName("Completed") COMPLETED,
	@SerializedName("Passed") PASSED,
	@SerializedName("Failed") FAILED
}
