/*
 * Turns one JSON catalogue entry into a concrete UserCatalogueItem subclass. It reads the Type
 * property, upper-cases it and matches a ContentType constant. It then parses the whole element
 * with its own Gson into the matching subclass. That builder registers this adapter only for the
 * abstract base type, so asking for a subclass does not call back into this method.
 */
package uk.co.zenretia.reachlib3;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * A specialist deserializer that decodes the abstract UserCatalogueItem class
 *
 */
public class UserCatalogueItemDeserializer implements JsonDeserializer<UserCatalogueItem> {

    private static final GsonBuilder gsonBuilder;
    static {
        gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        // Nested entries of the abstract type inside an item are dispatched here too.
        gsonBuilder.registerTypeAdapter(UserCatalogueItem.class, new UserCatalogueItemDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        gsonBuilder.registerTypeAdapter(UUID.class, new UUIDDeserializer());
    }

    @Override
    public UserCatalogueItem deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        UserCatalogueItem item = null;
        // For example, "tinCan" becomes "TINCAN"; Locale.ENGLISH keeps the upper-casing the same
        // under any device locale. A missing Type property makes get return null, and getAsString
        // then throws a NullPointerException.
        String typeValue = element.getAsJsonObject().get("Type").getAsString().toUpperCase(Locale.ENGLISH);
        // A name with no matching constant makes valueOf throw IllegalArgumentException.
        ContentType contentType = ContentType.valueOf(typeValue);

        Gson gson = gsonBuilder.create();

        switch (contentType) {
            case SCORM:
                item = gson.fromJson(element, ScormUserCatalogueItem.class);
                break;
            case TINCAN:
                item = gson.fromJson(element, TinCanCatalogueItem.class);
                break;
            case LINK:
                item = gson.fromJson(element, LinkCatalogueItem.class);
                break;
            case FILE:
                item = gson.fromJson(element, FileCatalogueItem.class);
                break;
            case CURRICULUM:
                item = gson.fromJson(element, CurriculumUserCatalogueItem.class);
                break;
            case EVENT:
                item = gson.fromJson(element, EventUserCatalogueItem.class);
                break;
            // Any constant without a case here leaves item null, and null is returned.
            default:
                break;
        }

        return item;
    }
}
