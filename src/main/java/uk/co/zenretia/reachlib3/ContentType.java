/*
 * Kinds of catalogue item, exchanged as the lowercase annotated names.
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

public enum ContentType
{
	@SerializedName("scorm") SCORM,
	@SerializedName("file") FILE,
	@SerializedName("link") LINK,
	@SerializedName("curriculum") CURRICULUM,
	@SerializedName("tincan") TINCAN,
	@SerializedName("event") EVENT
}
