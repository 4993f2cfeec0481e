/*
 * Callback that lets a caller show or hide a download-all option.
 */
package uk.co.zenretia.mentor.core.interfaces;

public interface IAllContentsDownload {

	
	void showDownloadAllOption(boolean show);

}
