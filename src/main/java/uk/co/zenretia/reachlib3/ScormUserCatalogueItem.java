/*
 * SCORM catalogue item; its constructor presets the type to SCORM.
 */
package uk.co.zenretia.reachlib3;

/**
 * A SCORM content item
 *
 */
public class ScormUserCatalogueItem extends LaunchableUserCatalogueItem {

    public ScormUserCatalogueItem() {
        this.type = ContentType.SCORM;
    }
}
