/*
 * Runs a practice quiz that draws one random question at a time from the local SQLite database,
 * filtered by category and by the user's license level. Picking a spinner item sets questionType,
 * rebuilds the SQL through updateSql and loads a question through updateQuestion; the next button
 * only reloads with the current query. Each answer handler marks its box and passes the box index
 * to chooseAnswer. chooseAnswer scores the pick, tracks streaks, awards points and tallies counts
 * per category, and onStop adds those counts to the user's stored totals. An interstitial is shown
 * on every seventh question loaded.
 */
package com.galbetec.teoapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.DatabaseHelper;

public class QuestionsActivity extends BaseActivity {
	TextView		titleView;
	TextView		explainText;
	CheckBox		answerBox1;
	CheckBox		answerBox2;
	CheckBox		answerBox3;
	CheckBox		answerBox4;
	ImageView		imageView;
	LinearLayout	explainLayout;
	LinearLayout	questionLayout;
	ScrollView		scroller;
	Spinner			questionTypeSpinner;
	/**
	 * These count answers given since the last onStop, indexed by category minus one, so they hold
	 * categories 1 to 4.
	 */
	int[]			wrongAnswers	= new int[4];
	int[]			rightAnswers	= new int[4];
	/**
	 * This is a 0-based answer index read from the row's "true" column and compared with the 0 to
	 * 3 box index.
	 */
	int				correctAnswer;
	int				category;
	protected SQLiteDatabase db;
	String			query;
	int				licenseLevel;
	ParseUser		user;
	int				questionType;
	String[]		answers;
	/**
	 * n counts the questions loaded so far and drives both the interstitial timing and the scroll
	 * after the first question.
	 */
	int				n				= 0;
	int				wrongStreak		= 0;
	int				rightStreak		= 0;

