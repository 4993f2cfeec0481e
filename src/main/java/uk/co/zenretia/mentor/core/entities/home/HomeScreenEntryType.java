/*
 * Names the home-screen entry kinds; JSON "type" values map onto these by their upper-cased names.
 */
package uk.co.zenretia.mentor.core.entities.home;

public enum HomeScreenEntryType
{
	VIDEO,
	MYLEARNING,
	CATALOGUE,
	RSSFEED,
	CONTACT,
	CATEGORY,
	LINK,
	REDIRECT
}
