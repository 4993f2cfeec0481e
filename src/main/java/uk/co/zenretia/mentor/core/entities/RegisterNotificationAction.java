/*
 * Bundles a registration request with the endpoint and credentials used to send it.
 */
package uk.co.zenretia.mentor.core.entities;

public class RegisterNotificationAction
{

    public String endpoint;
    public RegisterNotificationRequest request;
    public String password;
    public String username;
}
