/*
 * Lists the logged-in user's past test results and opens one when tapped. onCreate requires a
 * non-anonymous user, then queries TestResults rows whose "user" matches the user's objectId, the
 * same value finishTest stores. The rows load in the background into the results array, in reverse
 * order of how they arrive. The list's click handler reads that array to open the details screen.
 */
package com.galbetec.teoapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galbetec.teoapp.adapters.TestHistoryAdapter;
import com.galbetec.teoapp.lib.R;
import com.galbetec.teoapp.utils.ParseProxyObject;

import java.util.List;

public class TestHistoryActivity extends BaseActivity {

    ParseObject[] results;
    ProgressBar loadingBar;

    @Override
    public String getScreenName() {
        return "היסטוריית מבחנים";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testhistory);
        loadBanner();
        final ParseObject user = ParseUser.getCurrentUser();
        // Anonymous users have no history to show, so they go to login like users who are not
        // logged in.
        if(user == null || ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            Intent i = new Intent(TestHistoryActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
            return;
        }
        loadingBar = (ProgressBar)findViewById(R.id.loading);
        final ListView listView = (ListView)findViewById(R.id.studylist);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("TestResults");
        query.whereEqualTo("user", user.getObjectId());
        // At most 1000 results are fetched. The callback either fills the list, shows a toast when
        // there are none, or shows an error toast and closes the screen.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    loadingBar.setVisibility(View.GONE);
                    if(scoreList.size() > 0) {
                        results = new ParseObject[scoreList.size()];
                        // Reverses the returned order: a list a, b, c becomes c, b, a in results.
                        for(int i = 0; i < scoreList.size(); i++) results[scoreList.size() - i - 1] = scoreList.get(i);
                        TestHistoryAdapter adapter = new TestHistoryAdapter(TestHistoryActivity.this, results);
                        listView.setAdapter(adapter);
                    } else {
                        Toast.makeText(TestHistoryActivity.this, "לא עשית עדיין שום מבחן.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TestHistoryActivity.this, "התרחשה שגיאה בעת הטעינה, אנא וודא שיש ברשותך חיבור תקין לרשת ונסה שנית.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        // Set before the results arrive, but the list has no rows to tap until the adapter is set,
        // so results[i] always exists when the handler runs.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                ParseProxyObject object = new ParseProxyObject(results[i]);
                Intent intent = new Intent(TestHistoryActivity.this, TestHistoryResultsActivity.class);
                intent.putExtra("object", object);
                startActivity(intent);
            }
        });
    }
}
