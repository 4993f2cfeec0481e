/*
 * Modes each screen sets for how the activity shows its top-right button.
 */
package uk.co.zenretia.mentor.core.fragments;

public enum TopRightButtonMode
{
	HIDDEN, DOWNLOAD, PLAY, SEND, REFRESH, REFRESH_DISABLED,
}
