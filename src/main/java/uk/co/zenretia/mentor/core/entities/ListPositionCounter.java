/*
 * Mutable holder for two list positions and three flags, with no logic.
 */
package uk.co.zenretia.mentor.core.entities;

public class ListPositionCounter {
    public int ListPosition;
    public int Position;
    public boolean isDoubleJump;
    public boolean isScannedItem;
    public boolean isItemCurriculum;
}
