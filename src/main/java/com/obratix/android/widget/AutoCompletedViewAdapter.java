/*
 * Builds e-mail suggestions from the typed text: the part before '@' is joined with each entry of
 * Login_RegActivity.emailSuffixes that starts with the text typed from the '@' on.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.obratix.android.activity.Login_RegActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail suggestions: the typed name with each known suffix that fits what follows its '@'.
 */
public class AutoCompletedViewAdapter extends ArrayAdapter<String> {

	public AutoCompletedViewAdapter(Context context) {
		super(context, android.R.layout.simple_dropdown_item_1line);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence typed) {
				List<String> list = new ArrayList<String>();
				String text = typed == null ? "" : typed.toString();
				int at = text.indexOf('@');
				String name = at < 0 ? text : text.substring(0, at);
				for (String suffix : Login_RegActivity.emailSuffixes) {
					if (name.length() > 0 && suffix.startsWith(text.substring(name.length()))) {
						list.add(name + suffix);
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence typed, FilterResults results) {
				// Replaces the previous suggestions wholesale with the new list.
				clear();
				addAll((List<String>) results.values);
			}
		};
	}
}
