package com.obratix.android.activity;

/**
 * Login with the access key that the client app handed over.
 */
class SsoLoginTask extends QuickLoginTask {

	SsoLoginTask(Login_RegActivity activity) {
		super(activity, false);
	}
}
