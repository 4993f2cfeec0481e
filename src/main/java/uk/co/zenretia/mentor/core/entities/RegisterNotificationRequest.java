/*
 * Serializable registration body whose fields carry the Google HTTP client @Key annotation, so
 * each maps to a JSON key of the same name.
 */
package uk.co.zenretia.mentor.core.entities;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class RegisterNotificationRequest implements Serializable
{

    /**
     * Defaults to "GCM" unless a caller overwrites it.
     */
    @Key
    public String platform = "GCM";
    @Key
    public String token;
    @Key
    public List<String> topics;
    @Key
    public String userData;
}
