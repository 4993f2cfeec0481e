/*
 * Binds catalogue entries to search result rows showing each entry's title, description and
 * categories. Recycled row views are reused through a SearchItemHolder stored as the view's tag,
 * so the views are looked up once per inflated row.
 */
package uk.co.zenretia.mentor.core.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.reachlib.CatalogueEntryBase;

public class SearchListAdapter extends ArrayAdapter<CatalogueEntryBase> {

	int layoutResourceId;
	ArrayList<CatalogueEntryBase> item;
	Activity context;
	int counter = 0;
	
	

	/**
	 * Arguments come in the order resource, list, Activity. The Activity is the ArrayAdapter's
	 * context and also supplies the layout inflater.
	 */
	public SearchListAdapter(int resource,
			ArrayList<CatalogueEntryBase> objects, Activity context) {
		super(context, resource, objects);

		this.item = objects;
		this.context = context;
		this.layoutResourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CatalogueEntryBase catalogue = getItem(position);
		SearchItemHolder holder = null;

		// Only a new row is inflated with no parent and has its views looked up; a recycled row
		// reuses the holder in its tag.
		if (convertView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, null);

			holder = new SearchItemHolder();

			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.search_list_item_txtTitle);

			holder.txtDescription = (TextView) convertView
					.findViewById(R.id.search_list_item_txtDes);
			
			holder.txtCatagories = (TextView) convertView
					.findViewById(R.id.search_list_item_txtCatagories);

			convertView.setTag(holder);
		} else {
			holder = (SearchItemHolder) convertView.getTag();
		}

		holder.txtTitle.setText(catalogue.Title);
		holder.txtDescription.setText(catalogue.Description);
		
		// Every category gets a leading space: for example, ["Safety", "IT"] gives " Safety IT",
		// and an empty list gives "".
		String categories="";
		for(String category : catalogue.Categories)
		{
			categories = categories + " " + category;
		}
		
		holder.txtCatagories.setText(categories);
		

		return convertView;
	}

	public static class SearchItemHolder {
		LinearLayout LL, LLTop;
		TextView txtTitle;
		TextView txtDescription;
		TextView txtCatagories;
	}
}
