/*
 * Receives the login outcome; AuthenticateUserAsync calls onLogin on its activity or fragment.
 */
package uk.co.zenretia.mentor.core.interfaces;

public interface ILoginRequestReciever {
	
	void onLogin(boolean isAccountValid);
}
