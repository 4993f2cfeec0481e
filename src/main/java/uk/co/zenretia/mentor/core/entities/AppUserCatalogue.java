package uk.co.zenretia.mentor.core.entities;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import uk.co.zenretia.reachlib3.CategoryItem;
import uk.co.zenretia.reachlib3.ContentType;
import uk.co.zenretia.reachlib3.UserCatalogue;
import uk.co.zenretia.reachlib3.UserCatalogueItem;

/**
 * Keeps the app's own catalogue items and categories in step with a reach catalogue, and links
 * each item to its categories and each category to its items.
 */
public class AppUserCatalogue implements Serializable {

	private static final long serialVersionUID = 1258812863727592718L;
	private ArrayList<AppCatalogueItem> items = new ArrayList<AppCatalogueItem>();
	private ArrayList<AppCategoryItem> categories = new ArrayList<AppCategoryItem>();

	public ArrayList<AppCatalogueItem> items() {
		return items;
	}

	public ArrayList<AppCategoryItem> categories() {
		return categories;
	}

	/**
	 * Linear scan by id; returns null when nothing matches. Each stored item's id() must be
	 * non-null, since equals is called on it.
	 */
	public AppCatalogueItem getCatalogueItemWithId(UUID id) {
		for (AppCatalogueItem item : items) {
			if (item.id().equals(id)) {
				return item;
			}
		}
		return null;
	}

	public AppCategoryItem getCategoryWithId(UUID id) {
		for (AppCategoryItem item : categories) {
			if (item.id().equals(id)) {
				return item;
			}
		}
		return null;
	}

	public void updateWithReachCatalogue(UserCatalogue catalogue, Context ctx) {
		// We loop through the list of catalogue items and the list of
		// AppCatalogueItems - adding new items if needed and updating
		// existing ones. Then do the same for the categories.
		// Then update all the references in the AppCatalogueItems to the
		// AppCategoryItems and vice versa.
		updateItems(catalogue.items, ctx);
		// Categories are updated after items, and references are rebuilt last, because
		// buildCategoryReferences resolves ids against the final lists.
		updateCategories(catalogue.categories);
		buildCategoryReferences();
	}

	private void updateItems(Collection<UserCatalogueItem> reachItems, Context ctx) {

		// make a copy of the current items list
		Collection<AppCatalogueItem> itemsToProcess = new ArrayList<AppCatalogueItem>(items);

		// process each reach item
		for (UserCatalogueItem reachItem : reachItems) {

			// events are skipped
			if (reachItem.type == ContentType.EVENT) {
				// Events never become AppCatalogueItems. An event already held stays in
				// itemsToProcess, so it is removed below.
				continue;
			}
			
			// look up an existing AppCatalogueItem for this item
			AppCatalogueItem existingItem = getCatalogueItemWithId(reachItem.id);

			if (existingItem != null) {

				// this is an item we already have - update it
				existingItem.updateFromReachModel(reachItem);
				// Taking it out of the copy marks it as kept. A duplicate reach id updates the
				// item added for its first occurrence and does not add a second item.
				itemsToProcess.remove(existingItem);

			} else {

				// this is a new item - add it
				items.add(new AppCatalogueItem(reachItem, ctx));
			}
		}
		
		// loop through any leftover items - they must have been removed from the catalogue
		for (AppCatalogueItem item : itemsToProcess) {

			// remove this item
			items.remove(item);
		}
	}

	private void updateCategories(Collection<CategoryItem> reachCategories) {

		// make a copy of the current categories list
		Collection<AppCategoryItem> itemsToProcess = new ArrayList<AppCategoryItem>(categories);

		// process each reach category
		for (CategoryItem categoryItem : reachCategories) {

			// look up an existing AppCategoryItem for this category
			AppCategoryItem existingCategory = getCategoryWithId(categoryItem.id);

			if (existingCategory != null) {

				// this is an item we already have - update it
				existingCategory.updateFromReachModel(categoryItem);
				itemsToProcess.remove(existingCategory);

			} else {

				// this is a new item - add it
				categories.add(new AppCategoryItem(categoryItem));
			}
		}

		// loop through any leftover items - they must have been removed from the catalogue
		for (AppCategoryItem item : itemsToProcess) {

			// remove this item
			categories.remove(item);
		}
	}

	public void buildCategoryReferences() {

		// set up the items in the cateogory
		for (AppCategoryItem category : categories) {

			// loop through the items and find ones that have this category
			ArrayList<AppCatalogueItem> itemsInCategory = new ArrayList<AppCatalogueItem>();
			for (AppCatalogueItem item : items) {

				// Membership comes only from the item's own list of category ids.
				if (item.item().categories.contains(category.id())) {
					itemsInCategory.add(item);
				}
			}

			category.setItems(itemsInCategory);
		}

		// set up the categories the item is in
		for (AppCatalogueItem item : items) {

			// loop through the categories and find ones that this item is in
			Collection<AppCategoryItem> categoriesForItem = new ArrayList<AppCategoryItem>();
			for (UUID categoryID : item.item().categories) {

				// An id with no matching category adds null to this list.
				categoriesForItem.add(getCategoryWithId(categoryID));
			}

			item.setCategories(categoriesForItem);
		}
	}
}
