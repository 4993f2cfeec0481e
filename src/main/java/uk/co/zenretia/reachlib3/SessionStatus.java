package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

/**
 * For an event item, the status of a user's session
 *
 */
public enum SessionStatus {
    /**
     * Maps the server's PascalCase names to these constants.
     */
    @SerializedName("NotAttending")
    NOT_ATTENDING,
    @SerializedName("Attending")
    ATTENDING,
    @SerializedName("Attended")
    ATTENDED,
    @SerializedName("NotAttended")
    NOT_ATTENDED
}
