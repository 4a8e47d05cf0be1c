/*
 * Lists the study topics with their icons and opens the chosen topic's page. Users with no Parse
 * session, or only an anonymous one, are sent to LoginActivity and this screen finishes. Each row
 * is a title and drawable pair handed to StudyAdapter. Tapping row N starts StudyWebViewActivity
 * with N under "page".
 */
package com.galbetec.teoapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.galbetec.teoapp.adapters.StudyAdapter;
import com.galbetec.teoapp.lib.R;

public class StudyActivity extends BaseActivity {
	
	//------------------------------------------------------------
	@Override
	public String getScreenName() {
		return "חומרי לימוד";
	}
	//------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        
        loadBanner();

		if (ParseUser.getCurrentUser() == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
        
        ListView studylist = (ListView) findViewById(R.id.studylist);
        // Row order matters because the list position is passed on as the page index, so topic 0
        // opens asset study1.html in the viewer.
        Object[][] topics = new Object [][]{
    	    {"רישיון נהיגה" , R.drawable.study_license},
    	    {"הרכב ואביזריו" , R.drawable.study_car},
    	    {"הדרך וחלקיה" , R.drawable.study_road},
    	    {"נהיגה" , R.drawable.study_wheel},
    	    {"תאורה" , R.drawable.study_light},
    	    {"תאונות דרכים" , R.drawable.study_accident},
    	    {"אלכוהול" , R.drawable.study_alcohol},
    	    {"מכונאות" , R.drawable.study_mech},
    	    {"בטיחות" , R.drawable.study_shield},
    	    {"אביזרי הרכב" , R.drawable.study_galgal},
    	};
        StudyAdapter studyadapter = new StudyAdapter(this, topics);
        studylist.setAdapter(studyadapter);
        
        studylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				Intent intent = new Intent(StudyActivity.this, StudyWebViewActivity.class);
				// The position is zero-based; the viewer adds one when it builds the asset file
				// name.
				intent.putExtra("page", position);
				startActivity(intent);
			}
        });
	}
}
