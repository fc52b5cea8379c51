/*
 * Registers the typed name, email and encrypted password off the main thread, then on success
 * starts a LoginTask with the screen's loginParams.
 */
package com.obratix.android.activity;

import com.obratix.android.a.SdkConfig;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.LoginHelper;

/**
 * Registers the typed account, then logs in with it.
 */
class RegisterTask extends AccountTask<Void, Void> {

	RegisterTask(Login_RegActivity activity) {
		super(activity);
	}

	@Override
	Void run(Void param) throws ObraTixExceptionCode {
		ObraTixAuth auth = new ObraTixAuth();
		// encryptPassword first fetches a fresh RSA key and hash into auth; the register request
		// is sent only after that.
		String pwd = encryptPassword(auth, activity.password);
		auth.parseRegisterResponse(activity, LoginHelper.post(SdkConfig.PATH_REGISTER, "uname", activity.username,
				"email", activity.email, "pwd", pwd));
		return null;
	}

	@Override
	void done(Void result) {
		// Runs only when registration did not throw; the login makes its own RSA round trip.
		new LoginTask(activity).execute(activity.loginParams);
	}
}
