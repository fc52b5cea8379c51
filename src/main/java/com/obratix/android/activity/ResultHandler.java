package com.obratix.android.activity;

import android.os.Handler;

/**
 * The screen's handler on its main thread.
 */
class ResultHandler extends Handler {

	ResultHandler(Login_RegActivity activity) {
		super(activity.getMainLooper());
	}
}
