/*
 * Downloads a package name as plain text from the URL in the redirect_url string resource on a
 * background thread, then on the UI thread opens the store page for that package. Nothing opens if
 * the request failed, the body is "false", or the package is already installed. doInBackground
 * returns null and instead leaves the body in packageName, so onPostExecute reads that field
 * rather than its result parameter. The store is tried through a market: link first, and the web
 * URL is used only when no activity handles that link.
 */
package com.galbetec.teoapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.galbetec.teoapp.lib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppTracker extends AsyncTask<String, Void, String> {
    private Context mContext;
    /**
     * Written on the worker thread by doInBackground and read in onPostExecute; stays null when
     * the request throws or the status is not 200.
     */
    String packageName;

    public AppTracker(Context context) {
        this.mContext = context;
    }

    /**
     * An installed package is one the PackageManager returns application info for;
     * NameNotFoundException means it is absent.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Joins all lines with their line breaks dropped, so a body "com.a\n" becomes "com.a"; after
     * an IOException it returns what was read so far, and the reader is closed in the finally
     * block.
     */
    private String readStream(InputStream inputStream) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                stringBuffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Any status other than 200, or a malformed URL or I/O error, leaves packageName null,
            // which onPostExecute treats as nothing to open.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.mContext.getString(R.string.redirect_url)).openConnection();
            if (httpURLConnection.getResponseCode() == 200) {
                this.packageName = readStream(httpURLConnection.getInputStream());
                return null;
            }
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A body of exactly "false" is the server's way to ask for no redirect.
        if (this.packageName == null || this.packageName.equals("false") || isPackageInstalled(this.packageName)) {
            return;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-Activity context,
            // from which Android only starts activities in a new task.
            this.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            this.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public boolean isPackageInstalled(String packageName) {
        return isAppInstalled(this.mContext, packageName);
    }
}
