/*
 * A serializable catalogue category: its id, name, sort index, and whether its content shows in
 * the catalogue.
 */
package uk.co.zenretia.reachlib3;

import java.io.Serializable;
import java.util.UUID;

/**
 * A catalogue category. Categories are listed in ascending index order.
 */
public class CategoryItem implements Serializable
{
	public UUID id;
	public String name;
	public int index;
	public boolean showContentInCatalogue;
}
