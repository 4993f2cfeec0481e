package uk.co.zenretia.reachlib3;

/**
 * A TinCan content item
 *
 */
public class TinCanCatalogueItem extends UserCatalogueItem {

    /**
     * Presets type; Gson overwrites it if the JSON carries a Type value.
     */
    public TinCanCatalogueItem() {
        this.type = ContentType.TINCAN;
    }
}
