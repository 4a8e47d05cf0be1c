/*
 * Home screen that first requires a Parse user, sending a missing one to login, then builds two
 * grids of menu tiles whose rows hold a label, an icon and either an Activity class or a URL
 * string. Anonymous users get a reduced profile area and are blocked from some tiles by a register
 * dialog. On the first run without a stored "locale" it asks for a question language; on later
 * runs it may show a rating prompt instead. It also fetches a remote JSON config into prefs, which
 * updatebtn and promobtn read back to style and route the promo button, and it records an
 * advertising ID for registered users who lack one.
 */
package com.galbetec.teoapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.galbetec.teoapp.adapters.MainMenuAdapter;
import com.galbetec.teoapp.lib.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {


    /**
     * Set in onCreate; when it is null the activity opens login and finishes, so the handlers and
     * methods that read it later run with a non-null user.
     */
    ParseUser currentUser;
    /**
     * Volley queue for the config request, kept in a field so onDestroy can stop it.
     */
    RequestQueue queue;

    @Override
    public String getScreenName() {
        return "מסך ראשי";
    }

    public void launchPoints(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadBanner();
        final boolean onlyVideo = true;
        loadIntr(true,onlyVideo);

        currentUser = ParseUser.getCurrentUser();
        // With no session, open login and return before any view setup, because everything below
        // dereferences currentUser.
        if (currentUser == null) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // A user with no "license" value gets "2" written and saved in the background; the screen
        // does not wait for the save.
        if (currentUser.getString("license") == null) {
            currentUser.put("license", "2");
            currentUser.saveInBackground();
        }



        // Age is the year difference, minus one if this year's birthday has not come yet. For
        // example, with a birth year 24 years back in the same month and today's day of month 10
        // against a birth day of 15, the months are equal and 10 < 15, so 24 becomes 23.
        // Zero-based Calendar months do not matter because only their order is compared.
        Date birth = currentUser.getDate("birth");
        if(birth != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(birth);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);

            int mon1 = now.get(Calendar.MONTH);
            int mon2 = c.get(Calendar.MONTH);
            if (mon1 < mon2) {
                age--;
            } else {
                if (mon1 == mon2) {
                    if (now.get(Calendar.DAY_OF_MONTH) < c.get(Calendar.DAY_OF_MONTH))
                        age--;
                }
            }

        }


        // select language
        if(prefs.getString("locale", null) == null) {

            // The language dialog appears only while no "locale" is stored, and on that run the
            // rate dialog is skipped, so the two dialogs do not open together.
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
            alert.setTitle("בחר שפה להצגת השאלות");

            // The two arrays are index-aligned: the tapped index picks the label from languages
            // and the stored code from locales, so both resources must keep the same order and
            // length.
            final String languages[] = getResources().getStringArray(R.array.languages);
            final String locales[] = getResources().getStringArray(R.array.locales);

            alert.setItems(languages, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    prefs.edit().putString("locale", locales[which]).commit();
                    Toast.makeText(MainActivity.this, "שינוי השפה ישפיע רק על תרגול שאלות ומבחני תיאוריה", Toast.LENGTH_SHORT).show();
                }
            });

            alert.show();

        } else {
            showRateDialog();
        }







        Button logout = (Button)findViewById(R.id.logout);
        logout.setPaintFlags(logout.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ImageButton profileBox = (ImageButton)findViewById(R.id.profile_box);



        // Anonymous Parse users get no logout link and a register image on the profile tile; only
        // registered users get a logout handler.
        if(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            logout.setVisibility(View.GONE);
            profileBox.setImageResource(R.drawable.register_box);
        } else {
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs out only if a session remains, then opens login and finishes so Back
                    // does not return to this screen.
                    if (ParseUser.getCurrentUser() != null) {
                        ParseUser.logOut();
                    }
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }


        final GridView GridViewitem1 = (GridView) findViewById(R.id.mainmenu);
        final GridView GridViewitem2 = (GridView) findViewById(R.id.mainmenu2);

        // Column 2 is either an Activity class or a String URL, and the click handlers tell them
        // apart with instanceof. MainMenuAdapter receives this same array, so a grid position is
        // also the row index here.
        final Object[][] data = {
                { "תירגול שאלות", R.drawable.menu_tirgul, QuestionsActivity.class},
                { "מבחן תיאוריה", R.drawable.menu_test, TestActivity.class},
                {"לוח תמרורים", R.drawable.menu_tamrur, TamrursActivity.class},
                {"חומרי לימוד", R.drawable.menu_study, StudyActivity.class},
        };

        // The second row's target is the site URL string resource, so tapping it starts an
        // ACTION_VIEW intent instead of an activity.
        final Object[][] data2 = {
                {"היסטוריית מבחנים", R.drawable.menu_history, TestHistoryActivity.class},
                {"מעבר לאתר", R.drawable.menu_web, getResources().getString(R.string.siteurl)},

        };



        GridViewitem1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                Intent intent;
                                                // URL targets open in an external viewer; class
                                                // targets pass through the access check first.
                                                if(data[position][2] instanceof String) {
                                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)data[position][2]));
                                                } else {
                                                    boolean haveAccess = true;
                                                    // StudyActivity and TestHistoryActivity are closed
                                                    // to anonymous users, who see the register dialog
                                                    // while nothing is started. For example, position 3
                                                    // (StudyActivity) returns here for an anonymous
                                                    // user.
                                                    if((data[position][2] == StudyActivity.class || data[position][2] == TestHistoryActivity.class) && ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                                                        haveAccess = false;
                                                        showRegisterDialog();
                                                    }
                                                    if(!haveAccess) {
                                                        return;
                                                    }

                                                    intent = new Intent(MainActivity.this, (Class) data[position][2]);
                                                }
                                                startActivity(intent);
                                            }
                                        }
        );

        GridViewitem2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                Intent intent;
                                                // Same dispatch as the first grid but over data2:
                                                // position 0 (TestHistoryActivity) is the guarded
                                                // row and position 1 is a URL.
                                                if(data2[position][2] instanceof String) {
                                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)data2[position][2]));
                                                } else {
                                                    boolean haveAccess = true;
                                                    if((data2[position][2] == StudyActivity.class || data2[position][2] == TestHistoryActivity.class) && ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                                                        haveAccess = false;
                                                        showRegisterDialog();
                                                    }
                                                    if(!haveAccess) {
                                                        return;
                                                    }

                                                    intent = new Intent(MainActivity.this, (Class) data2[position][2]);
                                                }
                                                startActivity(intent);
                                            }
                                        }
        );



        // Each adapter gets the same array its listener indexes, which keeps tile positions and
        // targets in step.
        GridViewitem1.setAdapter(new MainMenuAdapter(MainActivity.this, data));
        GridViewitem2.setAdapter(new MainMenuAdapter(MainActivity.this, data2));
        GridViewitem1.setVerticalScrollBarEnabled(false);
        GridViewitem2.setVerticalScrollBarEnabled(false);

        queue = Volley.newRequestQueue(MainActivity.this);
        // The random r parameter makes every request URL different, e.g. ?r=0.4213…&pkg=…, so an
        // HTTP cache keyed by URL cannot return an earlier response. Errors are ignored, which
        // leaves whatever prefs held before.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getResources().getString(R.string.config_url)+"?r="+Math.random()+"&pkg="+getPackageName(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Keys are read and committed one by one. If a field is missing or has
                            // the wrong type, its getter throws and the catch swallows it: keys
                            // written before that point stay updated, the rest keep their old
                            // values, and updatebtn is not called. "ogury_active" is written as
                            // false and is not read from the JSON.
                            JSONObject json = new JSONObject(response);
                            prefs.edit().putString("promobtn", json.getString("text")).commit();
                            prefs.edit().putString("promourl", json.getString("url")).commit();
                            prefs.edit().putString("promotraget", json.getString("target")).commit();
                            prefs.edit().putBoolean("course", json.getBoolean("course")).commit();
                            prefs.edit().putString("btnstyle", json.getString("style")).commit();
                            prefs.edit().putBoolean("ogury_active", false).commit();
                            prefs.edit().putInt("maccabi_interval", json.getInt("maccabi")).commit();
                            prefs.edit().putInt("maccabi_interval2", json.getInt("maccabi2")).commit();
                            prefs.edit().putInt("maccabi_interval3", json.getInt("maccabi3")).commit();
                            prefs.edit().putInt("maccabi_interval4", json.getInt("maccabi4")).commit();
                            prefs.edit().putInt("dapar_interval", json.getInt("dapar")).commit();
                            prefs.edit().putInt("dapar_interval2", json.getInt("dapar2")).commit();
                            prefs.edit().putInt("dapar_interval3", json.getInt("dapar3")).commit();
                            prefs.edit().putInt("dapar_interval4", json.getInt("dapar4")).commit();
                            // Volley delivers responses on the main thread, so updatebtn can touch
                            // the button directly.
                            updatebtn();

                        } catch(Throwable t) {}



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(stringRequest);
        // get device id
        if(!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) && currentUser.get("deviceId") == null) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    AdvertisingIdClient.Info adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // A failure in either step leaves id null, and onPostExecute then saves
                    // nothing.
                    String id = null;
                    try {
                        id = adInfo.getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return id;
                }

                @Override
                protected void onPostExecute(String id) {
                    if (id != null) {
                        currentUser.put("deviceId", id);
                        // saveEventually keeps the save pending until it can reach the server, so
                        // the ID is not lost when the device is offline now.
                        currentUser.saveEventually();
                    }
                }

            }.execute();
        }


    }

























    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is still null when onCreate returned early for login, hence the check. Stopping it
        // keeps a pending config response from reaching this finished activity.
        if (queue != null) queue.stop();
    }

    /**
     * Registered users open their profile; anonymous users, or no user, go to signup. The
     * condition reduces to "user non-null and not anonymous".
     */
    public void profile(View v) {

        Intent intent;
        if(ParseUser.getCurrentUser() != null && !(ParseUser.getCurrentUser() != null && ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))) {
            intent = new Intent(MainActivity.this, ProfileActivity.class);
        } else {
            intent = new Intent(MainActivity.this, SignupActivity.class);
        }

        startActivity(intent);


    }

    /**
     * If the config "course" flag is on, this opens CourseActivity tagged "homebtn". Otherwise it
     * fills the placeholders in the promo URL and opens it.
     */
    public void promobtn(View v) {

        if (!prefs.getBoolean("course", false)) {
            String url = prefs.getString("promourl", "http://driving-app.example");


            // Each field defaults to the literal text "null", which is what an anonymous user
            // sends for all seven placeholders.
            String name = "null";
            String phone = "null";
            String email = "null";
            String city = "null";
            String birth = "null";
            String gender = "null";
            String glasses = "null";


            if(!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                name = currentUser.getString("name") != null ? currentUser.getString("name") : "null";
                phone = currentUser.getUsername() != null ? currentUser.getUsername() : "null";
                email = currentUser.getEmail() != null ? currentUser.getEmail() : "null";
                city = currentUser.getString("city") != null ? currentUser.getString("city") : "null";
                // birth goes in as Unix seconds, e.g. 1000000000000 ms becomes "1000000000". Like
                // glasses ("true"/"false"), it is inserted without Uri.encode since it holds only
                // URL-safe characters.
                birth = currentUser.getDate("birth") != null ? (currentUser.getDate("birth").getTime()/1000)+"" : "null";
                gender = currentUser.getString("gender") != null ? currentUser.getString("gender") : "null";
                glasses = currentUser.getBoolean("glasses") ? "true" : "false";
            }

            url = url.replace("{name}", Uri.encode(name))
                    .replace("{phone}", Uri.encode(phone))
                    .replace("{email}", Uri.encode(email))
                    .replace("{city}", Uri.encode(city))
                    .replace("{birth}", birth)
                    .replace("{gender}", Uri.encode(gender))
                    .replace("{glasses}", glasses);



            Intent website;

            // A "promotraget" value of "external", which is also the default, opens the system
            // viewer; any other value loads the URL inside WebViewActivity through the "url"
            // extra.
            if (prefs.getString("promotraget", "external").equals("external")) {
                website = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                website = new Intent(MainActivity.this, WebViewActivity.class);
                website.putExtra("url", url);
            }

            startActivity(website);    }
        else {
            Intent coursePage = new Intent(MainActivity.this, CourseActivity.class);
            coursePage.putExtra("source", "homebtn");
            startActivity(coursePage);
        }


    }


    /**
     * Registered users open ReadyActivity; anyone else gets the register dialog and no activity
     * starts.
     */
    public void ready(View v) {
        Intent intent;
        if(ParseUser.getCurrentUser() != null && !(ParseUser.getCurrentUser() != null && ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))) {
            intent = new Intent(MainActivity.this, ReadyActivity.class);
        } else {
            intent = null;
            showRegisterDialog();
        }

        if(intent != null) {
            startActivity(intent);
        }

    }

    public void showRateDialog() {
        // Math.random() lies in [0,1), so value*6+1 truncates to 1..6 with equal chance and the
        // prompt shows on about one call in six. For example, 0.1 gives 1.6 → 1 and the dialog
        // shows, while 0.5 gives 4 and nothing happens.
        int random = (int)(Math.random() * 6 + 1);

        if(random == 1) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
            alert.setTitle("דרגו אותנו בחנות");

            alert.setMessage("אם נהנת להשתמש באפליקציה שלנו, אנא הקדש מספר רגעים כדי לדרג אותנו. תודה רבה על תמיכתך!");

            alert.setPositiveButton("דרג אותנו!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this package's store listing through the market: scheme. The negative
                    // button has no listener and only closes the dialog.
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            });

            alert.setNegativeButton("הזכר לי אח\"כ", null);
            alert.create().show();
        }
    }

    /**
     * Custom dialog for guarded features. Close dismisses it, register opens SignupActivity on top
     * of this screen, and login drops an anonymous session, opens LoginActivity and finishes this
     * screen.
     */
    public void showRegisterDialog(){
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the register_dialog layout draw its own shape
        // without the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.register_dialog);


        final TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("רק משתמשים רשומים יכולים לגשת לעמוד זה.");




        final Button closeButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button registerButton = (Button) dialog.findViewById(R.id.register_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SignupActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        final Button loginButton = (Button) dialog.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an anonymous session is logged out before login; a registered session is
                // left as is.
                if (ParseUser.getCurrentUser() != null && ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                    ParseUser.logOut();
                }
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });



        dialog.show();
    }

    /**
     * Applies the cached promo text and style from prefs, so it shows the last saved config or the
     * defaults. An unknown style name returns early: the text is already updated, but the layout's
     * own background stays.
     */
    public void updatebtn() {
        Button promoButton = (Button)findViewById(R.id.promobtn);


        promoButton.setText(prefs.getString("promobtn", "אתר הלימוד"));


        String style =  prefs.getString("btnstyle", "black");
        int btn;
        if(style.equals("green")){
            btn = R.drawable.btn_green;
        } else if (style.equals("orange")) {
            btn = R.drawable.btn_orange;
        } else if (style.equals("cyan")) {
            btn = R.drawable.btn_cyan;
        } else if (style.equals("blue")) {
            btn = R.drawable.btn_blue;
        } else if (style.equals("black")) {
            btn = R.drawable.black_btn;
        } else {
            return;
        }

        promoButton.setBackgroundResource(btn);
    }


}
