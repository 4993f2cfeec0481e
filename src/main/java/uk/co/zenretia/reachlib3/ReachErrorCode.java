/*
 * Error codes that Gson maps by annotated name. Because Gson matches the wire name and not the
 * constant name, a code string absent from this list is read as null.
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

public enum ReachErrorCode
{
	@SerializedName("UsernameInUse") USERNAMEINUSE,
	@SerializedName("UserNotFound") USERNOTFOUND,
	@SerializedName("UserAlreadyActivated") USERALREADYACTIVATED,
	/**
	 * The constant name leaves out the Required suffix, but the wire name
	 * "UsernameFirstNameSurnameRequired" is what gets matched.
	 */
	@SerializedName("UsernameFirstNameSurnameRequired") USERNAMEFIRSTNAMESURNAME,
	@SerializedName("CouldNotCreateUser") COULDNOTCREATEUSER,
	@SerializedName("EmailAddressInUse") EMAILADDRESSINUSE,
	@SerializedName("EmailAddressRequired") EMAILADDRESSREQUIRED,
	@SerializedName("MandatoryProfileItemMissing") MANDATORYPROFILEITEMMISSING,
	@SerializedName("CatalogueItemNotFound") CATALOGUEITEMNOTFOUND,
	@SerializedName("CatalogueItemNotTargetedToUser") CATALOGUEITEMNOTTARGETEDTOUSER,
	@SerializedName("DownloadableContentNotFound") DOWNLOADABLECONTENTNOTFOUND,
	@SerializedName("CatalogueItemRatingOutOfRange") CATALOGUEITEMRATINGOUTOFRANGE
}
