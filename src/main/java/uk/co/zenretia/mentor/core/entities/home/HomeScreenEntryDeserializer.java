/*
 * Gson deserializer that reads each home-screen JSON object's "type" string and maps it to an
 * entry type. It then rebuilds the object as the matching concrete subclass, using a Gson that
 * parses UUIDs with a custom deserializer.
 */
package uk.co.zenretia.mentor.core.entities.home;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.UUID;

import uk.co.zenretia.reachlib3.UUIDDeserializer;

public class HomeScreenEntryDeserializer implements JsonDeserializer<HomeScreenEntry>
{

	/**
	 * Shared builder; the static block registers the UUID adapter once, before any create call.
	 */
	private static final GsonBuilder gsonBuilder = new GsonBuilder();

	static
	{
		gsonBuilder.registerTypeAdapter(UUID.class, new UUIDDeserializer());
	}

	@Override
	public HomeScreenEntry deserialize(JsonElement json, Type typeOfT,
		JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject obj = json.getAsJsonObject();
		// Upper-casing with a fixed English locale maps "video" to VIDEO whatever the device
		// locale is. A missing "type" or an unknown name throws instead of returning.
		HomeScreenEntryType type = HomeScreenEntryType.valueOf(obj.get("type").getAsString()
			.toUpperCase(Locale.ENGLISH));

		// This Gson has only the UUID adapter and not this deserializer, so the nested fromJson
		// calls parse straight into the concrete classes.
		Gson gson = gsonBuilder.create();

		switch (type)
		{
		case VIDEO:
			return gson.fromJson(json, VideoEntry.class);

		case MYLEARNING:
			return gson.fromJson(json, MyLearningEntry.class);

		case CATALOGUE:
			return gson.fromJson(json, CatalogueEntry.class);

		case RSSFEED:
			return gson.fromJson(json, RSSFeedEntry.class);

		case CONTACT:
			return gson.fromJson(json, ContactEntry.class);

		case CATEGORY:
			return gson.fromJson(json, CategoryEntry.class);

		case LINK:
			return gson.fromJson(json, LinkEntry.class);

		case REDIRECT:
			return gson.fromJson(json, RedirectEntry.class);
		}
		// Reached only if a type has no case; every current enum value returns above.
		return null;
	}

}
