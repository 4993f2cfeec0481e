/*
 * A serializable bean for one manifest activity, holding its id, name, description and launch
 * path, each null until set.
 */
package uk.co.zenretia.reachlib.tincan.manifest;

import java.io.Serializable;

/**
 * One activity of a tincan.xml manifest.
 */
public class TinCanActivity implements Serializable
{
	/**
	 * A fixed id keeps serialized copies readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String activityId;
	private String name;
	private String description;
	private String launchPath;

	public String getActivityId()
	{
		return activityId;
	}

	public void setActivityID(String activityId)
	{
		this.activityId = activityId;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Relative to the folder of the manifest; null when the activity has no launch element.
	 */
	public String getLaunchPath()
	{
		return launchPath;
	}

	public void setLaunchPath(String launchPath)
	{
		this.launchPath = launchPath;
	}
}
