/*
 * Shows each category as a list row with its name and the number of items in it. getView inflates
 * a row only when none is offered for reuse, caches its two text views in a CategoryHolder stored
 * as the row's tag, and fills them from the item at that position.
 */
package uk.co.zenretia.mentor.core.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.entities.AppCategoryItem;

public class CategoriesAdapter extends ArrayAdapter<AppCategoryItem> {

	Activity activity;
	ArrayList<AppCategoryItem> items;
	int LayoutId;
	CategoryHolder holder;

	public CategoriesAdapter(SherlockFragment fragment, int id, ArrayList<AppCategoryItem> items) {
		super(fragment.getActivity(), id, items);
		activity = fragment.getActivity();
		this.items = items;
		LayoutId = id;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		final AppCategoryItem item = getItem(position);

		// Without a recycled row, inflate one, cache its text views and apply the Roboto font
		// once; reused rows take the holder from their tag.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(LayoutId, null);

			holder = new CategoryHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.categories_list_txtTitle);
			holder.txtCount = (TextView) row.findViewById(R.id.categories_list_txtNo);
			row.setTag(holder);

			FontUtils.setRobotoFont(activity, row);
		}
		else {
			holder = (CategoryHolder) row.getTag();
		}

		holder.txtTitle.setText(item.categoryItem().name);

		// Exactly one item gives the singular "1 item"; any other count, including 0, gives e.g.
		// "0 items" or "5 items".
		if (item.items().size() == 1)
			holder.txtCount.setText("1 item");
		else
			holder.txtCount.setText(item.items().size() +  " items");

		return row;
	}


	public static class CategoryHolder	{
		TextView txtTitle;
		TextView txtCount;
	}
}
