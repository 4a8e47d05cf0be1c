/*
 * Measures the list against an AT_MOST height of MEASURED_SIZE_MASK, so all rows get laid out at
 * their full height and the list never needs its own scrolling. The measured height is then stored
 * in the layout params, which must exist before onMeasure runs.
 */
package com.galbetec.teoapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class StaticListView extends ListView {
    public StaticListView(Context context) {
        super(context);
    }

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST));
        getLayoutParams().height = getMeasuredHeight();
    }
}
