/*
 * A serializable holder for one push message's text.
 */
package uk.co.zenretia.mentor.core.entities;

import java.io.Serializable;

/**
 * The text of one push message; null until set.
 */
public class CloudMessage implements Serializable {
	public String Message;
}
