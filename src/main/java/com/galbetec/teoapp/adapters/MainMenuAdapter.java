/*
 * Binds a fixed Object[][] to grid cells. getView inflates the layout field, or reuses
 * convertView, then sets column 0 as the label text and column 1 as the image resource. A row
 * whose first two columns are not a String and an Integer fails with a ClassCastException.
 */
package com.galbetec.teoapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbetec.teoapp.lib.R;

/**
 * Grid cell with an icon and a label. Row: label, drawable id, then any extra fields.
 */
public class MainMenuAdapter extends BaseAdapter {
	Context context;
	Object[][] data;
	/**
	 * Subclasses overwrite this in their constructor, before any getView, so recycled cells come
	 * from the same layout.
	 */
	int layout = R.layout.menu_item;

	public MainMenuAdapter(Context context, Object[][] data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole row array, not just its label.
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		((TextView) v.findViewById(R.id.text)).setText((String) data[position][0]);
		((ImageView) v.findViewById(R.id.image)).setImageResource((Integer) data[position][1]);
		return v;
	}
}
