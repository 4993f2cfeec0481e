/*
 * Pairs a service category model with the app's items in that category. The items list is
 * transient, so after deserialization it stays null until setItems is called. updateFromReachModel
 * swaps the model in place and leaves the items as they are.
 */
package uk.co.zenretia.mentor.core.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import uk.co.zenretia.reachlib3.CategoryItem;

public class AppCategoryItem implements Serializable {
    private static final long serialVersionUID = -6705173171529650926L;
    private CategoryItem categoryItem;
    private transient ArrayList<AppCatalogueItem> items;

    public AppCategoryItem(CategoryItem item){
        categoryItem = item;
        items = new ArrayList<>();
    }

    public UUID id() { return categoryItem.id; }
    public CategoryItem categoryItem() { return categoryItem; }
    public ArrayList<AppCatalogueItem> items() { return items; }
    public void setItems(ArrayList<AppCatalogueItem> items) { this.items = items; }

    public void updateFromReachModel(CategoryItem model) {
        categoryItem = model;
    }
}
