/*
 * DisplayImage records the URL each view last asked for and answers at once from a process-wide
 * memory map; otherwise it queues a download. The worker reads a cache file named from the URL's
 * SHA-1, fetching it only when the file is absent, then decodes it. It posts the bitmap to the
 * main thread, where the view gets it only if that URL is still its latest request.
 */
package uk.co.zenretia.mentor.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.zenretia.reachlib.helpers.Sha1Helper;

/**
 * Shows images from the web in image views. Each image is fetched once, off the UI thread, and kept
 * in memory and in a file of the app's cache folder. A view recycled for another URL in the meantime
 * is left alone.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * The pool is shared by every loader, so at most three images load at once in the whole
	 * process.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Weak keys let a view be collected once nothing else refers to it.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The URL is recorded even when null or empty. An earlier download still running for this
		// view then finds a different URL and leaves the view alone.
		views.put(imageView, url == null ? "" : url);
		if (url == null || url.isEmpty()) {
			return;
		}

		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}

		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				// The bitmap is cached even if the view has moved on, so the next request for this
				// URL is served from memory.
				memoryCache.put(url, bitmap);
				// Views may only be changed on the main thread, hence the post.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, "img_" + Sha1Helper.hexStringFromString(url));
		try {
			// An existing file is reused, so each URL is fetched from the network once per cache
			// folder.
			if (!file.exists()) {
				byte[] bytes = CommonUtils.readAll(new URL(url).openStream());
				FileOutputStream out = new FileOutputStream(file);
				out.write(bytes);
				out.close();
			}
			FileInputStream in = new FileInputStream(file);
			try {
				// A file that is not an image decodes to null, which DisplayImage skips.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
