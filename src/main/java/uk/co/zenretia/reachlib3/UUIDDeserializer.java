/*
 * Gson adapter, registered alongside the other adapters in ReachService and
 * UserCatalogueItemDeserializer, that turns a JSON string into a UUID.
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.UUID;

public class UUIDDeserializer implements JsonDeserializer<UUID> {
    @Override
    public UUID deserialize(JsonElement element,
                            Type type,
                            JsonDeserializationContext context) throws JsonParseException {
        try {
            String stringID = element.getAsString();
            // An empty string yields null instead of a parse failure.
            return stringID.isEmpty() ?
                    null : java.util.UUID.fromString(stringID);

        } catch (IllegalArgumentException ex) {
            // A malformed string's IllegalArgumentException is rethrown as JsonParseException, so
            // Gson callers see one failure type.
            ex.printStackTrace();
            throw new JsonParseException("Invalid UUID format");
        }
    }
}
