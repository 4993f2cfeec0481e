/*
 * Request that reports a completion status for one entry.
 */
package uk.co.zenretia.reachlib3;

import java.io.Serializable;

public class CourseCompletionRequest implements Serializable
{
	public String entryId;
	public CompletionStatus completion;
}
