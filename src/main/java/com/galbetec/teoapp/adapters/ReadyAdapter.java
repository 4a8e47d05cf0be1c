/*
 * Reuses the menu cell binding with the ready_item layout and adds column 2 as a percentage, so a
 * row {title, icon, 75} shows "75%".
 */
package com.galbetec.teoapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbetec.teoapp.lib.R;

/**
 * Readiness cell. Row: category title, drawable id, percent.
 */
public class ReadyAdapter extends MainMenuAdapter {

	public ReadyAdapter(Context context, Object[][] data) {
		super(context, data);
		layout = R.layout.ready_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		((TextView) v.findViewById(R.id.percent)).setText(data[position][2] + "%");
		return v;
	}
}
