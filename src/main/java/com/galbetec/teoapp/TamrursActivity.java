/*
 * Shows the road-sign categories as an icon grid and opens the list of signs for the chosen
 * category. The category spinner from the layout it shares with TamrursListActivity is hidden on
 * this screen. Users with no Parse session are sent to LoginActivity. Each grid cell is a title
 * and drawable pair drawn by MainMenuAdapter.
 */
package com.galbetec.teoapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import com.parse.ParseUser;
import com.galbetec.teoapp.adapters.MainMenuAdapter;
import com.galbetec.teoapp.lib.R;

public class TamrursActivity extends BaseActivity {
	
	//------------------------------------------------------------
	@Override
	public String getScreenName() {
	    return "לוח תמרורים";
	}
	//------------------------------------------------------------

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tamrurs);
		
		loadBanner();

		// Only a missing session is checked here, so anonymous users are allowed, unlike on the
		// study screens.
		if (ParseUser.getCurrentUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		
		((Spinner) findViewById(R.id.question_type)).setVisibility(View.GONE);

        GridView mainmenu = (GridView) findViewById(R.id.mainmenu);
        // Row order defines the category numbers: row 0 becomes cat 1. TamrursListActivity uses
        // that value both as the database cat value and, minus one, as the spinner index.
        Object[][] categories = new Object [][]{
        	{"אזהרה והתראה",  R.drawable.tamrur_warning},	
        	{"הוריה",  R.drawable.tamrur_oraya},	
        	{"זכות קדימה" , R.drawable.tamrur_zchoot},
        	{"איסורים והגבלות" , R.drawable.tamrur_isoorim},
        	{"תחבורה ציבורית" , R.drawable.tamrur_bus},
        	{"מודיעין והדרכה" , R.drawable.tamrur_modin},
        	{"בקרת נתיבים" , R.drawable.tamrur_ramzor},
        	{"סימונים על פני הדרך" , R.drawable.tamrur_simoon},
        	{"באתר עבודה" , R.drawable.tamrur_workplace},
        	{"סמלים" , R.drawable.tamrur_symbol},
    	};
        MainMenuAdapter mainmenuadapter = new MainMenuAdapter(this, categories);
        mainmenu.setAdapter(mainmenuadapter);
        mainmenu.setVerticalScrollBarEnabled(false);
    	mainmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				Intent intent = new Intent(TamrursActivity.this, TamrursListActivity.class);
				// Categories are numbered from 1
				intent.putExtra("cat", position+1);
				startActivity(intent);
			}
        });
	}
}
