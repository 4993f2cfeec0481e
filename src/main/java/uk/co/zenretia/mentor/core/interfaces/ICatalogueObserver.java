/*
 * A callback for objects that follow catalogue refreshes.
 */
package uk.co.zenretia.mentor.core.interfaces;

public interface ICatalogueObserver {

	/**
	 * Called when a catalogue refresh starts and again when it ends, on the thread that caused it.
	 */
	void notifyCatalogueUpdate();
}
