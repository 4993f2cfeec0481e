/*
 * Shows the stored user name and host name, reloading them from preferences on resume. It also
 * offers About and Legal pages, which open local asset HTML in WebBrowserActivity, and a logout
 * dialog. As a login-request receiver, onLogin saves the names currently in the fields once
 * credentials are confirmed, and shows an alert otherwise. The app configuration can hide the
 * Legal entry.
 */
package uk.co.zenretia.mentor.core.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.activities.MainActivity;
import uk.co.zenretia.mentor.core.activities.WebBrowserActivity;
import uk.co.zenretia.mentor.core.entities.AppConfiguration;
import uk.co.zenretia.mentor.core.interfaces.ILoginRequestReciever;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.MyPreferences;

public class Settings_Fragment extends FragmentBase implements
		View.OnClickListener, ILoginRequestReciever {

	EditText edtUsername;
	EditText edtHostname;
	TextView txtAbout;
	TextView txtLegalNotices;
	TextView txtLogout;
	TextView txtValidateCredentials;

	boolean isFirstTime = true;
	boolean isDefaultReset = false;

	public Settings_Fragment(MainActivity activity) {
		super(activity);
		topRightButtonMode = TopRightButtonMode.HIDDEN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.activity_setting, container, false);
		initView(view);
		FontUtils.setRobotoFont(getActivity(), view);
		return view;
	}

	private void initView(View view) {
		// The configuration is read on each view creation, so a changed hideLegalNotes flag
		// applies the next time the view is built.
		AppConfiguration appConfig = AppConfiguration.get(activity.getAssets());

		txtAbout = (TextView) view.findViewById(R.id.setting_btnAbout);
		txtLegalNotices = (TextView) view
				.findViewById(R.id.setting_btnLegalNotices);
		txtLogout = (TextView) view.findViewById(R.id.setting_btnLogout);

		if (appConfig.hideLegalNotes) {
			txtLegalNotices.setVisibility(View.GONE);
		}

		txtAbout.setOnClickListener(this);
		txtLegalNotices.setOnClickListener(this);
		txtLogout.setOnClickListener(this);
		isDefaultReset = false;

		edtUsername = (EditText) view.findViewById(R.id.setting_edtUsername);
		edtHostname = (EditText) view.findViewById(R.id.setting_edtHostname);
		edtUsername.setText(MyPreferences.getUserName(getActivity()));
		edtHostname.setText(MyPreferences.getHostName(getActivity()));
	}

	@Override
	public void onResume() {
		// Fields are reloaded on each resume, so values saved elsewhere replace any unsaved edits.
		edtUsername.setText(MyPreferences.getUserName(getActivity()));
		edtHostname.setText(MyPreferences.getHostName(getActivity()));
		super.onResume();
	}

	public void resetCredentials() {
		edtUsername.setText(MyPreferences.getUserName(getActivity()));
		edtHostname.setText(MyPreferences.getHostName(getActivity()));
	}

	public void onSaveCredentials() {
		hideKeyboard();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any menu action, so it does not stay over the opened page
		// or dialog.
		hideKeyboard();
		int id = v.getId();
		if (id == R.id.setting_btnAbout) {
			FlurryHelper.viewAboutNotes();
			Intent about = new Intent(activity, WebBrowserActivity.class);
			about.putExtra("title", "About");
			about.putExtra("url", "file:///android_asset/about/about.html");
			activity.startActivity(about);
		} else if (id == R.id.setting_btnLegalNotices) {
			Intent legal = new Intent(activity, WebBrowserActivity.class);
			legal.putExtra("title", "Legal notes");
			legal.putExtra("url", "file:///android_asset/legal/legal.html");
			activity.startActivity(legal);
		} else if (id == R.id.setting_btnLogout) {
			CommonUtils.showExitLogoutDialog(getActivity(), false);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window gives the token the keyboard call needs; the host-name field is
		// used here.
		imm.hideSoftInputFromWindow(edtHostname.getWindowToken(), 0);
	}

	@Override
	public void onLogin(boolean isValid) {
		try {
			if (isValid == false) {
				new AlertDialog.Builder(getActivity()).setTitle("Alert")
						.setMessage("Invalid credentials").setCancelable(false)
						.setPositiveButton("OK", null).show();
			} else {
				Toast.makeText(getActivity(), "Credentials saved",
						Toast.LENGTH_SHORT).show();
				// The field text is read when the callback arrives, so edits made after the check
				// started are what get saved.
				MyPreferences.setHostName(getActivity(), edtHostname.getText()
						.toString());
				MyPreferences.setUserName(getActivity(), edtUsername.getText()
						.toString());
				MyPreferences.setLogIn(getActivity(), true);
				// The names are saved first, then the logged-in flag and the run flag are set, so
				// those flags are set only for confirmed credentials.
				MyPreferences.setShouldRun(getActivity(), true);
				
			}
		} catch (Exception e) {
			// Any exception from showing the dialog or saving is printed and dropped, so onLogin
			// never throws to its caller.
			e.printStackTrace();
		}
	}

	@Override
	public void performTopRightAction() {

	}

	@Override
	public void onExit() {

	}

}
