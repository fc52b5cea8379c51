package com.obratix.android.activity;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;

/**
 * Finishes a login: profile and coupon of the logged-in account.
 */
class AuthTask extends AccountTask<ObraTixAuth, ObraTixAuth> {

	AuthTask(Login_RegActivity activity) {
		super(activity);
	}

	@Override
	ObraTixAuth run(ObraTixAuth auth) throws ObraTixExceptionCode {
		return readInfoAndCoupon(auth);
	}

	@Override
	void done(ObraTixAuth auth) {
		activity.onLoginResult(auth);
	}
}
