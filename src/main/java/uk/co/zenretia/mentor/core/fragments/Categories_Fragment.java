package uk.co.zenretia.mentor.core.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.entities.AppCategoryItem;
import uk.co.zenretia.mentor.core.services.CatalogueService;
import uk.co.zenretia.mentor.core.utils.CategoriesAdapter;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.reachlib3.CategoryItem;
import uk.co.zenretia.reachlib3.TargetingMode;

@SuppressLint("NewApi")
public class Categories_Fragment extends FragmentBase {

	public ArrayList<AppCategoryItem> categories;

	CategoriesAdapter adapter;
	private CatalogueService catalogueService;
	private ArrayList<AppCategoryItem> categoriesToDisplay;
	ListView listView;

	/**
	 * Creates a new reference to the categories_fragment which is associated with the specified activity.
	 */
	public Categories_Fragment(MainActivity activity) {
		super(activity);
		topRightButtonMode = TopRightButtonMode.HIDDEN;
	}

	public static final String HideAllContentKey = "HideAllContent";

	/**
	 * Requires an arguments bundle to be set before the view is created. If getArguments() returns
	 * null, the getBoolean call throws.
	 */
	private boolean getHideAllContent() {
		return getArguments().getBoolean(HideAllContentKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View myView = inflater.inflate(R.layout.fragment_categories, container, false);

		initView(myView);
		FontUtils.setRobotoFont(getActivity(), myView);
		return myView;
	}

	private void initView(View view) {

		catalogueService = CatalogueService.getInstance(getActivity());

		categoriesToDisplay = new ArrayList<AppCategoryItem>();

		// The All Content entry holds every catalogue item except those marked
		// NOT_DIRECTLY_TARGETED. Its index of -1 puts it ahead of categories with non-negative
		// indexes.
		if (!getHideAllContent()) {
			CategoryItem catItem = new CategoryItem();
			catItem.name = "All Content";
			catItem.index = -1;
			// Fixed id, reported to FlurryHelper like a real category id when this entry is
			// selected.
			catItem.id = UUID.fromString("11111111-1111-1111-1111-111111111111");
			AppCategoryItem allContentItem = new AppCategoryItem(catItem);
			for (AppCatalogueItem appItem : catalogueService.getCatalogue().items()) {
				if (appItem.item().targetingMode != TargetingMode.NOT_DIRECTLY_TARGETED) {
					allContentItem.items().add(appItem);
				}
			}
			categoriesToDisplay.add(allContentItem);
		}

		// Only categories flagged showContentInCatalogue are listed.
		for (AppCategoryItem category : catalogueService.getCatalogue().categories()) {
			if (category.categoryItem().showContentInCatalogue) {
				categoriesToDisplay.add(category);
			}
		}

		// Sorted after every entry is added. Click positions index into this same list, which also
		// backs the adapter.
		Collections.sort(categoriesToDisplay, new CategoryComparator());

		listView = (ListView) view.findViewById(R.id.frag_categories_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				AppCategoryItem category = categoriesToDisplay.get(position);
				CatalogueEntryList categoryView = new CatalogueEntryList(activity);

				FlurryHelper.selectCategory(category.categoryItem().name, category.id().toString());
				// The entry list must be assigned before navigation, because CatalogueEntryList
				// reads it when its search first runs.
				categoryView.catalogueEntries = category.items();

				((MainActivity) getActivity()).navigateToFragment(category.categoryItem().name, categoryView);
			}
		});

		adapter = new CategoriesAdapter(this, R.layout.categories_list_item, categoriesToDisplay);
		listView.setAdapter(adapter);

	}

	/**
	 * Called when this fragment wants to exit. If any resources need to be shut down, they should be here.
	 */
	@Override
	public void onExit() {

	}

	/**
	 * Sorts AppCategoryItems into order (by their index property).
	 */
	public class CategoryComparator implements Comparator<AppCategoryItem> {

		/**
		 * Compares two AppCategoryItems and returns an int which denotes if one is larger than the other as follows:<br>
		 * 0 : Equal<br>
		 * positive number : o1 > o2<br>
		 * negative number : o1 < o2
		 */
		@Override
		public int compare(AppCategoryItem o1, AppCategoryItem o2) {
			// Ascending by index. For example, -1 against 3 gives -4, so All Content sorts before
			// the category with index 3.
			return o1.categoryItem().index - o2.categoryItem().index;
		}

	}

	/**
	 * Called when the top right button is pressed. Since this fragment doesn't need to process that, do nothing.
	 */
	@Override
	public void performTopRightAction() {

	}

}
