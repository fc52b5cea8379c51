package com.obratix.android.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obratix.android.a.SdkConfig;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.LoginHelper;

import java.security.GeneralSecurityException;

/**
 * An account server round trip of the screen: shows the progress dialog, runs {@link #run} in the
 * background, then dismisses the dialog and hands the result to {@link #done}, or shows the error.
 */
abstract class AccountTask<P, R> extends AsyncTask<P, Void, Object> {

	final Login_RegActivity activity;

	AccountTask(Login_RegActivity activity) {
		this.activity = activity;
	}

	abstract R run(P param) throws ObraTixExceptionCode;

	abstract void done(R result);

	@Override
	protected void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(activity, null, "请稍候…");
	}

	@SafeVarargs
	@Override
	protected final Object doInBackground(P... params) {
		try {
			return run(params.length > 0 ? params[0] : null);
		} catch (ObraTixExceptionCode e) {
			return e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		if (result instanceof ObraTixExceptionCode) {
			LoginHelper.showError(activity, ((ObraTixExceptionCode) result).getMessage());
		} else {
			done((R) result);
		}
	}

	/** fetches a fresh RSA key and hash into auth; gives the encrypted password */
	static String encryptPassword(ObraTixAuth auth, String password) throws ObraTixExceptionCode {
		auth.parseRSAResponse(LoginHelper.post(SdkConfig.PATH_RSA));
		try {
			return auth.mRsa.encrypt(password);
		} catch (GeneralSecurityException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/** reads the account's profile, with the given key, into auth */
	static ObraTixAuth readMyInfo(ObraTixAuth auth, String accessKey) throws ObraTixExceptionCode {
		auth.parseMyInfoResponse(LoginHelper.post(SdkConfig.PATH_MY_INFO, "access_key", accessKey));
		return auth;
	}

	/** reads the profile and the coupon of auth's account into auth */
	ObraTixAuth readInfoAndCoupon(ObraTixAuth auth) throws ObraTixExceptionCode {
		readMyInfo(auth, auth.mAccessKey).mCoupon = ObraTixAuth.parseGetCouponResponse(activity,
				LoginHelper.post(SdkConfig.PATH_COUPON, "access_key", auth.mAccessKey));
		return auth;
	}
}
