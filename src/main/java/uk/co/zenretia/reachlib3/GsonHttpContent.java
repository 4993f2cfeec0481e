/*
 * An HTTP request body that turns its object into JSON, with a Gson built from the given builder
 * at each write.
 */
package uk.co.zenretia.reachlib3;

import com.google.api.client.http.AbstractHttpContent;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body holding an object as JSON, written with the given Gson settings. The same
 * object gives the same bytes each time, so the body can be signed before it is sent.
 */
public class GsonHttpContent extends AbstractHttpContent
{
	private final GsonBuilder gsonBuilder;
	private final Object data;

	public GsonHttpContent(GsonBuilder gsonBuilder, Object data)
	{
		// getCharset reads the charset from this media type, so the bytes are UTF-8.
		super("application/json; charset=UTF-8");
		this.gsonBuilder = gsonBuilder;
		this.data = data;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		// A new Gson is built for each write, so changing the builder between writes changes the
		// output.
		out.write(gsonBuilder.create().toJson(data).getBytes(getCharset()));
		out.flush();
	}
}
