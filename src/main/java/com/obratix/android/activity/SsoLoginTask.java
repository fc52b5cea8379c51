package com.obratix.android.activity;

/**
 * Login with the access key that the client app handed over. The key comes without an expiry, so it is
 * renewed first.
 */
class SsoLoginTask extends QuickLoginTask {

	SsoLoginTask(Login_RegActivity activity) {
		super(activity, true);
	}
}
