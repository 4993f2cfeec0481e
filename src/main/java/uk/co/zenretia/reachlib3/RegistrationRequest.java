/*
 * Request body that ReachService.RegisterUser sends, serialized through Gson, in a PUT to the
 * users path.
 */
package uk.co.zenretia.reachlib3;

import java.util.Collection;
import java.util.Map;

public class RegistrationRequest {
    public String username;
    public String password;
    public String emailAddress;
    public String firstName;
    public String surname;
    public String timeZoneID;
    public Collection<String> groups;
    public Map<String, String> profile;
}
