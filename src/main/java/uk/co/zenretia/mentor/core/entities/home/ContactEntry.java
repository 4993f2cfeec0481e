/*
 * A home screen entry that, when tapped, writes an email to its address after the base entry's own
 * handling.
 */
package uk.co.zenretia.mentor.core.entities.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.utils.CommonUtils;

public class ContactEntry extends HomeScreenEntry implements Serializable
{

	public String emailAddress;

	@Override
	public void performAction(MainActivity mainActivity)
	{
		// The base entry's handling runs before the mail intent is built.
		super.performAction(mainActivity);

		// Opens the user's mail app with the contact address filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
		// ACTION_SENDTO with a mailto URI matches only apps that send email.
		try
		{
			mainActivity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// If no such app is installed, a toast reports it and the activity does not crash.
			CommonUtils.showNoApplication(mainActivity, "No application available to send email");
		}
	}
}
