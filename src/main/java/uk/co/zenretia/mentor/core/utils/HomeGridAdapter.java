/*
 * Fills home-screen grid cells with an entry's title, description and an optional icon read from
 * the app's assets. getView inflates a cell only when none is offered for reuse, then looks up its
 * views and sets them on every call, and clears the icon first so a reused cell never shows the
 * previous entry's image.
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
import uk.co.zenretia.mentor.core.entities.home.HomeScreenEntry;

public class HomeGridAdapter extends ArrayAdapter<HomeScreenEntry>
{
	private Context mContext;
	private int mResourceId;

	public HomeGridAdapter (Context context, int textViewResourceId, ArrayList<HomeScreenEntry> objects)
	{
		super(context, textViewResourceId, objects);
		mContext = context;
		mResourceId = textViewResourceId;
	}

	@Override
	public View getView (int position, View cell, ViewGroup parent)
	{
		HomeScreenEntry home = getItem(position);

		if (cell == null)
		{
			// The cast needs the adapter's context to be an Activity; any other Context throws
			// ClassCastException here.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			cell = inflater.inflate(mResourceId, null);
		
			FontUtils.setRobotoFont(mContext, cell);
		}
		
		// No holder is kept, so the views are looked up again on every bind.
		TextView title = (TextView) cell.findViewById(R.id.home_cell_title);
		TextView desc = (TextView) cell.findViewById(R.id.home_cell_desc);

        title.setText(home.title);
        desc.setText(home.description);

        // With a null imageName, or an asset that fails to open, the cell shows no icon, so a
        // recycled cell does not keep its previous one.
        ImageView img = (ImageView) cell.findViewById(R.id.home_cell_imgIcon);
        img.setImageDrawable(null);
        if (home.imageName != null) {
            Drawable d;
            // try-with-resources closes the asset stream once the drawable is built, including
            // when decoding fails.
            try (InputStream asset = mContext.getAssets().open(home.imageName))
            {
                d = Drawable.createFromStream(asset, null);
                img.setImageDrawable(d);
            }
            catch (IOException e)
            {
                // On failure the trace is printed and the cell keeps the cleared icon.
                e.printStackTrace();
            }
        }

		return cell;
	}
}
