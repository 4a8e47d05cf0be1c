/*
 * Loads the road signs of one category from the local SQLite table, shows them in a grid, and
 * opens a dialog with each sign's details. The "cat" extra filters the query and sets the spinner,
 * and picking another spinner entry restarts this activity with the new category. Rows are copied
 * into an array before the cursor and database are closed, so the grid and dialogs work only from
 * that copy. Users with no Parse session are redirected to login.
 */
package com.galbetec.teoapp;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseUser;
import com.galbetec.teoapp.adapters.MainMenuAdapter;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.DatabaseHelper;

public class TamrursListActivity extends BaseActivity {

	/**
	 * This stays open only during onCreate and is closed once the rows are copied.
	 */
	protected SQLiteDatabase database;
	//------------------------------------------------------------
	@Override
	public String getScreenName() {
	    return "צפייה בתמרורים";
	}
	//------------------------------------------------------------

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tamrurs);
		
		loadBanner();

		// Show an interstitial roughly every third time
		int i = (int) ((Math.random() * 3) + 1);

		if (i==1)
			loadIntr(true);

		if (ParseUser.getCurrentUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}

		database = new DatabaseHelper(this).getWritableDatabase();
		final int cat = getIntent().getExtras().getInt("cat");
		// Selects the signs whose cat column equals the category number, written as a quoted
		// literal; for example, cat 3 gives the clause cat = "3".
		Cursor cursor = database.query("tamrurs", new String[] { "_id", "num", "img", "info", "power" }, "cat = " + "\"" + cat + "\"", null, null, null, null);
		cursor.moveToFirst();
		// Each row: title, drawable id, info text, power text
  	 	final Object[][] signs = new Object[cursor.getCount()][4];
  	 	int k = 0;
  	 	do {
  	 		signs[k][0] = "תמרור " + cursor.getString(cursor.getColumnIndex("num"));
  	 		// Finds the drawable whose resource name is stored in img; getIdentifier returns 0
  	 		// when no such drawable exists.
  	 		signs[k][1] = getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("img")), "drawable", getPackageName());
  	 		// Underscores in the stored text become double quotes before display.
  	 		signs[k][2] = cursor.getString(cursor.getColumnIndex("info")).replace('_', '"');
  	 		signs[k][3] = cursor.getString(cursor.getColumnIndex("power")).replace('_', '"');
  	 		k++;
  	 	} while (cursor.moveToNext());
  	 	cursor.close();
  	 	database.close();
  	 	
  	 	GridView mainmenu = (GridView) findViewById(R.id.mainmenu);
  	 	MainMenuAdapter mainmenuadapter = new MainMenuAdapter(this, signs);
  	 	mainmenu.setAdapter(mainmenuadapter);
  	 	mainmenu.setVerticalScrollBarEnabled(false);
    	mainmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> adapter, View view,	int pos, long id) {
    			final Dialog dialog = new Dialog(TamrursListActivity.this);
    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			dialog.setContentView(R.layout.tamrurs_dialog);

    			String str = (String) signs[pos][2];
    			// The power text is appended as a new paragraph only when it is non-empty.
    			if (!signs[pos][3].equals(""))
    				str = str+"\n\nכוחו יפה "+signs[pos][3];
    			((TextView) dialog.findViewById(R.id.text)).setText(str);
    			ImageView image = (ImageView) dialog.findViewById(R.id.image);
    			image.setImageResource((Integer) signs[pos][1]);
    			Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
    			button.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					dialog.dismiss();
    				}
    			});
    			// Tapping the image closes the dialog just like the OK button.
    			image.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					dialog.dismiss();
    				}
    			});

    			dialog.show();
    		}
    	});
    	
    	
    	Spinner question_type = (Spinner) findViewById(R.id.question_type);
		// Spinner entries are zero-based while category numbers start at 1.
		question_type.setSelection(cat-1);
		question_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
				try {
					if (parent.getChildAt(0) != null) {
						((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
						((TextView)parent.getChildAt(0)).setTextSize(14);
						((TextView)parent.getChildAt(0)).setGravity(Gravity.CENTER);
						
						// The spinner's first callback reports the current category and is
						// ignored. Picking another category replaces this screen with a new
						// instance for it, so Back returns to the category grid.
						if (position+1 != cat) {
	    		        	Intent intent = new Intent(TamrursListActivity.this, TamrursListActivity.class);
	    					intent.putExtra("cat", position+1);
	    					startActivity(intent);
	    					finish();
	    				}
					}
				} catch (final Throwable e) {}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
}
