/*
 * Logs in with a saved token, renewing it first when the task is built with tokenInvalid, and
 * writes the new token and expiry into params. It then reads the profile and copies the uid and
 * nickname into params; done gives the screen's loginParams and the auth to onTokenLoginResult.
 */
package com.obratix.android.activity;

import com.obratix.android.a.LoginParams;
import com.obratix.android.a.SdkConfig;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.LoginHelper;

/**
 * Login with the saved token: renews it first when it has expired, then reads the profile.
 */
class QuickLoginTask extends AccountTask<LoginParams, ObraTixAuth> {

	private final boolean tokenInvalid;

	QuickLoginTask(Login_RegActivity activity, boolean tokenInvalid) {
		super(activity);
		this.tokenInvalid = tokenInvalid;
	}

	@Override
	ObraTixAuth run(LoginParams params) throws ObraTixExceptionCode {
		ObraTixAuth auth = new ObraTixAuth();
		if (tokenInvalid) {
			auth.parseRenewResponse(LoginHelper.post(SdkConfig.PATH_RENEW, "access_key", params.accessToken));
			// params is changed in place, so the caller's object carries the renewed token.
			params.accessToken = auth.mAccessKey;
			params.expireTimes = Long.parseLong(auth.mExpires);
		}
		// This uses the renewed token when a renewal happened, and the saved token otherwise.
		readMyInfo(auth, params.accessToken);
		params.uid = auth.mMid;
		params.nickname = auth.mUName;
		return auth;
	}

	@Override
	void done(ObraTixAuth auth) {
		activity.onTokenLoginResult(activity.loginParams, auth);
	}
}
