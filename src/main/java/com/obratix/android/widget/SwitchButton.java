/*
 * A button that flips a checked flag on each click and labels itself 显示 when checked and 隐藏 when
 * not. It hands each new state to its single listener.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A two-state button (checked: the password is hidden); a click toggles it and tells the listener.
 */
public class SwitchButton extends Button implements View.OnClickListener {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	/**
	 * Starts checked, matching the label the constructor sets without calling the listener.
	 */
	private boolean checked = true;
	private OnCheckedChangeListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("显示");
		setOnClickListener(this);
	}

	/**
	 * The listener hears every call, even one that leaves the state unchanged.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		setText(checked ? "显示" : "隐藏");
		if (listener != null) {
			listener.onCheckedChanged(checked);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		setChecked(!checked);
	}
}
