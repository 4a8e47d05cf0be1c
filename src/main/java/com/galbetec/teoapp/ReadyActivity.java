/*
 * Shows a readiness percentage for each of the four question categories in a grid. onCreate
 * confirms a user exists, opens the database and builds the grid data. Each percentage comes from
 * getPercent, which compares the user's stored right minus wrong count with the number of
 * questions for that category and license level. An interstitial is loaded on roughly one visit in
 * five.
 */
package com.galbetec.teoapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.parse.ParseUser;
import com.galbetec.teoapp.adapters.ReadyAdapter;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.DatabaseHelper;

public class ReadyActivity extends BaseActivity {
	ParseUser			user;
	protected SQLiteDatabase	db;

	/**
	 * The net score is true minus false, and zero or less returns 0. Otherwise the result is the
	 * ceiling of net over count times 100, capped at 100. For example, 200 questions with 30 right
	 * and 10 wrong gives 20 net, which is 10%. A count of 0 with a positive net gives an infinite
	 * quotient, which the cap turns into 100.
	 */
	public int getPercent(int cat) {
		// A missing license falls back to level 2, the same as on the quiz screen.
		int licenseLevel = user.getString("license") == null ? 2 : Integer.parseInt(user.getString("license"));
		String query = "select count(*) from `questions_" + getLocale() + "` where `category`='" + cat + "' ";
		if (licenseLevel == 0) {
			query += "AND `t` = 1";
		}
		if (licenseLevel == 1) {
			query += "AND `a` = 1";
		}
		if (licenseLevel == 2) {
			query += "AND `b` = 1";
		}
		if (licenseLevel == 3) {
			query += "AND `c1` = 1";
		}
		if (licenseLevel == 4) {
			query += "AND `c` = 1";
		}
		if (licenseLevel == 5) {
			query += "AND `d` = 1";
		}
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		int correct = user.getInt("true" + cat);
		int wrong = user.getInt("false" + cat);
		correct = correct - wrong;
		Log.d("cat" + cat, "Total: " + count + ", Answered: " + correct);
		if (correct <= 0) {
			return 0;
		} else {
			return (int) Math.min(100.0, Math.ceil(((double) correct / count) * 100));
		}
	}

	@Override
	public String getScreenName() {
		return "מדד מוכנות";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ready);
		loadBanner();
		// The cast yields 1 to 5 with equal chance, so the interstitial loads with a one-in-five
		// chance.
		int randomInt = (int) (Math.random() * 5 + 1);
		if (randomInt == 1) {
			loadIntr(true);
		}
		user = ParseUser.getCurrentUser();
		if (user == null) {
			final Intent login = new Intent(ReadyActivity.this, LoginActivity.class);
			startActivity(login);
			finish();
			return;
		}
		// The database must be open before the data array is built, because each getPercent call
		// queries it.
		db = new DatabaseHelper(this).getWritableDatabase();
		GridView gridView = (GridView) findViewById(R.id.mainmenu);
		Object[][] data = new Object[][] {
				new Object[] { "חוקי התנועה", R.drawable.menu_rules, getPercent(1) },
				new Object[] { "תמרורים", R.drawable.menu_tamrur, getPercent(2) },
				new Object[] { "הכרת הרכב", R.drawable.menu_carhood, getPercent(3) },
				new Object[] { "בטיחות", R.drawable.menu_safety, getPercent(4) },
				 };
		ReadyAdapter adapter = new ReadyAdapter(this, data);
		gridView.setAdapter(adapter);
		gridView.setVerticalScrollBarEnabled(false);
		// Tapping a grid item does nothing.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});
	}
}
