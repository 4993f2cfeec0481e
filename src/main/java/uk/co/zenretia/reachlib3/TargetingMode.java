package uk.co.zenretia.reachlib3;

import com.google.gson.annotations.SerializedName;

/**
 * The targeting mode for a catalogue item
 *
 */
public enum TargetingMode {
    /**
     * Maps the server's PascalCase names to these constants.
     */
    @SerializedName("NotDirectlyTargeted")
    NOT_DIRECTLY_TARGETED,
    @SerializedName("IsMandatory")
    IS_MANDATORY,
    @SerializedName("IsOptional")
    IS_OPTIONAL
}