	/**
	 * A right pick clears the wrong streak and adds to the right streak. It awards 5 points at 5
	 * in a row and 10 at 10 in a row, then resets at 10. A run of 15 right answers therefore earns
	 * 5, 10 and then 5 again. A wrong pick leaves the boxes open for another try, so one question
	 * can add to both tallies.
	 */
	public void chooseAnswer(int i) {
		if (i == correctAnswer) {
			wrongStreak = 0;
			rightStreak++;
			if (rightStreak == 5) {
				Toast.makeText(this, "ענית נכון על 5 שאלות ברצף, קיבלת 5 נקודות!", Toast.LENGTH_SHORT).show();
				addPoints(user, 5);
			}
			if (rightStreak == 10) {
				Toast.makeText(this, "ענית נכון על 10 שאלות ברצף, קיבלת 10 נקודות!", Toast.LENGTH_SHORT).show();
				addPoints(user, 10);
				rightStreak = 0;
			}
			// category comes from the loaded row and is expected to be 1 to 4.
			rightAnswers[category - 1] += 1;
			if (i == 0) {
				answerBox1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_good, 0);
			}
			if (i == 1) {
				answerBox2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_good, 0);
			}
			if (i == 2) {
				answerBox3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_good, 0);
			}
			if (i == 3) {
				answerBox4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_good, 0);
			}

			// After a right answer every box is locked until the next question resets them.
			answerBox1.setClickable(false);
			answerBox2.setClickable(false);
			answerBox3.setClickable(false);
			answerBox4.setClickable(false);
			questionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.question_bg_green));
			showExplain();
		} else {
			wrongStreak++;
			rightStreak = 0;

			if (prefs.getBoolean("course", false)) {
				// With the "course" pref set, the course dialog appears on every third wrong
				// answer in a row: the 3rd, the 6th and so on.
				if (wrongStreak > 0 && wrongStreak % 3 == 0) {
					showCourseDialog();
				}
			}

			wrongAnswers[category - 1] += 1;
			questionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.question_bg_red));
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(300);
		}
	}

	/**
	 * The box is marked bad first. If the pick is right, chooseAnswer replaces the mark with the
	 * good icon.
	 */
	public void chooseAnswer1(View v) {
		answerBox1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_bad, 0);
		answerBox1.setClickable(false);
		chooseAnswer(0);
	}
	
	public void chooseAnswer2(View v) {
		answerBox2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_bad, 0);
		answerBox2.setClickable(false);
		chooseAnswer(1);
	}

	public void chooseAnswer3(View v) {
		answerBox3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_bad, 0);
		answerBox3.setClickable(false);
		chooseAnswer(2);
	}

	public void chooseAnswer4(View v) {
		answerBox4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_bad, 0);
		answerBox4.setClickable(false);
		chooseAnswer(3);
	}

	/**
	 * This reveals the explanation without needing an answer.
	 */
	public void explain(View v) {
		showExplain();
	}

	@Override
	public String getScreenName() {
		return "תירגול שאלות";
	}

	public void next(View v) {
		updateQuestion();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);
		loadBanner();
		loadIntr(false);
		user = ParseUser.getCurrentUser();
		// Anonymous users may practise here, unlike on the profile screen.
		if (user == null) {
			final Intent login = new Intent(QuestionsActivity.this, LoginActivity.class);
			startActivity(login);
			finish();
			return;
		}
		db = new DatabaseHelper(this).getWritableDatabase();

		// Anonymous users and users with no stored license get level 2.
		if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) || user.getString("license") == null) {
			licenseLevel = 2;
		} else {
			licenseLevel = Integer.parseInt(user.getString("license"));
		}
		// The default type 0 means all categories.
		questionType = getIntent().getIntExtra("QUESTION_TYPE", 0);

		imageView = (ImageView) findViewById(R.id.image);
		titleView = (TextView) findViewById(R.id.title);
		explainText = (TextView) findViewById(R.id.explain);
		answerBox1 = (CheckBox) findViewById(R.id.answer1);
		answerBox2 = (CheckBox) findViewById(R.id.answer2);
		answerBox3 = (CheckBox) findViewById(R.id.answer3);
		answerBox4 = (CheckBox) findViewById(R.id.answer4);
		explainLayout = (LinearLayout) findViewById(R.id.explain_view);
		questionLayout = (LinearLayout) findViewById(R.id.question_view);
		scroller = (ScrollView) findViewById(R.id.scroller);

		questionTypeSpinner = (Spinner) findViewById(R.id.question_type);
		// onCreate calls neither updateSql nor updateQuestion. The first question is loaded only
		// when this listener reports the spinner's selection.
		questionTypeSpinner.setSelection(questionType);
		questionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Child 0 is the spinner's displayed view, which is restyled before the
					// question loads.
					if (parent.getChildAt(0) != null) {
						((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
						((TextView) parent.getChildAt(0)).setTextSize(14);
						((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
						questionType = position;
						updateSql();
						updateQuestion();
					}
				} catch (Throwable t) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Adds the counts since the last stop to the user's stored totals, then starts them again
		// from zero. saveEventually lets the upload wait until a connection is available.
		for (int i = 0; i < 4; i++) {

			if (user != null) {
				user.increment("true" + (i + 1), rightAnswers[i]);
				user.increment("false" + (i + 1), wrongAnswers[i]);
				user.saveEventually();
			}
		}
		// The arrays are reset so the next stop does not add the same answers again.
		rightAnswers = new int[4];
		wrongAnswers = new int[4];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// db is null when onCreate returned early to send the user to log in.
		if (db != null) db.close();
	}

	public void showExplain() {
		explainLayout.setVisibility(View.VISIBLE);
	}

	public void updateQuestion() {
		// n is counted before the check, so the interstitial shows on the 7th, 14th and later
		// loads.
		n += 1;
		if (n % 7 == 0) {
			showIntr();
		}
		explainLayout.setVisibility(View.GONE);
		questionLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.question_bg));
		answerBox1.setChecked(false);
		answerBox2.setChecked(false);
		answerBox3.setChecked(false);
		answerBox4.setChecked(false);
		
		answerBox1.setClickable(true);
		answerBox2.setClickable(true);
		answerBox3.setClickable(true);
		answerBox4.setClickable(true);
		
		answerBox1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_checkbox, 0);
		answerBox2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_checkbox,0);
		answerBox3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_checkbox, 0);
		answerBox4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_checkbox, 0);

		try {
			if (db == null) {
				db = new DatabaseHelper(this).getWritableDatabase();
			}
			Cursor c = db.rawQuery(query, null);
			// With LIMIT 1 the count is 0 or 1. When no row matches, the previous question stays
			// on screen.
			if (c.getCount() == 1) {
				c.moveToFirst();
				// Underscores in the stored text are shown as double quotes.
				titleView.setText(c.getString(c.getColumnIndex("title")).replace('_', '"'));
				explainText.setText(c.getString(c.getColumnIndex("desc")).replace('_', '"'));
				if ("".equals(c.getString(c.getColumnIndex("desc")))) {
					explainText.setText("אין עדיין הסבר לשאלות בשפה זו.");
				}
				String answers1 = c.getString(c.getColumnIndex("answers"));
				answers1 = answers1.replace('_', '"');
				// Answers are stored separated by pipes, and the first four parts fill the boxes.
				answers = answers1.split("\\|");
				answerBox1.setText(answers[0]);
				answerBox2.setText(answers[1]);
				answerBox3.setText(answers[2]);
				answerBox4.setText(answers[3]);

				category = c.getInt(c.getColumnIndex("category"));
				correctAnswer = c.getInt(c.getColumnIndex("true"));
				LinearLayout image_cont = (LinearLayout) findViewById(R.id.image_cont);
				image_cont.removeAllViews();
				// The image container is rebuilt for each question. A non-empty img value becomes
				// a drawable looked up by name with an "i" prefix.
				imageView = null;
				if (!c.getString(c.getColumnIndex("img")).equals("")) {
					imageView = new ImageView(this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					imageView.setImageResource(getResources().getIdentifier("i" + c.getString(c.getColumnIndex("img")), "drawable", getPackageName()));
					image_cont.addView(imageView);
				}
			}
			c.close();
		} catch (@SuppressWarnings("unused") NullPointerException npe) {
			Toast.makeText(this, "שגיאה בטעינת השאלה. אנא נסה שנית", Toast.LENGTH_SHORT).show();
			finish();
		}

		if (n > 1)
			scroller.post(new Runnable() {
				@Override
				public void run() {
					scroller.scrollTo(0, questionLayout.getTop());
				}
			});
	}

	/**
	 * Type 0 matches every category through the always-true comparison of the column with itself.
	 * License levels 0 to 5 each add one column flag, and any other level adds none. For example,
	 * type 2 at level 2 gives WHERE `category` = 2 AND `b` = 1 ORDER BY RANDOM() LIMIT 1 on the
	 * table for the current locale.
	 */
	public void updateSql() {
		if (questionType == 0) {
			query = "SELECT * FROM `questions_" + getLocale() + "` WHERE `category` = `category` ";
		} else {
			query = "SELECT * FROM `questions_" + getLocale() + "` WHERE `category` = " + questionType + " ";
		}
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
		query += " ORDER BY RANDOM() LIMIT 1";
		
	}

}
