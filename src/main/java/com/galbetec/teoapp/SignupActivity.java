/*
 * Validates the form one field at a time, stopping at the first problem with a message and focus
 * on that field, and only then builds the user and calls signUpInBackground. When the current user
 * is an anonymous guest, that same object is filled in and signed up, so its objectId and data
 * stay. Otherwise a fresh ParseUser is used. On success the home screen opens and this one
 * finishes; on failure the server's message is shown and the form stays.
 */
package com.galbetec.teoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.galbetec.teoapp.lib.R;

import java.util.Calendar;

/**
 * Registration form. A guest (anonymous) user is turned into the registered user, so its data
 * stays with the account.
 */
public class SignupActivity extends BaseActivity {

	@Override
	public String getScreenName() {
		return "הרשמה";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
	}

	public void signup(View v) {
		EditText nameField = (EditText) findViewById(R.id.name);
		EditText phoneField = (EditText) findViewById(R.id.phone);
		EditText passField = (EditText) findViewById(R.id.pass);
		EditText passField2 = (EditText) findViewById(R.id.repass);
		Spinner citySpinner = (Spinner) findViewById(R.id.city);
		Spinner licenseSpinner = (Spinner) findViewById(R.id.license);
		RadioGroup genderGroup = (RadioGroup) findViewById(R.id.gender);
		RadioGroup glassesGroup = (RadioGroup) findViewById(R.id.glasses);
		DatePicker birth = (DatePicker) findViewById(R.id.birth);
		String name = nameField.getText().toString();
		String phone = phoneField.getText().toString();
		String pass = passField.getText().toString();
		String email = ((EditText) findViewById(R.id.email)).getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, "לא רשמת שם", Toast.LENGTH_SHORT).show();
			nameField.requestFocus();
			return;
		}
		if (phone.length() == 0) {
			Toast.makeText(this, "לא רשמת מספר טלפון", Toast.LENGTH_SHORT).show();
			phoneField.requestFocus();
			return;
		}
		// Six characters is the minimum: 12345 is refused, secret1 passes.
		if (pass.length() < 6) {
			Toast.makeText(this, "הסיסמא צריכה להיות לפחות 6 תווים", Toast.LENGTH_SHORT).show();
			passField.requestFocus();
			return;
		}
		if (!pass.equals(passField2.getText().toString())) {
			Toast.makeText(this, "הסיסמאות שרשמת לא תואמות", Toast.LENGTH_SHORT).show();
			passField2.requestFocus();
			return;
		}
		// Position 0 of the city and licence spinners counts as no choice, so a real entry starts
		// at position 1.
		if (citySpinner.getSelectedItem() == null || citySpinner.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "לא בחרת איזור מגורים", Toast.LENGTH_SHORT).show();
			citySpinner.requestFocus();
			return;
		}
		if (licenseSpinner.getSelectedItem() == null || licenseSpinner.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "לא בחרת סוג רישיון", Toast.LENGTH_SHORT).show();
			licenseSpinner.requestFocus();
			return;
		}
		if (genderGroup.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "לא בחרת מין", Toast.LENGTH_SHORT).show();
			genderGroup.requestFocus();
			return;
		}
		if (glassesGroup.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, "לא בחרת אם אתה מגדיר משקפיים או לא", Toast.LENGTH_SHORT).show();
			glassesGroup.requestFocus();
			return;
		}
		// Child 0 is male / no glasses, child 1 is female / glasses.
		int genderIdx = genderGroup.indexOfChild(findViewById(genderGroup.getCheckedRadioButtonId()));
		int glassesIdx = glassesGroup.indexOfChild(findViewById(glassesGroup.getCheckedRadioButtonId()));
		Calendar c = Calendar.getInstance();
		// clear wipes the current time of day, so the stored date is midnight of the picked day.
		// DatePicker and Calendar both count months from 0, so 1990, 4, 15 is 15 May 1990.
		c.clear();
		c.set(birth.getYear(), birth.getMonth(), birth.getDayOfMonth());
		ParseUser user = ParseUser.getCurrentUser();
		// A registered, non-anonymous current user is not reused; the form then signs up a
		// separate new account.
		if (user == null || !ParseAnonymousUtils.isLinked(user)) {
			user = new ParseUser();
		}
		user.setUsername(phone);
		user.setPassword(pass);
		if (email.length() > 0) {
			user.setEmail(email);
		}
		user.put("name", name);
		user.put("city", citySpinner.getSelectedItem().toString());
		// The stored licence is the LicenseValue entry at the spinner's position, not the shown
		// label; the tests expect position 4 to store "3".
		user.put("license", getResources().getStringArray(R.array.LicenseValue)[licenseSpinner.getSelectedItemPosition()]);
		user.put("birth", c.getTime());
		user.put("gender", genderIdx == 0 ? "male" : "female");
		// Stored as a boolean, true only when the second radio child is checked.
		user.put("glasses", glassesIdx == 1);
		final ProgressDialog dialog = ProgressDialog.show(SignupActivity.this, "נרשם ...", "אנא המתן בסבלנות ...", true);
		dialog.setCancelable(true);
		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(ParseException e) {
				dialog.dismiss();
				if (e == null) {
					Toast.makeText(SignupActivity.this, "נרשמת בהצלחה!", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(SignupActivity.this, MainActivity.class));
					finish();
				} else {
					// Appends the server's error text to the failure message; the user stays on
					// the filled form to retry.
					Toast.makeText(SignupActivity.this, "ההרשמה נכשלה: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
