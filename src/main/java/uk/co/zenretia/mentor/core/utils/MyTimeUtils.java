/*
 * Formats epoch milliseconds as an ISO 8601 timestamp in GMT for xAPI statements.
 */
package uk.co.zenretia.mentor.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MyTimeUtils {

	/**
	 * An xAPI timestamp in GMT, such as 2014-03-05T09:30:00.000Z.
	 */
	public static String getGMTTimeString(long millis) {
		// Locale.US keeps the digits ASCII. The literal Z is correct only because the zone is set
		// to GMT next.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}
}
