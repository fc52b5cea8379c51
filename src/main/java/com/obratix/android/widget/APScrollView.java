package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling box of a panel.
 */
public class APScrollView extends ScrollView {

	public APScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
