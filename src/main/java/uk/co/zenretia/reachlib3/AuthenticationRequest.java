/*
 * Serialisable request that carries one password field.
 */
package uk.co.zenretia.reachlib3;

import java.io.Serializable;

public class AuthenticationRequest implements Serializable
{
	public String password;
}
