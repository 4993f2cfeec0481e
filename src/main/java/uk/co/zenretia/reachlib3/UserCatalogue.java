package uk.co.zenretia.reachlib3;

import java.io.Serializable;
import java.util.Collection;

/**
 * The structure returned by Reach that contains the user's catalogue of content
 *
 */
public class UserCatalogue implements Serializable {
    /**
     * Each item is built as its concrete subclass from its Type field.
     */
    public Collection<CategoryItem> categories;
    public Collection<UserCatalogueItem> items;
}
