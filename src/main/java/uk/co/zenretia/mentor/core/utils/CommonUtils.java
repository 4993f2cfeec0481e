/*
 * Stateless static helpers: network and screen checks, blocking dialogs whose OK can close the
 * caller, the mapping of content types to labels and drawables, and a depth-first search for a
 * tincan.xml folder. It also reads whole files and streams, and runs an RSS pull parser that
 * collects each item when its closing tag arrives.
 */
package uk.co.zenretia.mentor.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Xml;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.entities.RssContent;
import uk.co.zenretia.mentor.core.interfaces.IAppExit;
import uk.co.zenretia.mentor.core.interfaces.ILogOut;
import uk.co.zenretia.reachlib3.ContentType;

/**
 * Connectivity and device checks, the app's common dialogs, content type names and icons, file
 * helpers and the RSS reader.
 */
public class CommonUtils {

	/**
	 * The result is true only for an active network that reports itself connected. With no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Large and extra large screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits of screenLayout, so the comparison ignores the other
		// layout flags packed into the same int.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * With finishOnOk the activity closes when the message is dismissed.
	 */
	public static void showNoInternet(final Activity activity, final boolean finishOnOk) {
		showMessage(activity, "No internet connection. Please check your connection and try again.", finishOnOk);
	}

	/**
	 * Shows the same dialog as showNoInternet, under another name.
	 */
	public static void showInternetConnectivityDialog(Activity activity, boolean finishOnOk) {
		showNoInternet(activity, finishOnOk);
	}

	public static void showNoFeedDialog(Activity activity) {
		// Never closes the activity; OK only dismisses the dialog.
		showMessage(activity, "The news feed can't be opened without an internet connection.", false);
	}

	/**
	 * A toast rather than a dialog, because context may be the application context.
	 */
	public static void showNoApplication(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks before exiting (the activity must implement IAppExit) or logging out (ILogOut).
	 */
	public static void showExitLogoutDialog(final Activity activity, final boolean isExit) {
		// The dialog is not cancelable, so back does not dismiss it, and No closes it with no
		// action. The cast to IAppExit or ILogOut happens only when Yes is pressed, so an activity
		// lacking the interface fails then, not when the dialog opens.
		new AlertDialog.Builder(activity)
				.setMessage(isExit ? "Are you sure you want to exit?" : "Are you sure you want to log out?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isExit) {
							((IAppExit) activity).onAppExit();
						} else {
							((ILogOut) activity).onLogout();
						}
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and finishOnOk always takes
	 * effect when it is set.
	 */
	private static void showMessage(final Activity activity, String message, final boolean finishOnOk) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finishOnOk) {
							activity.finish();
						}
					}
				})
				.show();
	}

	/**
	 * The keyword "video" marks an item as a video, whatever its type.
	 */
	public static String getFriendlyType(ContentType type, String keywords) {
		// The video keyword wins over the type: a SCORM item with the keywords "Intro Video" gives
		// "Video".
		if (isVideo(keywords)) {
			return "Video";
		}
		// Any type not named here falls to "Event". A null type throws, as any switch on an enum
		// does.
		switch (type) {
		case SCORM:
		case TINCAN:
			return "E-learning";
		case FILE:
			return "Document";
		case LINK:
			return "Link";
		case CURRICULUM:
			return "Curriculum";
		default:
			return "Event";
		}
	}

	/**
	 * Follows the same order and cases as getFriendlyType, so a label and its icon agree. A change
	 * to one needs the same change in the other.
	 */
	public static int getAppropriateIcon(ContentType type, String keywords) {
		if (isVideo(keywords)) {
			return R.drawable.ic_type_video;
		}
		switch (type) {
		case SCORM:
		case TINCAN:
			return R.drawable.ic_type_course;
		case FILE:
			return R.drawable.ic_type_file;
		case LINK:
			return R.drawable.ic_type_link;
		case CURRICULUM:
			return R.drawable.ic_type_curriculum;
		default:
			return R.drawable.ic_type_event;
		}
	}

	private static boolean isVideo(String keywords) {
		// Locale.ROOT keeps the lower-casing the same in every device language. The check matches
		// inside words too, so "Videos" counts, while null keywords give false.
		return keywords != null && keywords.toLowerCase(Locale.ROOT).contains("video");
	}

	/**
	 * The folder, at any depth below the given one, that holds tincan.xml, ending with a separator
	 * so a launch path can be appended. Without a manifest the given folder is returned.
	 */
	public static String getTinCanFolderName(String folder) {
		// For example, given "/x/item" with the manifest at "/x/item/course/tincan.xml", the
		// result is "/x/item/course/"; with no manifest it is "/x/item/".
		File found = findManifestFolder(new File(folder));
		return (found != null ? found.getPath() : folder) + File.separator;
	}

	private static File findManifestFolder(File folder) {
		// The folder itself is checked before its children, so a manifest here wins. Below it, the
		// first subtree in listing order that holds one wins, even over a shallower one in a later
		// sibling, and listFiles promises no order.
		if (new File(folder, "tincan.xml").isFile()) {
			return folder;
		}
		// listFiles gives null for a path that is not a readable directory, which counts as having
		// no children.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					File found = findManifestFolder(child);
					if (found != null) {
						return found;
					}
				}
			}
		}
		return null;
	}

	public static String getInternalAppPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * The file's bytes, or none when it can't be read.
	 */
	public static byte[] getImageFromPath(String path, Context context) {
		// A missing file throws FileNotFoundException, which is an IOException, so it also gives
		// an empty array. Callers therefore cannot tell an empty file from a failure.
		try {
			return readAll(new FileInputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	/**
	 * Closes the given stream in every case, including a failed read, so the caller must not use
	 * it afterwards.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read may fill less than the buffer, so only the first n bytes are copied; -1 marks
			// the end of the stream.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the items of an RSS 2.0 feed: title, link, description as plain text, and the
	 * thumbnail from media:thumbnail or an enclosure. A feed that can't be read gives no items.
	 */
	public static ArrayList<RssContent> parseRssFeed(Context context, String url) {
		ArrayList<RssContent> items = new ArrayList<RssContent>();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take the encoding from the XML declaration.
			parser.setInput(connection.getInputStream(), null);

			RssContent item = null;
			// An exception part way through keeps the items already completed, because each is
			// added to the list when its closing tag is read.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
						items.add(item);
						item = null;
					}
					continue;
				}
				String name = parser.getName();
				if ("item".equals(name)) {
					item = new RssContent();
				} else if (item == null) {
					// Tags outside any item, such as the channel's own title and link, are
					// skipped.
					continue;
				} else if ("title".equals(name)) {
					// nextText reads the element's text and leaves the parser on its end tag. A
					// repeated tag within the same item replaces the earlier value.
					item.Title = parser.nextText().trim();
				} else if ("link".equals(name)) {
					item.Link = parser.nextText().trim();
				} else if ("description".equals(name)) {
					// Html.fromHtml drops markup and decodes entities, so "<p>A &amp; B</p>"
					// becomes "A & B".
					item.Description = Html.fromHtml(parser.nextText()).toString().trim();
				} else if ("media:thumbnail".equals(name) || "thumbnail".equals(name) || "enclosure".equals(name)) {
					// Both the prefixed and the bare name are tried, since the name may or may not
					// keep its prefix. Among several such tags the last one wins, and a tag
					// without a url attribute sets null.
					item.IconLink = parser.getAttributeValue(null, "url");
				}
			}
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
}
