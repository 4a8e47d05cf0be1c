/*
 * Lists saved test results from an array of ParseObjects, one row each, reading each object's
 * creation time and its pass, mistakes and time fields into the history_item layout.
 */
package com.galbetec.teoapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;
import com.galbetec.teoapp.lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saved test result row: date, pass or fail, mistakes and time.
 */
public class TestHistoryAdapter extends BaseAdapter {
	Context context;
	ParseObject[] data;

	public TestHistoryAdapter(Context context, ParseObject[] data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
		// mistakes is read as an int and time as a string; each is shown after its label exactly
		// as stored.
		ParseObject o = data[position];
		// getCreatedAt is null for an object never saved, and the date cell is then left blank.
		// Otherwise a result saved at 2:30 pm on 15 May 1990 shows as 15/05/1990 14:30.
		Date date = o.getCreatedAt();
		((TextView) v.findViewById(R.id.date)).setText(date == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date));
		((TextView) v.findViewById(R.id.status)).setText(o.getBoolean("pass") ? "עבר" : "נכשל");
		((TextView) v.findViewById(R.id.mistakes)).setText("טעויות: " + o.getInt("mistakes"));
		((TextView) v.findViewById(R.id.time)).setText("זמן: " + o.getString("time"));
		return v;
	}
}
