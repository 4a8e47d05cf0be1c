package com.galbetec.teoapp.adapters;

import android.content.Context;

import com.galbetec.teoapp.lib.R;

/**
 * Study topic row with an icon and a title. Row: title, drawable id.
 */
public class StudyAdapter extends MainMenuAdapter {

	public StudyAdapter(Context context, Object[][] data) {
		super(context, data);
		layout = R.layout.study_item;
	}
}
