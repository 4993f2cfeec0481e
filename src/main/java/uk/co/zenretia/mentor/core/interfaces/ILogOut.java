/*
 * Single no-argument callback, onLogout, that implementers run when logging out.
 */
package uk.co.zenretia.mentor.core.interfaces;

public interface ILogOut {
	void onLogout();
}
