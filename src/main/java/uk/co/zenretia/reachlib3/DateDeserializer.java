/*
 * Gson deserializer that turns a date string in the pattern yyyy-MM-dd'T'HH:mm:ss, read as GMT,
 * into a Date. An empty string gives null. Text that does not start with that pattern throws
 * JsonParseException. Trailing text after the seconds, such as fractional seconds, is ignored,
 * because DateFormat.parse only needs to consume a leading part of the string.
 */
package uk.co.zenretia.reachlib3;

import android.annotation.SuppressLint;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date>
{
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat invariantFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
	/**
	 * Fixing both formats to GMT stops the parsed instant from shifting with the device's time
	 * zone.
	 */
	static
	{
		invariantFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,	JsonDeserializationContext context) throws JsonParseException
	{
		try
		{
			String dateString = json.getAsString();
			if("".equals(dateString))
			{
				return null;
			}

			Date dt;
			// the format is shared by every deserializer, so it is used under its own lock
			synchronized (isoDateFormat)
			{
				dt = isoDateFormat.parse(dateString);
			}
			
			return dt;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			throw new JsonParseException("Invalid date format");
		}
	}
}
