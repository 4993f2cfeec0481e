/*
 * One launchable component with its completion, its dates, a title and a score.
 */
package uk.co.zenretia.reachlib3;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class LaunchableComponent implements Serializable
{
	public UUID id;
	public CompletionStatus completion;
	public Date startedOn;
	public Date completedOn;
	public String title;
	public float score;
}
