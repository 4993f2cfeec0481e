/*
 * Kinds of enrolment request; Gson maps each constant to its annotated name, such as
 * EVENTSESSIONREGISTER to "EventSessionRegister".
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

public enum EnrolmentRequestType
{
	@SerializedName("Unknown") UNKNOWN,
	@SerializedName("CatalogueEntry") CATALOGUEENTRY,
	@SerializedName("EventWaitingList") EVENTWAITINGLIST,
	@SerializedName("EventSessionRegister") EVENTSESSIONREGISTER,
	@SerializedName("EventSessionUnregister") EVENTSESSIONUNREGISTER
}
