/*
 * Authentication reply; boxed Booleans stay null when absent.
 */
package uk.co.zenretia.reachlib3;

import java.io.Serializable;

public class AuthenticationResult implements Serializable
{
	public Boolean areCredentialsValid;
	public Boolean isAccountLocked;
}
