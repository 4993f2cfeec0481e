/*
 * Data holder for a notification endpoint, its credentials, and its topic and test-topic lists.
 */
package uk.co.zenretia.mentor.core.entities;

import java.util.List;

public class NotificationConfiguration {
	public String endpoint;
	public String username;
	public String password;
	public List<String> topics;
	public List<String> testTopics;
}
