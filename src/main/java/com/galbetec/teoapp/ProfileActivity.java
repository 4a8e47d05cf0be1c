/*
 * Lets a signed-in, non-anonymous user view and edit a profile: city, license type, whether they
 * wear glasses, app language and, optionally, a new password. onCreate sends missing or anonymous
 * users to LoginActivity. Otherwise it fills the spinners and the radio group from the user's
 * stored fields and the current locale. save is called from the layout. It checks the form, writes
 * the locale to prefs and the other fields to the user, then uploads them in the background.
 */
package com.galbetec.teoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galbetec.teoapp.lib.R;

public class ProfileActivity extends BaseActivity {
	ParseUser			user;
	EditText			passField;
	EditText			passField2;
	Spinner				citySpinner;
	Spinner				licenseSpinner;
	Spinner				languageSpinner;
	RadioGroup			glassesGroup;

	@Override
	public String getScreenName() {
		return "פרופיל";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		loadBanner();
		user = ParseUser.getCurrentUser();
		// Anonymous users are sent to log in as well, because editing this profile needs a real
		// account.
		if (user == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
			final Intent login = new Intent(ProfileActivity.this, LoginActivity.class);
			startActivity(login);
			finish();
			// Returning here keeps the code below from reading fields of a null user after finish
			// has been requested.
			return;
		}
		boolean glasses = user.getBoolean("glasses");
		String licenseSp = user.getString("license");
		String city = user.getString("city");
		String name = user.getString("name");
		String lang = getLocale();
		TextView title = (TextView) findViewById(R.id.fullname);
		title.setText("ברוך הבא " + name);
		passField = (EditText) findViewById(R.id.pass);
		passField2 = (EditText) findViewById(R.id.repass);
		citySpinner = (Spinner) findViewById(R.id.city);
		licenseSpinner = (Spinner) findViewById(R.id.license);
		languageSpinner = (Spinner) findViewById(R.id.language);
		glassesGroup = (RadioGroup) findViewById(R.id.glasses);
		// The stored city is matched by its displayed text. If nothing matches, the spinner keeps
		// its default position, and save rejects position 0.
		for (int i = 0; i < citySpinner.getCount(); i++) {
			if (citySpinner.getItemAtPosition(i).toString().equals(city)) {
				citySpinner.setSelection(i);
				break;
			}
		}
		// The locales array is read by position, so its order must match the language spinner's
		// entries; save reads the same array the same way.
		String[] languages = getResources().getStringArray(R.array.locales);
		for (int i = 0; i < languages.length; i++) {
			if (languages[i].equals(lang)) {
				languageSpinner.setSelection(i);
				break;
			}
		}

		// The stored license is a number, and the spinner is offset by one because position 0 is
		// the placeholder that save rejects. For example, a stored "2" selects position 3. A
		// missing value also selects 3, which matches the default level 2 used in the other
		// screens.
		if (user.getString("license") == null) {
			licenseSpinner.setSelection(2 + 1);
		} else {
			licenseSpinner.setSelection(Integer.parseInt(licenseSp) + 1);
		}
		// Child 0 means no glasses and child 1 means glasses; save decodes the choice by the same
		// child index.
		if (glasses) {
			((RadioButton) glassesGroup.getChildAt(1)).setChecked(true);
		} else {
			((RadioButton) glassesGroup.getChildAt(0)).setChecked(true);
		}
	}

	public void save(View v) {
		// An empty password means the current one is kept. Otherwise it needs at least 6
		// characters, so a 4-character entry goes to the else branch below.
		if (passField.getText().toString().length() == 0 || passField.getText().toString().length() >= 6) {
			// The confirmation field must match even when both are empty, and two empty fields
			// pass.
			if (!passField.getText().toString().equals(passField2.getText().toString())) {
				Toast.makeText(this, "הסיסמאות שרשמת לא תואמות", Toast.LENGTH_SHORT).show();
				passField2.requestFocus();
				return;
			}
			// Position 0 of each spinner counts as no choice.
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
			if (glassesGroup.getCheckedRadioButtonId() == -1) {
				Toast.makeText(this, "לא בחרת אם אתה מגדיר משקפיים או לא", Toast.LENGTH_SHORT).show();
				glassesGroup.requestFocus();
				return;
			}
			String[] licensesValues = getResources().getStringArray(R.array.LicenseValue);
			// The license value is taken from the same position as the spinner, so the
			// LicenseValue array must have the same length and order, including the placeholder
			// slot.
			String licensesValue = licensesValues[licenseSpinner.getSelectedItemPosition()];
			String[] languages = getResources().getStringArray(R.array.locales);
			String lang = languages[languageSpinner.getSelectedItemPosition()];
			// The locale is committed to prefs before the upload, so it stays changed even if the
			// save fails.
			prefs.edit().putString("locale", lang).commit();
			int radioButtonID = glassesGroup.getCheckedRadioButtonId();
			View radioButton = findViewById(radioButtonID);
			// The choice is decoded by child index rather than view id, so only the order of the
			// buttons matters.
			int idx = glassesGroup.indexOfChild(radioButton);
			boolean glasses;
			if (idx == 0) {
				glasses = false;
			} else {
				glasses = true;
			}
			if (passField.getText().toString().length() > 0) {
				user.setPassword(passField.getText().toString());
				// When a new password is set, the "pass" field is also removed from the user.
				user.remove("pass");
			}
			user.put("city", citySpinner.getSelectedItem().toString());
			user.put("glasses", glasses);
			user.put("license", licensesValue);
			// The dialog is indeterminate and can be cancelled. The save callback dismisses it
			// either way.
			final ProgressDialog dialog = ProgressDialog.show(ProfileActivity.this, "שומר ...", "אנא המתן בסבלנות ...", true);
			dialog.setCancelable(true);
			user.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					dialog.dismiss();
					if (e == null) {
						Toast.makeText(ProfileActivity.this, "הפרטים נשמרו בהצלחה!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ProfileActivity.this, "התרחשה שגיאה כלשהיא, אנא וודאו שיש לכם חיבור תקין לאינטרנט, ולאחר מכן נסו שנית",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		} else {
			Toast.makeText(ProfileActivity.this, "הסיסמא צריכה להיות לפחות 6 תווים", Toast.LENGTH_SHORT).show();
			passField.requestFocus();
			return;
		}
	}

	/**
	 * Nothing is written until save runs, so leaving here discards any edits.
	 */
	public void cancel(View v) {
		finish();
	}

}
