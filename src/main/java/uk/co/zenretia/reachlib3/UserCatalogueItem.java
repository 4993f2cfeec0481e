/*
 * Fields common to every catalogue entry; as the class is abstract, Gson builds entries through
 * UserCatalogueItemDeserializer, which picks a concrete subclass.
 */
package uk.co.zenretia.reachlib3;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

/**
 * An abstract base class for launchable and non-launchable catalogue items
 *
 */
public abstract class UserCatalogueItem implements Serializable {
    /**
     * Parsed by UUIDDeserializer, so an empty string leaves it null.
     */
    public UUID id;
    public String name;
    public String description;
    public String keywords;
    public ContentType type;
    public Collection<UUID> categories;
    public String thumbnailUrl;
    public Float score;
    public Date completedOn;
    public Date startedOn;
    public Date modifiedOn;
    public TargetingMode targetingMode;
    public CompletionStatus completion;
    public OptimisedForDevice optimisedForDevice;
    public EnrolmentStatus enrolment;
    /**
     * Already upper camel case; the UPPER_CAMEL_CASE policy maps it to FriendlyType unchanged.
     */
    public String FriendlyType;
}
