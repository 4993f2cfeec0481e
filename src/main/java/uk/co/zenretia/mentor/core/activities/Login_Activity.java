/*
 * Runs the sign-in flow. A LoginDialog, filled in with default credentials and the configured
 * authentication endpoint, collects the input, and its button press reaches onLogin(). That method
 * saves the hostname, checks connectivity and starts AuthenticateUserAsync with this activity
 * attached. onLogin(boolean) acts on the validity result by fetching the LRS configuration for the
 * entered username. onLRSConfigDownloaded then stores the login state, username and configuration,
 * sends the install statement and replaces this screen with MainActivity.
 */
package uk.co.zenretia.mentor.core.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.dialogs.LoginDialog;
import uk.co.zenretia.mentor.core.entities.AppConfiguration;
import uk.co.zenretia.mentor.core.interfaces.IGetLRSConfigListener;
import uk.co.zenretia.mentor.core.interfaces.ILoginRequestReciever;
import uk.co.zenretia.mentor.core.services.AuthenticateUserAsync;
import uk.co.zenretia.mentor.core.services.GetLRSConfigAsync;
import uk.co.zenretia.mentor.core.services.StoreTinCanMessageAsync;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.reachlib3.ReachService;

public class Login_Activity extends FragmentActivity implements LoginDialog.LoginListener, ILoginRequestReciever, IGetLRSConfigListener {

	boolean isFirstLogOut = false;
	boolean isFirstTime = true;

	/**
	 * Created once in onCreate and read again by every later callback, so the username that is
	 * stored and sent is whatever the dialog holds when each callback runs.
	 */
	private LoginDialog loginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Retrieve the main app configuration.
		final AppConfiguration config = AppConfiguration.get(getAssets());

		// Pass in the authentication endpoint and default username and password to the login dialog via the fragment arguments.
		final Bundle b = new Bundle();
		b.putString(LoginDialog.USERNAME_KEY, MyPreferences.DEFAULT_USERNAME);
		b.putString(LoginDialog.PASSWORD_KEY, MyPreferences.DEFAULT_PASSWORD);
		b.putString(LoginDialog.HOSTNAME_KEY, config.auth.endpoint);
		b.putBoolean(LoginDialog.ALLOWENDPOINTCHANGE_KEY, config.auth.allowEndpointChange);

		loginDialog = new LoginDialog();
		loginDialog.setArguments(b);
		loginDialog.show(getSupportFragmentManager(), "LOGIN");

		FontUtils.setRobotoFont(this, this.getWindow().getDecorView());
	}

	@Override
	protected void onStart() {
		// The session is started here and ended in onStop, so the two calls stay paired for each
		// visible period of this screen.
		FlurryHelper.startSession(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryHelper.endSession(this);
		super.onStop();
	}

	@Override
	public void onLogin(boolean isValid) {

		if (isValid) {
			// Login Successful
			Toast.makeText(this.getBaseContext(), "Login Successful", Toast.LENGTH_LONG).show();

			// Login is not recorded yet; the logged-in flag is set only after the LRS
			// configuration arrives in onLRSConfigDownloaded.
			GetLRSConfigAsync getLRSConfigTask = new GetLRSConfigAsync(this, loginDialog.getUsername(), this);
			getLRSConfigTask.execute();
		} else {
			// Invalid credentials
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Invalid Credentials").setCancelable(false).setPositiveButton("OK", null).show();
		}
	}

	@Override
	public void onLogin() {
		// Login button pressed.

		// Check if credentials not empty
		if (loginDialog.getUsername().length() > 0 && loginDialog.getPassword().length() > 0 && loginDialog.getPassword().length() > 0) {
			
			// Saved before the connectivity check, so the entered hostname is kept even when no
			// request is sent.
			MyPreferences.setHostName(this.getBaseContext(), loginDialog.getHostname());

			if (CommonUtils.isInternetAvailable(this.getBaseContext())) {
				// Do Login
				AuthenticateUserAsync loginTask = new AuthenticateUserAsync(this, loginDialog.getUsername(), loginDialog.getPassword(), null);
				loginTask.execute();
			} else {
				CommonUtils.showNoInternet(this, false);
			}

		} else {
			Toast.makeText(this.getBaseContext(), "Credentials Missing", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLRSConfigDownloaded(ReachService.LrsConfigResponse lrsConfig) {
		// A null response counts as failure. Authentication has already passed, but no login flag,
		// username or configuration is stored, so the user stays signed out.
		if (lrsConfig != null) {
			MyPreferences.setLogIn(this.getBaseContext(), true);
			MyPreferences.setUserName(this.getBaseContext(), loginDialog.getUsername());
			MyPreferences.setLrsConfig(this.getBaseContext(), lrsConfig);

			// Store tin-can install message
			StoreTinCanMessageAsync tinCanTask = new StoreTinCanMessageAsync(this, "http://activitystrea.ms/schema/1.0/install", AppConfiguration.get(getAssets()).appActivityId);
			tinCanTask.execute();

			FlurryHelper.trackLogin(loginDialog.getUsername());

			// Login Successful. Go to Home Screen
			this.finish();
			// finish() comes first so this screen leaves the task, and Back from MainActivity does
			// not return to the login form.
			startActivity(new Intent(this, MainActivity.class));
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Unable to download learner profile").setCancelable(false).setPositiveButton("OK", null).show();
		}
	}
}
