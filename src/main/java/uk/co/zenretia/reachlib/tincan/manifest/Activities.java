/*
 * A named list type that holds a manifest's parsed activities.
 */
package uk.co.zenretia.reachlib.tincan.manifest;

import java.util.ArrayList;

public class Activities extends ArrayList<TinCanActivity>{
	private static final long serialVersionUID = -6598261647407082367L;
}
