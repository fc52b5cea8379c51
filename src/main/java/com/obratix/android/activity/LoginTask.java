package com.obratix.android.activity;

import com.obratix.android.a.LoginParams;
import com.obratix.android.a.SdkConfig;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.LoginHelper;

/**
 * Password login: RSA key, login, then profile and coupon; an account not yet activated goes to the
 * activate panel.
 */
class LoginTask extends AccountTask<LoginParams, ObraTixAuth> {

	LoginTask(Login_RegActivity activity) {
		super(activity);
	}

	@Override
	ObraTixAuth run(LoginParams params) throws ObraTixExceptionCode {
		ObraTixAuth auth = new ObraTixAuth();
		String pwd = encryptPassword(auth, params.password);
		auth.parseLoginResponse(LoginHelper.post(SdkConfig.PATH_LOGIN, "userid", params.username, "pwd", pwd));
		return auth.mActivate ? readInfoAndCoupon(auth) : auth;
	}

	@Override
	void done(ObraTixAuth auth) {
		if (auth.mActivate) {
			activity.onLoginResult(auth);
		} else {
			activity.authInfo = auth;
			activity.showActivatePanel();
		}
	}
}
