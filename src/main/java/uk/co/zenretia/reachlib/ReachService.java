/*
 * Signed HTTPS client for a learning-content server. Each public call builds a URL under /api/v1
 * on the configured host, passes the request through addSignature, executes it, and maps the JSON
 * reply with the HTTP client's parser or, for the catalogue, with Gson. addSignature must run
 * after the URL and body are final and before execute, because both are hashed into the
 * X-Signature header. It also leaves the last URL and signature in the public URL and Signature
 * fields. The two date formats are static and shared by all instances, so every use locks the
 * format object.
 */
package uk.co.zenretia.reachlib;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.StringUtils;
import com.google.api.client.util.Joiner;
import com.google.api.client.util.Key;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import uk.co.zenretia.reachlib.helpers.Sha1Helper;

public class ReachService {
	private static final String TAG = "ReachService";
	private static final String PROTOCOL = "https";

	/**
	 * Compile-time switch; when true, the static block turns on HTTP transport logging and
	 * addSignature logs each signing step.
	 */
	private static final Boolean DEBUG = false;
	/**
	 * Reads and writes the server's ISO-style timestamps; the pattern has no zone field, so the
	 * GMT zone set below decides the instant.
	 */
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat isoDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS");

	/**
	 * Fixed-width timestamp that is both hashed and sent as the signature prefix; with two-digit
	 * fields and a four-digit year it is always 19 characters.
	 */
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat invariantFormat = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");
	final GsonFactory jsonFactory = new GsonFactory();

