/*
 * Shows a login form without a title bar in a dialog fragment, fills it from the fragment's
 * arguments, and passes each submit gesture to the host activity through LoginListener. The host
 * must implement that interface or attaching fails. The arguments must be set, holding the
 * username, password, hostname and endpoint-change flag. The dialog does not check credentials
 * itself: onLogin only signals a submit, and the host then reads the fields back through the three
 * getters. Those getters work only after onCreateDialog has bound the views.
 */
package uk.co.zenretia.mentor.core.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.zenretia.mentor.core.R;

public class LoginDialog extends DialogFragment {

    private EditText usernameText;
    private EditText passwordText;
    private EditText hostnameText;
    /**
     * Host activity, set in onAttach; the Enter key, the Done action and the Save button all call
     * it.
     */
    private LoginListener listener;

    public final static String USERNAME_KEY = "username";
    public final static String PASSWORD_KEY = "password";
    public final static String HOSTNAME_KEY = "hostname";
    /**
     * When false, the hostname row is hidden, but hostnameText is still filled and getHostname
     * still returns its text.
     */
    public final static String ALLOWENDPOINTCHANGE_KEY = "allowEndpointChange";

    public interface LoginListener {
        void onLogin();
    }

    @Override
    public void onAttach(Activity activity) {
        if (!(activity instanceof LoginListener)) {
            throw new ClassCastException(activity.toString() + " must implement LoginListener");
        } else {
            listener = (LoginListener)activity;
        }
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_login);
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        usernameText = (EditText)dialog.findViewById(R.id.login_edtUsername);
        passwordText = (EditText)dialog.findViewById(R.id.login_edtPassword);
        hostnameText = (EditText)dialog.findViewById(R.id.login_edtHostname);
        LinearLayout hostnameLayout = (LinearLayout)dialog.findViewById(R.id.login_LLHostname);

        if (getArguments().getBoolean(ALLOWENDPOINTCHANGE_KEY))
            hostnameLayout.setVisibility(View.VISIBLE);
        else
            hostnameLayout.setVisibility(View.GONE);

        usernameText.setText(getArguments().getString(USERNAME_KEY));
        passwordText.setText(getArguments().getString(PASSWORD_KEY));
        hostnameText.setText(getArguments().getString(HOSTNAME_KEY));

        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // the hardware Enter key logs in once, when it is released
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    listener.onLogin();
                }
                // Returning false lets the key event go on to the field's default handling.
                return false;
            }
        });
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    listener.onLogin();
                }
                // Returning false lets the editor's own handling of the action still run.
                return false;
            }
        });

        TextView saveButton = (TextView)dialog.findViewById(R.id.User_ID_txtSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key and editor paths do not call hideKeyboard; only this button does.
                hideKeyboard();
                listener.onLogin();
            }
        });

        return dialog;
    }

    /**
     * Returns the field's text even when the hostname row is hidden.
     */
    public String getHostname() {
        return hostnameText.getText().toString();
    }

    public String getUsername() {
        return usernameText.getText().toString();
    }

    public String getPassword() {
        return passwordText.getText().toString();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the username field's window token to name the dialog window whose keyboard is
        // hidden.
        imm.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);
    }
}
