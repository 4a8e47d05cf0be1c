/*
 * Turns the login screen's buttons into Parse logins. login first checks that both fields are
 * filled; then login and guest both hand enterOr's callback to Parse, which opens MainActivity and
 * closes this screen on success. enterOr shows the wait dialog as soon as it is called, before the
 * request starts. So the empty-field refusal returns first and never shows the dialog.
 */
package com.galbetec.teoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.galbetec.teoapp.lib.R;

/**
 * Login by phone and password, guest (anonymous) entry, or a move to signup.
 */
public class LoginActivity extends BaseActivity {
	@Override
	public String getScreenName() {
		return "התחברות";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	public void login(View v) {
		String phone = ((EditText) findViewById(R.id.phone)).getText().toString();
		String pass = ((EditText) findViewById(R.id.pass)).getText().toString();
		if (phone.length() == 0 || pass.length() == 0) {
			Toast.makeText(this, "נא למלא מספר טלפון וסיסמא", Toast.LENGTH_SHORT).show();
			return;
		}
		// The phone number serves as the Parse username, matching what SignupActivity sets.
		ParseUser.logInInBackground(phone, pass, enterOr("מספר הטלפון או הסיסמא שגויים"));
	}

	public void guest(View v) {
		ParseAnonymousUtils.logIn(enterOr("התרחשה שגיאה כלשהיא, אנא וודאו שיש לכם חיבור תקין לאינטרנט, ולאחר מכן נסו שנית"));
	}

	public void signup(View v) {
		startActivity(new Intent(this, SignupActivity.class));
	}

	/**
	 * Shows the wait dialog and returns the callback that opens the home screen on success and
	 * shows the error otherwise.
	 */
	LogInCallback enterOr(final String error) {
		final ProgressDialog dialog = ProgressDialog.show(this, "מתחבר ...", "אנא המתן בסבלנות ...", true);
		// Cancelling only hides the dialog; the request goes on and its callback still runs and
		// dismisses it again.
		dialog.setCancelable(true);
		return new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				dialog.dismiss();
				if (user != null && e == null) {
					enter();
				} else {
					Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	void enter() {
		startActivity(new Intent(this, MainActivity.class));
		// finish takes login off the back stack, so Back from the home screen does not return
		// here.
		finish();
	}
}