	static {
		// Set once at class load so signatures and parsed dates use GMT whatever the device time
		// zone is.
		invariantFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	private String hostname;
	private String secret;
	final HttpTransport transport;
	final HttpRequestFactory requestFactory;
	private String thumbnailStore;
	/**
	 * Overwritten by every addSignature call, so these hold the URL and header value of the last
	 * request this instance signed.
	 */
	public String URL = "";
	public String Signature = "";
	
	
	/**
	 * Reply of the lrsconfig call; the Agent object is kept as raw JSON, and getAgent returns it
	 * as text.
	 */
	public static class LrsConfigResponse {
		@Key
		public String AuthToken;

		@Key
		public String Endpoint;

		@Key("Agent")
		private GenericJson agent;

		public String getAgent() {
			return agent.toString();
		}
	}

	/**
	 * Keeps ActivatedOn as text; getActivatedOn parses it on each call and yields null for a
	 * missing, empty or unparsable value.
	 */
	public static class ActivationResponse {
		@Key("ActivatedOn")
		private String activatedOn;

		public Date getActivatedOn() {
			return parseISODate(activatedOn);
		}

	}

	private static class SetActivationDateRequest {
		@Key
		public String ActivatedOn;
	}

	private static class AuthenticateRequest {
		@Key
		public String Password;
	}

	private static class UserActionUrl extends GenericUrl {

		/**
		 * The leading empty part makes the path start with a slash, giving
		 * /api/v1/users/<username>/<action> over https.
		 */
		public UserActionUrl(String host, String username, String action) {
			setScheme(PROTOCOL);
			setHost(host);
			setPathParts(Arrays.asList("", "api", "v1", "users", username,
					action));
		}
	}

	private static class ContentDownloadUrl extends GenericUrl {
		/**
		 * The path becomes /api/v1/catalogue/<manifestKey>/Download.
		 */
		public ContentDownloadUrl(String host, String manifestKey) {
			setScheme(PROTOCOL);
			setHost(host);
			setPathParts(Arrays.asList("", "api", "v1", "catalogue",
					manifestKey, "Download"));
		}
	}

	/**
	 * Returns null for null or empty input, and also, after printing the stack trace, for text the
	 * ISO pattern rejects, so callers must accept null.
	 */
	private static Date parseISODate(String date) {
		Date dateValue = null;
		if (date != null && !"".equals(date))
			try {
				synchronized (isoDateFormat) {
					dateValue = isoDateFormat.parse(date);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return dateValue;
	}

	private static final GsonBuilder gsonBuilder;

	static {
		gsonBuilder = new GsonBuilder();
		// Every Date field Gson reads, at any depth of a catalogue entry, goes through this
		// adapter.
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

			@Override
			public Date deserialize(JsonElement json, Type typeOfT,
					JsonDeserializationContext context) throws JsonParseException {
				String dateString;
				try {
					dateString = json.getAsString();
					// An empty string means no date and becomes null rather than an error.
					if ("".equals(dateString))
						return null;
					// the formats are shared by every call, so each is used under its own lock
					synchronized (isoDateFormat) {
						return isoDateFormat.parse(dateString);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Reached only after a ParseException, so one bad date makes the fromJson call for
				// its entry throw, and that exception leaves GetCatalogue.
				throw new JsonParseException("Invalid date format");
			}
		});

		if (DEBUG) {
			Logger logger = Logger.getLogger(HttpTransport.class.getName());
			logger.setLevel(Level.ALL);
		}
	}

	public ReachService(String hostname, String secret, String thumbnailStore) {
		this.hostname = hostname;
		this.secret = secret;
		this.thumbnailStore = thumbnailStore;

		transport = new NetHttpTransport();

		// Every request built from this factory gets a JSON parser, which the parseAs calls below
		// rely on.
		requestFactory = transport
				.createRequestFactory(new HttpRequestInitializer() {

					@Override
					public void initialize(HttpRequest request)
							throws IOException {
						request.setParser(new JsonObjectParser(jsonFactory));
					}

				});
	}

	/**
	 * Posts the password as JSON to the user's authenticate action and returns only
	 * AreCredentialsValid; IsAccountLocked is read but not returned.
	 */
	public Boolean Authenticate(String username, String password)
			throws Exception {
		AuthenticateRequest req = new AuthenticateRequest();
		req.Password = password;

		HttpRequest request = requestFactory.buildPostRequest(
				new UserActionUrl(hostname, username, "authenticate"),
				new JsonHttpContent(jsonFactory, req));
		request.getHeaders().setAccept("application/json");
		// Signing must follow building the body, since the body bytes are part of the hash.
		addSignature(request);

		// Execute
		AuthenticateResponse response = request.execute().parseAs(
				AuthenticateResponse.class);
		return response.AreCredentialsValid;
	}

	public static class AuthenticateResponse {
		@Key
		public Boolean AreCredentialsValid;

		@Key
		public Boolean IsAccountLocked;
	}

	public LrsConfigResponse GetLrsConfig(String username) throws Exception {
		HttpRequest request = requestFactory.buildGetRequest(new UserActionUrl(
				hostname, username, "lrsconfig"));
		request.getHeaders().setAccept("application/json");
		addSignature(request);

		// Execute
		return request.execute().parseAs(LrsConfigResponse.class);
	}

	public Date GetActivationDate(String username) throws Exception {
		HttpRequest request = requestFactory.buildGetRequest(new UserActionUrl(
				hostname, username, "activation"));
		request.getHeaders().setAccept("application/json");
		addSignature(request);

		ActivationResponse response = request.execute().parseAs(
				ActivationResponse.class);
		return response.getActivatedOn();
	}

	/**
	 * Formats the date as GMT ISO text and posts it. Only a 204 reply counts as success, so other
	 * 2xx codes return false, and by default the client throws on error statuses.
	 */
	public Boolean SetActivationDate(String username, Date activationDate)
			throws Exception {
		SetActivationDateRequest req = new SetActivationDateRequest();
		synchronized (isoDateFormat) {
			req.ActivatedOn = isoDateFormat.format(activationDate);
		}
		HttpRequest request = requestFactory.buildPostRequest(
				new UserActionUrl(hostname, username, "activation"),
				new JsonHttpContent(jsonFactory, req));
		addSignature(request);
		HttpResponse response = request.execute();
		return response.getStatusCode() == 204;
	}

	public Collection<CatalogueEntryBase> GetCatalogue(String username)
			throws Exception {
		HttpRequest request = requestFactory.buildGetRequest(new UserActionUrl(
				hostname, username, "catalogue"));
		request.getHeaders().setAccept("application/json");
		addSignature(request);

		// The reply is read as text and walked element by element, because the array mixes two
		// entry shapes that need different target classes.
		String response = request.execute().parseAsString();
		Gson gson = gsonBuilder.create();
		JsonParser jp = new JsonParser();
		JsonArray resultJsonArray = jp.parse(response).getAsJsonArray();
		Collection<CatalogueEntryBase> catalogue = new ArrayList<CatalogueEntryBase>();
		for (JsonElement entryJsonElement : resultJsonArray) {
			// Elements that are not objects are skipped.
			if (entryJsonElement.isJsonObject()) {
				String contentType = entryJsonElement.getAsJsonObject()
						.get("ContentType").getAsString();
				// Exact, case-sensitive match; every other ContentType value is read as a
				// CatalogueCourse.
				if ("curriculum".equals(contentType)) {
					CatalogueCurriculum course = gson.fromJson(
							entryJsonElement, CatalogueCurriculum.class);
					catalogue.add(course);
				} else {
					CatalogueCourse course = gson.fromJson(entryJsonElement,
							CatalogueCourse.class);
					// Only top-level courses get a thumbnail; courses nested in a curriculum's
					// Items keep whatever Gson read.
					course.ThumbnailUrl = buildThumbnailUrl(course.LaunchUrl);
					catalogue.add(course);
				}

			}

		}

		return catalogue;

	}

	/**
	 * Takes the text after the first "/Launch?ok=", so ".../Launch?ok=abc" gives "abc", and
	 * returns thumbnailStore + Sha1Helper's hex string of it + ".png". thumbnailStore is joined
	 * directly, so it must end with its own separator. Without the key, indexOf gives -1 and the
	 * cut starts at index 10.
	 */
	private String buildThumbnailUrl(String launchUrl)
			throws NoSuchAlgorithmException {
		String searchKey = "/Launch?ok=";
		String orgKey = launchUrl.substring(launchUrl.indexOf(searchKey)
				+ searchKey.length());
		return thumbnailStore
				+ Sha1Helper.hexStringFromString(orgKey) + ".png";
	}

	/**
	 * Signs the Download request and copies the response body into the caller's stream.
	 */
	public void DownloadContent(String manifestKey, final OutputStream stream)
			throws Exception {

		HttpRequest request = requestFactory
				.buildGetRequest(new ContentDownloadUrl(hostname, manifestKey));
		addSignature(request);
		
		request.execute().download(stream);

	}
   /**
    * Builds and signs a download request without executing it, so afterwards URL and Signature
    * hold the values for fetching that manifest.
    */
   public void setSignatureURL(String manifestKey) throws Exception{
	
	   
		HttpRequest request = requestFactory
				.buildGetRequest(new ContentDownloadUrl(hostname, manifestKey));
		URL = request.getUrl().build();
		addSignature(request);
		Log.e("URL", "url: " + request.getUrl().toString() );
	 
   }
	// Signs the request: base64 of "<timestamp>|" followed by SHA-1 of secret + url + timestamp + body
	private void addSignature(HttpRequest request) throws Exception {
		
		// The URL text signed here must match the one sent, so changing the path or query after
		// this call would invalidate the header.
		String url = request.getUrl().build();
		String requestData = "";
		URL = url;
		HttpContent preparedContent = request.getContent();
		// GET requests have no content and add an empty string; POST bodies are serialized here
		// once just to be hashed.
		if (preparedContent != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			preparedContent.writeTo(os);
			requestData = os.toString();
		}
		String date;
		synchronized (invariantFormat) {
			date = invariantFormat.format(new Date());
		}
		String hashedPart = secret + url + date + requestData;
		if(DEBUG)Log.v(TAG, "Hashed part: " + hashedPart);
		byte[] hash = Sha1Helper.bytesFromString(hashedPart);
		// The prefix is the timestamp plus '|', the same text that went into the hash, placed
		// before the raw hash bytes.
		byte[] datePrefix = StringUtils.getBytesUtf8(date + "|");
		ArrayList<Byte> byteList = new ArrayList<Byte>();

		for (int i = 0; i < datePrefix.length; i++) {
			byteList.add(datePrefix[i]);
		}
		for (int i = 0; i < hash.length; i++) {
			byteList.add(hash[i]);
		}

		
		if(DEBUG)Log.v(TAG, "Bytes: " + Joiner.on(',').join(byteList) );
		
		// Copies the boxed list back into a plain array for Base64.
		byte[] byteArray = new byte[byteList.size()];
		int i = 0;
		for (Byte d : byteList) {
			byteArray[i++] = d;
		}
		if(DEBUG)Log.v(TAG, "Hash length: " + byteList.size());

		// NO_WRAP omits line terminators, so the header value stays on a single line.
		String s = Base64.encodeToString(byteArray, Base64.NO_WRAP);
		if(DEBUG)Log.v(TAG, "Header value: " + s);
		request.getHeaders().set("X-Signature", s);
		Signature = s;
	}

}
