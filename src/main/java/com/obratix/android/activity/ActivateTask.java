/*
 * Sends the access token and the typed code to the activate path off the main thread, parsing the
 * reply into the screen's authInfo, and then on the main thread starts the screen's auth step to
 * finish the login.
 */
package com.obratix.android.activity;

import com.obratix.android.a.LoginParams;
import com.obratix.android.a.SdkConfig;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.LoginHelper;

/**
 * Activates the account with the typed code, then finishes the login.
 */
class ActivateTask extends AccountTask<LoginParams, Void> {

	ActivateTask(Login_RegActivity activity) {
		super(activity);
	}

	@Override
	Void run(LoginParams params) throws ObraTixExceptionCode {
		// If the reply throws ObraTixExceptionCode, AccountTask shows the error and done never
		// runs.
		activity.authInfo.parseActivateResponse(LoginHelper.post(SdkConfig.PATH_ACTIVATE, "access_key",
				params.accessToken, "code", params.activateCode));
		return null;
	}

	@Override
	void done(Void result) {
		activity.runAuthTask();
	}
}
