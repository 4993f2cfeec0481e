/*
 * Sends requests to one host over HTTPS in the form the Experience API version header names: it
 * posts statements, and it reads, lists and writes state documents. The constructor keeps only the
 * endpoint's host and builds one request factory. Each public method builds a URL from HostName,
 * calls populateRequest to add headers, executes the request and reads the reply as a string.
 * HostName and AuthToken are public and read on every call, so changing them redirects or
 * re-authorises later requests.
 */
package uk.co.zenretia.reachlib.tincan;

import android.net.Uri;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class LRS
{

	static final String PROTOCOL = "https";
	static final String TAG = "LRS";
	static final Boolean DEBUG = true;
	
	static final GsonBuilder gsonBuilder = new GsonBuilder();
	final GsonFactory jsonFactory;
	final HttpTransport transport;
	final HttpRequestFactory requestFactory;
	
	public String HostName;
	public String AuthToken;
	
	/**
	 * Only the host of endpoint is kept, so any scheme, port or path in it is dropped and every
	 * request goes to https with the fixed paths of the URL classes below.
	 */
	public LRS(String endpoint, String authToken)
	{
		this.jsonFactory = new GsonFactory();
		
		Uri endpointUri = Uri.parse(endpoint);
		this.HostName = endpointUri.getHost();
		this.AuthToken = authToken;
		
		transport = new NetHttpTransport();
		
		requestFactory = transport.createRequestFactory(new HttpRequestInitializer()
		{
			@Override
			public void initialize(HttpRequest request) throws IOException
			{
				request.setParser(new JsonObjectParser(jsonFactory));
			}
		});

		// DEBUG is a constant true, so every construction raises the process-wide HttpTransport
		// logger to ALL, and that affects every transport, not just this one.
		if(DEBUG)
		{
			Logger.getLogger(HttpTransport.class.getName()).setLevel(Level.ALL);
		}
	}
	
	public Collection<String> PostStatements(Collection<String> statementJson) throws IOException
	{
		JsonParser parser = new JsonParser();
		ArrayList<JsonObject> statements = new ArrayList<JsonObject>();
		
		for (String statement : statementJson)
		{
			// Each string must parse to a JSON object; malformed text or a non-object such as an
			// array throws before any request is built.
			statements.add(parser.parse(statement).getAsJsonObject());
		}
		
		// ArrayList.toString joins each object's compact JSON inside brackets, which forms a JSON
		// array body: {"x":1} and {"y":2} become [{"x":1}, {"y":2}], and an empty input sends [].
		HttpRequest request = this.requestFactory.buildPostRequest(new StatementsUrl(this.HostName), new ByteArrayContent("application/json", statements.toString().getBytes()));
		
		populateRequest(request);
		
		HttpResponse response = request.execute();
		
		String postResultJson = response.parseAsString();
		
		// The reply must be a JSON array; a non-array reply makes getAsJsonArray throw
		// IllegalStateException, and each element is read with getAsString.
		JsonArray results = parser.parse(postResultJson).getAsJsonArray();
		
		ArrayList<String> resultIds = new ArrayList<String>();
		
		for(JsonElement result : results)
		{
			resultIds.add(result.getAsString());
		}
		
		return resultIds;
	}
	
	public String GetStateDocument(String activityId, String stateId, String agent) throws IOException
	{
		// The three values become query parameters on /activities/state, and the reply body is
		// returned unparsed.
		StateUrl url = new StateUrl(this.HostName);
		url.set("activityId", activityId);
		url.set("stateId", stateId);
		url.set("agent", agent);
		
		HttpRequest request = this.requestFactory.buildGetRequest(url);

		this.populateRequest(request);
		
		HttpResponse response = request.execute();
		
		return response.parseAsString();
	}
	
	public Collection<String> GetStateList(String activityId, String agent) throws IOException
	{
		// Same URL as GetStateDocument but without a stateId parameter; the reply is parsed as an
		// array of strings.
		StateUrl url = new StateUrl(this.HostName);
		url.set("activityId", activityId);
		url.set("agent", agent);
		
		HttpRequest request = this.requestFactory.buildGetRequest(url);

		this.populateRequest(request);
		
		HttpResponse response = request.execute();
		
		String stateListJson = response.parseAsString();
		ArrayList<String> states = new ArrayList<String>();
		
		// On a JSONException the trace is printed and the list built so far is returned, so a body
		// that is not an array yields an empty collection rather than an error.
		try
		{
			JSONArray array = new JSONArray(stateListJson);
			
			for(int i = 0; i < array.length(); i++)
			{
				states.add(array.getString(i));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return states;
	}
	
	/**
	 * Returns true for a success status code, such as the 204 a store answers. An error status
	 * throws from execute.
	 */
	public Boolean SetStateDocument(String activityId, String stateId, String agent, String state) throws IOException
	{
		StateUrl url = new StateUrl(this.HostName);
		url.set("activityId", activityId);
		url.set("stateId", stateId);
		url.set("agent", agent);
		
		HttpRequest request = this.requestFactory.buildPutRequest(url, new ByteArrayContent("application/json", state.getBytes()));

		this.populateRequest(request);
		
		HttpResponse response = request.execute();
		// The status was read by execute, so disconnecting first, without reading the body, still
		// leaves isSuccessStatusCode usable.
		response.disconnect();

		if(response.isSuccessStatusCode()) return true;
		return false;
	}
	
	/**
	 * Must run on each request before execute. AuthToken is sent verbatim as the whole
	 * Authorization value, so any scheme word has to be part of the token already.
	 */
	private void populateRequest(HttpRequest request)
	{
		request.getHeaders().set("x-experience-api-version", "1.0");
		request.getHeaders().setAuthorization(this.AuthToken);
	}
	
	/**
	 * The leading empty path part makes the path start with a slash, giving /activities/state.
	 */
	private static class StateUrl extends GenericUrl
	{
		public StateUrl(String hostname)
		{
			setScheme(PROTOCOL);
			setHost(hostname);
			setPathParts(Arrays.asList("", "activities", "state"));
		}
	}
	
	/**
	 * Same slash-leading layout, giving /statements.
	 */
	private static class StatementsUrl extends GenericUrl
	{
		public StatementsUrl(String hostname)
		{
			setScheme(PROTOCOL);
			setHost(hostname);
			setPathParts(Arrays.asList("", "statements"));
		}
	}
}
