/*
 * Forms-style authentication settings: the endpoint, and whether users may change it.
 */
package uk.co.zenretia.mentor.core.entities.auth;

import java.io.Serializable;

public class FormsAuth extends AuthModelBase implements Serializable {

	public String endpoint;
	public boolean allowEndpointChange;
}
