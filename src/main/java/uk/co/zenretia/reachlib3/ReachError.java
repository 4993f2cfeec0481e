/*
 * Error reply that pairs a message with a code.
 */
package uk.co.zenretia.reachlib3;

public class ReachError
{
	public String message;
	public ReachErrorCode errorCode;
}
