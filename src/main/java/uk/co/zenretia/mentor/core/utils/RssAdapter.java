/*
 * Binds RssContent items to list rows, reusing recycled row views through an ItemHolder stored as
 * each view's tag. Each row shows the item's title and description plus one image. When
 * defaultThumbnail is given, that image is decoded once from the app's assets and shared by every
 * row; otherwise the item's IconLink is loaded through ImageLoader.
 */
package uk.co.zenretia.mentor.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.entities.RssContent;

public class RssAdapter extends ArrayAdapter<RssContent> {
	Context context;
	int layoutResourceId;
	ArrayList<RssContent> items;
	/**
	 * Set afresh on every getView call, so it refers only to the row being bound.
	 */
	ItemHolder holder = null;
	ImageLoader imgLoader;
	String defaultThumbnail;
	/**
	 * Decoded lazily from defaultThumbnail on first use, then reused for all rows.
	 */
	Drawable defaultImage;
	LayoutInflater inflater;

	/**
	 * context must be an Activity, because getView casts it to get the layout inflater.
	 */
	public RssAdapter(Context context, int resourceId,
			ArrayList<RssContent> items, String defaultThumbnail) {
		super(context, resourceId, items);
		this.context = context;
		layoutResourceId = resourceId;
		this.items = items;
		this.defaultThumbnail = defaultThumbnail;
		imgLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		RssContent feed = getItem(position);

		// A new row is inflated with no parent, and its views are looked up once and kept in the
		// tag. The font is set only here, so recycled rows keep the font they were given.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, null);
			holder = new ItemHolder();
			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.rss_item_imgIcon);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.rss_item_txtTitle);
			holder.txtDesc = (TextView) convertView
					.findViewById(R.id.rss_item_txtDesc);
			convertView.setTag(holder);

			FontUtils.setRobotoFont(context, convertView);

		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.txtTitle.setText(feed.Title);

		holder.txtDesc.setText(feed.Description);
		// A non-null defaultThumbnail is an assets path. If opening it fails, defaultImage stays
		// null, the row shows no image, and the next row tries the load again.
		if (defaultThumbnail != null) {
			if(defaultImage == null) {
				try (InputStream asset = context.getAssets().open(defaultThumbnail)) {
					defaultImage = Drawable.createFromStream(asset, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			holder.itemImage.setImageDrawable(defaultImage);
		} else {
			// ImageLoader is given the item's link and the target view to fill.
			imgLoader.DisplayImage(feed.IconLink, holder.itemImage);
		}

		return convertView;
	}

	public static class ItemHolder {
		ImageView itemImage;
		TextView txtDesc;
		TextView txtTitle;
	}

}
