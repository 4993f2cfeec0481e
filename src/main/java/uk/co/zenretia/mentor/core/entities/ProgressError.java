/*
 * Carries the reason a download failed, as a plain public string.
 */
package uk.co.zenretia.mentor.core.entities;

/**
 * The error of a failed download; null until set.
 */
public class ProgressError {
	public String error;
}
