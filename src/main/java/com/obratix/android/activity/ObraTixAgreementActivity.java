/*
 * Shows the terms string in a TextView built in code, with no layout file.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obratix.android.R;

/**
 * Shows the terms of service.
 */
public class ObraTixAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView terms = new TextView(this);
		terms.setText(R.string.obratix_terms);
		// The ScrollView lets long terms scroll and holds a single child.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(terms);
		setContentView(scroll);
	}
}
