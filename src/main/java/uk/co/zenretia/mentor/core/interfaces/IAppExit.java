/*
 * Single no-argument callback, onAppExit, that implementers run on app exit.
 */
package uk.co.zenretia.mentor.core.interfaces;

public interface IAppExit {

	
	void onAppExit();
}
