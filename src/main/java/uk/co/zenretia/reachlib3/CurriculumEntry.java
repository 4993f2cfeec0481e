/*
 * One entry in a curriculum, with its prerequisites; the int fields default to 0 when absent.
 */
package uk.co.zenretia.reachlib3;

import java.io.Serializable;
import java.util.Collection;
import java.util.UUID;

public class CurriculumEntry implements Serializable
{
	public UUID itemId;
	public Boolean isRequiredForCompletion;
	public Collection<UUID> prerequisiteIDs;
	public int index;
	public int requiredPrereqCount;
}
