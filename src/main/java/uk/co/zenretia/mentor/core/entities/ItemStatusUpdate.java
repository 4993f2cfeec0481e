/*
 * Serializable pairing of a user name with a course completion request, holding no logic.
 */
package uk.co.zenretia.mentor.core.entities;

import java.io.Serializable;

import uk.co.zenretia.reachlib3.CourseCompletionRequest;

public class ItemStatusUpdate implements Serializable {
	public String Username;
	public CourseCompletionRequest status;
}
