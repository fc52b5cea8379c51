/*
 * Drives ObraTixAuth's reply parsers directly with hand-written JSON strings, under Robolectric so
 * that the parsers taking a Context can use the application. One test feeds a success reply to
 * each parser and checks the fields it fills. The other checks the error branches: a missing or
 * non-zero code, an empty or non-object body, an empty key, and coupon replies that hold no usable
 * coupon. The failure helper maps a call name to a parser and returns the ObraTixExceptionCode
 * that parser must throw.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obratix.android.a.AccountStore;
import com.obratix.android.a.AuthResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObraTixAuthTest {

	/**
	 * The register and coupon parsers take this application context, and register's uid is read
	 * back through AccountStore with it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final ObraTixAuth auth = new ObraTixAuth();

	/**
	 * Any call name other than rsa, renew or register runs the login parser. The trailing return
	 * null is never reached, because fail throws.
	 */
	private ObraTixExceptionCode failure(String call, String reply) {
		try {
			switch (call) {
			case "rsa": auth.parseRSAResponse(reply); break;
			case "renew": auth.parseRenewResponse(reply); break;
			case "register": auth.parseRegisterResponse(context, reply); break;
			default: auth.parseLoginResponse(reply);
			}
		} catch (ObraTixExceptionCode e) {
			return e;
		}
		fail(call + " accepted " + reply);
		return null;
	}

	@Test
	public void parsersReadEachReply() throws Exception {
		// The PEM header and footer are dropped, while the newline between the key lines stays,
		// giving "AB\nCD".
		auth.parseRSAResponse("{\"code\":0,\"rsa_key\":\"-----BEGIN PUBLIC KEY-----\\nAB\\nCD\\n-----END PUBLIC KEY-----\",\"hash\":\"h1\"}");
		assertEquals("AB\nCD", auth.mRsa.publicKey);
		assertEquals("h1", auth.mRsa.hash);
		auth.parseLoginResponse("{\"code\":0,\"uid\":\"7\",\"access_key\":\"k1\",\"expires\":\"99\"}");
		assertTrue(auth.mActivate);
		assertEquals("7 k1 99", auth.mMid + " " + auth.mAccessKey + " " + auth.mExpires);
		auth.parseRenewResponse("{\"code\":0,\"uid\":\"8\",\"access_key\":\"k2\"}");
		// The renew reply has no expires field, yet the test still expects mExpires to hold this
		// exact literal afterwards.
		assertEquals("8 k2 1449716572000", auth.mMid + " " + auth.mAccessKey + " " + auth.mExpires);
		auth.parseRefreshTokenResponse("{\"code\":0,\"expires\":\"5\"}");
		assertEquals("5", auth.mExpires);
		auth.parseMyInfoResponse("{\"code\":0,\"uid\":\"8\",\"uname\":\"n\",\"face\":\"f\",\"s_face\":\"s\"}");
		// mergeMyInfo carries uname, face and s_face into a fresh instance as mUName, mAvatar and
		// mBig_Avatar.
		ObraTixAuth merged = new ObraTixAuth();
		merged.mergeMyInfo(auth);
		assertEquals("n f s", merged.mUName + " " + merged.mAvatar + " " + merged.mBig_Avatar);
		auth.mActivate = false;
		auth.parseActivateResponse("{\"code\":0}");
		assertTrue(auth.mActivate);
		assertTrue(auth.parseRegisterResponse(context, "{\"code\":0,\"uid\":\"9\"}"));
		assertEquals("9", new AccountStore(context).get("uid"));
		AuthResultInfo coupon = ObraTixAuth.parseGetCouponResponse(context, "{\"code\":0,\"has_coupon\":1,"
				+ "\"coupon_no\":\"C1\",\"title\":\"t\",\"item_name\":\"i\",\"item_desc\":\"d\",\"coupon_status\":0,"
				+ "\"used_begin_time\":\"b\",\"used_end_time\":\"e\"}");
		assertEquals("i C1 b e", coupon.getName() + " " + coupon.getIdSuffix() + " " + coupon.getStartTime() + " "
				+ coupon.getEndTime());
		assertTrue(ObraTixAuth.parseVerifyCouponResponse(context, "{\"code\":0}"));
		assertArrayEquals(new String[] { "u", "o" },
				auth.parseBuildOrderResponse("{\"code\":0,\"cashier_url\":\"u\",\"order_no\":\"o\"}"));
	}

	@Test
	public void branchesOfMissingCodeNotActivatedEmptyKeyAndNoCoupon() throws Exception {
		// An activate reply with no code still counts as activated, while renew with no code fails
		// with code -1.
		auth.parseActivateResponse("{}");
		assertTrue(auth.mActivate);
		assertEquals(-1, failure("renew", "{}").code);
		assertEquals("invalid response", failure("login", "{\"uid\":\"3\"}").getMessage());
		// The rejected login left mMid unset.
		assertNull(auth.mMid);

		// Code 500001 is no error: the key is stored, but the account stays not activated.
		auth.parseLoginResponse("{\"code\":500001,\"uid\":\"4\",\"access_key\":\"k4\"}");
		assertFalse(auth.mActivate);
		assertEquals("k4", auth.mAccessKey);

		// The server's code and message travel in the exception, and no mRsa is built from the
		// empty key.
		ObraTixExceptionCode noKey = failure("rsa", "{\"code\":-3,\"message\":\"busy\",\"rsa_key\":\"\"}");
		assertEquals("-3 busy", noKey.code + " " + noKey.getMessage());
		assertNull(auth.mRsa);

		// A register error takes its message from the reply's msg field.
		assertEquals("taken", failure("register", "{\"code\":-1002,\"msg\":\"taken\"}").getMessage());
		assertEquals("empty response", failure("login", "").getMessage());
		assertEquals("invalid json", failure("rsa", "[]").getMessage());

		// No coupon results from has_coupon 0, from an empty coupon_no, or from a non-zero code.
		assertNull(ObraTixAuth.parseGetCouponResponse(context, "{\"code\":0,\"has_coupon\":0,\"coupon_no\":\"C\"}"));
		assertNull(ObraTixAuth.parseGetCouponResponse(context, "{\"code\":0,\"has_coupon\":1,\"coupon_no\":\"\"}"));
		assertNull(ObraTixAuth.parseGetCouponResponse(context, "{\"code\":-1}"));
		assertFalse(ObraTixAuth.parseVerifyCouponResponse(context, "{\"code\":2}"));
	}
}
