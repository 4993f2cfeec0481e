package uk.co.zenretia.reachlib3;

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
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.StringUtils;
import com.google.api.client.util.Joiner;
import com.google.api.client.util.Key;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import uk.co.zenretia.reachlib.helpers.Sha1Helper;

/**
 * The main class from which to make calls to the Reach API
 *
 */
public class ReachService
{
    /**
     * Host only, without scheme or path; every URL built here forces https.
     */
    private String hostname;
    private String secret;

    final HttpTransport transport;
    final HttpRequestFactory requestFactory;

    final GsonFactory jsonFactory = new GsonFactory();

    private final static String TAG = "ReachService";
    private static final Boolean DEBUG = false;
    private static final String PROTOCOL = "https";

    /**
     * Shared by every signature, so it is used under its own lock; the server must rebuild the
     * same timestamp text from its own clock.
     */
    @SuppressLint("SimpleDateFormat")
    final static SimpleDateFormat invariantFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    static
    {
        // GMT keeps signatures independent of the device time zone.
        invariantFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static final GsonBuilder gsonBuilder;
    static {
        gsonBuilder = new GsonBuilder();
        // JSON names are the field names with the first letter upper-cased, e.g. completedOn is
        // read from "CompletedOn".
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        // Needed because UserCatalogueItem is abstract; the adapter picks the concrete subclass
        // from the "Type" field.
        gsonBuilder.registerTypeAdapter(UserCatalogueItem.class, new UserCatalogueItemDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        gsonBuilder.registerTypeAdapter(UUID.class, new UUIDDeserializer());
    }

    /**
     * Initialise a ReachService instance
     * @param hostname The hostname of the Reach instance
     * @param secret The secret value to use to sign the calls. This must match the Api Secret value in the Reach Admin. Should not be sent over an unsecure channel as otherwise a third party could impersonate the app.
     */
    public ReachService(String hostname, String secret)
    {
        this.hostname = hostname;
        this.secret = secret;

        transport = new NetHttpTransport();
        // Every request gets the JSON parser, so parseAs works on any response.
        requestFactory = transport.createRequestFactory(new HttpRequestInitializer() {
            public void initialize(HttpRequest request) throws IOException {
                request.setParser(new JsonObjectParser(jsonFactory));
            }
        });
    }

    /**
     * Authenticate the user with Reach
     * @param username The user's username
     * @param password The user's password
     * @return Whether the supplied credentials are correct
     */
    public Boolean Authenticate(String username, String password) throws Exception {
        AuthenticationRequest authRequest = new AuthenticationRequest();
        authRequest.password = password;
        HttpRequest request = requestFactory.buildPostRequest(new UserActionUrl(hostname, username, "authenticate"), new GsonHttpContent(gsonBuilder, authRequest));
        request.getHeaders().setAccept("application/json");
        addSignature(request);
        // Non-success status codes throw here, so false only comes from a parsed body.
        HttpResponse httpResponse = request.execute();

        String response = httpResponse.parseAsString();
        AuthenticationResult authResponse = gsonBuilder.create().fromJson(response, AuthenticationResult.class);
        return authResponse.areCredentialsValid;
    }

    public LrsConfigResponse GetLrsConfig(String username) throws Exception {
        HttpRequest request = requestFactory.buildGetRequest(new UserActionUrl(hostname, username, "lrsconfig"));
        request.getHeaders().setAccept("application/json");
        addSignature(request);

        // Parsed by the JSON parser set in the constructor, which uses the @Key names rather than
        // the Gson naming policy.
        return request.execute().parseAs(LrsConfigResponse.class);
    }

    /**
     * Sends a course completion update for the user
     * @param username The user's username
     * @param completionRequest The completion data to send
     * @throws Exception if the server does not answer with status code 204
     */
    public void UpdateCompletion(String username, CourseCompletionRequest completionRequest) throws Exception {
        HttpRequest request = requestFactory.buildPostRequest(new UserActionUrl(hostname, username, "UpdateCompletion"), new GsonHttpContent(gsonBuilder, completionRequest));
        addSignature(request);

        HttpResponse httpResponse = request.execute();
        int response = httpResponse.getStatusCode();
        httpResponse.disconnect();
        Log.e("Completion","UpdateCompletion returned status code "+response);
        // Any other status, including 200, is treated as a failure.
        if (response != 204) {
            throw new Exception("UpdateCompletion returned status code " + response);
        }
    }

    /**
     * Enrols the user as described by the enrolment request
     * @param username The username
     * @return The enrolment response
     */
    public EnrolmentResponse PerformEnrolment(String username, EnrolmentRequest enrolmentRequest) throws Exception{
            HttpRequest request = requestFactory.buildPostRequest(new UserActionUrl(hostname, username, "enrol"), new GsonHttpContent(gsonBuilder, enrolmentRequest));
            addSignature(request);

            String response = request.execute().parseAsString();

            return gsonBuilder.create().fromJson(response, EnrolmentResponse.class);

    }

    /**
     * Registers a new user
     * @return null on success, otherwise the error returned by Reach
     */
    public ReachError RegisterUser(RegistrationRequest registrationRequest) throws Exception {

        HttpRequest request = requestFactory.buildPutRequest(new RegistrationUrl(hostname), new GsonHttpContent(gsonBuilder, registrationRequest));
        // Without this, execute would throw on non-2xx codes and the error body could not be read.
        request.setThrowExceptionOnExecuteError(false); // required in order to access the content of the error response
        addSignature(request);
        HttpResponse httpResponse = request.execute();
        if (!httpResponse.isSuccessStatusCode()) {
            String response = httpResponse.parseAsString();
            return gsonBuilder.create().fromJson(response, ReachError.class);
        } else {
            // A successful response body is ignored.
            httpResponse.disconnect();
            return null;
        }
    }

    /**
     * Gets the catalogue for the current user
     * @param username The username to create the catalogue for
     * @return The user's catalogue
     */
    public UserCatalogue GetCatalogue(String username) throws Exception {

        HttpRequest request = requestFactory.buildGetRequest(new UserActionUrl(hostname, username, "catalogue"));
        request.getHeaders().setAccept("application/json");
        addSignature(request);

        String response = request.execute().parseAsString();

        return gsonBuilder.create().fromJson(response, UserCatalogue.class);
    }

    /** Downloads the binary content for a catalogue item
     *
     * @param catalogueEntryId The ID of the catalogue entry
     * @param stream  The stream to write the binary file content to
     * @throws Exception
     */
    public void DownloadContent(String catalogueEntryId, OutputStream stream) throws Exception {
        HttpRequest request = requestFactory.buildGetRequest(new ContentDownloadUrl(hostname, catalogueEntryId));
        addSignature(request);

        HttpResponse response = request.execute();
        response.download(stream);
    }

    /**
     * @param username The user's username
     * @param destination  The local URL to which the user should be redirected once they have logged in
     * @return A URL with which to create the WebView to log them in
     */
    public String buildRedirectUrl(String username, String destination) {
        GenericUrl url = new SecurityRedirectUrl(hostname, username);
        String s = url.build();

        try {
            // The signature covers only the URL without its query, with empty data. returnUrl is
            // encoded, so a destination with a query of its own arrives whole.
            s += "?returnUrl=" + URLEncoder.encode(destination, "UTF-8") + "&auth=" + URLEncoder.encode(buildSignatureForURL(s,""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 is unavailable, which the Java platform requires, so normally
            // never null.
            s = null;
        }

        return s;
    }

    /**
     * @param contentItemId the ID of the content item
     * @return The URL for the content
     */
    public String getURLForFile(String contentItemId) {
        return new ContentDownloadUrl(hostname, contentItemId).build();
    }

    /**
     * Call after the URL and body are final: later changes to the path, query or body are not
     * covered by the signature.
     */
    private void addSignature(HttpRequest request) throws Exception {
        String uri = request.getUrl().build();
        String data = "";
        HttpContent content = request.getContent();

        if (content != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The body is serialized here once for signing and again on execute, so it must
            // produce the same bytes both times.
            content.writeTo(output);
            data = output.toString();
        }

        request.getHeaders().set("X-Signature", buildSignatureForURL(uri, data));
    }

    @SuppressLint("NewApi")
    public String buildSignatureForURL(String url, String data) {
        String currentTimeString;
        synchronized (invariantFormat) {
            currentTimeString = invariantFormat.format(new Date());
        }

        // Concatenation order must match the server's; changing it breaks every signature.
        String hashedPart = secret + url + currentTimeString + data;
        if (DEBUG) {
            Log.v(TAG, "Hashed part: " + hashedPart);
        }

        byte[] hash = Sha1Helper.bytesFromString(hashedPart);

        // The prefix is always 20 ASCII bytes: 19 timestamp characters plus the delimiter.
        String prefixWithDelimeter = currentTimeString + "|";

        byte[] prefixBytes = StringUtils.getBytesUtf8(prefixWithDelimeter);

        List<Byte> allBytes = new ArrayList<Byte>();

        int i;
        for (i = 0; i < prefixBytes.length; i++) {
            allBytes.add(prefixBytes[i]);
        }

        for (i = 0; i < hash.length; i++) {
            allBytes.add(hash[i]);
        }
         if (DEBUG) {
             Log.v(TAG, "Bytes: " + Joiner.on(',').join(allBytes));
         }

        byte[] simpleBytes = new byte[allBytes.size()];

        i = 0;
        for (Byte b : allBytes) {

            simpleBytes[i] = b.byteValue();
            i++;
        }

        if (DEBUG) {
            Log.v(TAG, "Hash length: " + allBytes.size());
        }

        // NO_WRAP keeps the value on one line, as a header value needs.
        String value = Base64.encodeToString(simpleBytes, Base64.NO_WRAP);
        if (DEBUG) {
            Log.v(TAG, "Header value: " + value);
        }
        return value;
    }

    private static class UserActionUrl extends GenericUrl {
        public UserActionUrl(String hostname, String username, String action) {

            setScheme(PROTOCOL);
            setHost(hostname);
             // The empty first part gives the leading slash: /api/v3/users/{username}/{action}.
             // Each part is escaped separately.
             setPathParts(Arrays.asList("", "api", "v3", "users", username, action));
        }
    }

    private static class ContentDownloadUrl extends GenericUrl {
        public ContentDownloadUrl(String hostname, String catalogueEntryId) {
            setScheme(PROTOCOL);
            setHost(hostname);
            setPathParts(Arrays.asList("", "api", "v3", "catalogue", catalogueEntryId, "Download"));
        }
    }

    private static class RegistrationUrl extends GenericUrl {
        public RegistrationUrl(String hostname) {
            setScheme(PROTOCOL);
            setHost(hostname);
            setPathParts(Arrays.asList("", "api", "v3", "users"));
        }
    }

    private static class SecurityRedirectUrl extends GenericUrl {
        public SecurityRedirectUrl(String hostname, String username) {
            setScheme(PROTOCOL);
            setHost(hostname);
            setPathParts(Arrays.asList("", "api", "v3", "security", username, "login"));
        }
    }

    public static class LrsConfigResponse implements Serializable {
        @Key
        public String Endpoint;
        @Key
        public String AuthToken;
        @Key
        public String AgentJSON;
    }
}
