/*
 * Turns JSON reply strings from the account service into state on an ObraTixAuth instance, or into
 * standalone results for the static parsers. Each parser first rejects a null or empty body, reads
 * one value with JSONTokener and requires it to be a JSONObject. Every parser except the RSA one
 * then checks the integer "code" field before it copies anything, so a rejected reply leaves
 * earlier fields as they were. Login, renew and refresh fill the session fields, my-info fills the
 * profile fields that mergeMyInfo copies elsewhere, and the RSA parser fills mRsa.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.a.AccountStore;
import com.obratix.android.a.AuthResultInfo;
import com.obratix.android.a.RsaKey;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds account state filled from server JSON replies. Instance parsers write into these fields
 * and throw ObraTixExceptionCode on an empty body, a non-object top level, or a rejected code.
 * The static coupon parsers return null or false instead of throwing.
 */
public class ObraTixAuth {

    /**
     * Set true by parseActivateResponse on success; parseRenewResponse and parseLoginResponse set
     * it true for code 0 and false for code 500001.
     */
    public boolean mActivate;
    /**
     * 用户名
     */
    public String mUName;
    /**
     * 用户头像url
     */
    public String mAvatar;
    /**
     * 用户大头像地址
     */
    public String mBig_Avatar;
    /**
     * Written from the "uid" key by parseMyInfoResponse, parseRenewResponse and
     * parseLoginResponse; an absent key stores an empty string, not null.
     */
    public String mMid;
    /**
     * Written from "access_key" by parseRenewResponse and parseLoginResponse only; a token refresh
     * does not change it.
     */
    public String mAccessKey;
    /**
     * Kept as the raw string from "expires"; when that key is absent the parsers store a fixed
     * default string instead.
     */
    public String mExpires;
    /**
     * Stays null until a reply with a non-empty rsa_key is parsed.
     */
    public RsaKey mRsa;
    /**
     * 优惠券
     */
    public AuthResultInfo mCoupon;

    public void parseActivateResponse(final String response) throws ObraTixExceptionCode {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode("empty response");
        }
        try {
            // nextValue reads only the first JSON value, so a body such as "[1]", "\"ok\"" or
            // "null" yields something other than a JSONObject and is rejected by the instanceof
            // test below.
            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                throw new ObraTixExceptionCode("invalid json");
            }
            JSONObject j = (JSONObject) json;
            // With no default, optInt returns 0 for an absent or non-numeric code, so a body of
            // "{}" counts as success and sets mActivate; the other instance parsers default to -1
            // and would reject it.
            int code = j.optInt("code");
            if (code != 0) {
                String msg = j.optString("message", "invalid response");
                throw new ObraTixExceptionCode(code, msg);
            }
            mActivate = true;
        } catch (JSONException e) {
            // Only the tokenizer can throw JSONException here, because every lookup uses the opt
            // methods; wrapping it gives callers a single exception type.
            throw new ObraTixExceptionCode(e);
        }
    }

    public void parseRefreshTokenResponse(final String response) throws ObraTixExceptionCode {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode("empty response");
        }
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                // This message carries the whole response body, unlike the activate parser's.
                throw new ObraTixExceptionCode("invalid json " + response);
            }

            JSONObject j = (JSONObject) json;

            int code = j.optInt("code", -1);
            if (code != 0) {
                String msg = j.optString("message", "invalid response");
                throw new ObraTixExceptionCode(code, msg);
            }

            // Only mExpires changes; mMid and mAccessKey keep their earlier values.
            mExpires = j.optString("expires", "1449716572000");

        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * parse get coupon response
     */
    public static AuthResultInfo parseGetCouponResponse(final Context context, final String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                return null;
            }
            JSONObject j = (JSONObject) json;
            // A missing code defaults to -1 and returns null, the same result as having no coupon,
            // so callers cannot tell a failed reply from an empty one.
            int code = j.optInt("code", -1);
            if (code != 0) {
                return null;
            }
            // parse coupon data
            int has_coupon = j.getInt("has_coupon");
            // getInt above and getString here throw JSONException when the key is absent, which
            // the catch turns into null; both keys must therefore exist even when no coupon is
            // offered.
            String coupon_no = j.getString("coupon_no");

            // A coupon is built only when has_coupon is exactly 1 and coupon_no is non-empty;
            // has_coupon 2, or coupon_no "", returns null without reading the remaining keys.
            if (has_coupon == 1 && !TextUtils.isEmpty(coupon_no)) {
                // Each of these six keys is required once a coupon exists; one missing key makes
                // the whole result null rather than a partly filled AuthResultInfo.
                String coupon_title = j.getString("title");
                String coupon_itemName = j.getString("item_name");
                String coupon_itemDesc = j.getString("item_desc");
                int coupon_status = j.getInt("coupon_status");
                String used_begin_time = j.getString("used_begin_time");
                String used_end_time = j.getString("used_end_time");
                return new AuthResultInfo(coupon_no, coupon_title, coupon_itemName, coupon_itemDesc, coupon_status,
                        used_begin_time, used_end_time);
            }
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * parse verify coupon response
     */
    public static boolean parseVerifyCouponResponse(final Context context, final String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        try {
            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                return false;
            }

            JSONObject j = (JSONObject) json;
            // Success rests on code alone; no other field is read, and an absent code defaults to
            // -1 and gives false.
            int code = j.optInt("code", -1);
            if (code != 0) {
                return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void parseMyInfoResponse(final String response) throws ObraTixExceptionCode {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode("empty response");
        }

        try {
            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                throw new ObraTixExceptionCode("invalid json");
            }

            final JSONObject j = (JSONObject) json;
            int code = j.optInt("code", -1);
            if (code != 0) {
                String msg = j.optString("message", "invalid response");
                throw new ObraTixExceptionCode(code, msg);
            }
            // optString yields an empty string for a missing key, so a successful reply without
            // "face" clears any earlier mAvatar.
            mMid = j.optString("uid");
            mUName = j.optString("uname");
            mAvatar = j.optString("face");
            mBig_Avatar = j.optString("s_face");
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Copies only the profile fields. mMid, mAccessKey and mExpires keep their current values.
     * Throws if myInfo is null.
     */
    public void mergeMyInfo(ObraTixAuth myInfo) {
        mUName = myInfo.mUName;
        mAvatar = myInfo.mAvatar;
        mBig_Avatar = myInfo.mBig_Avatar;
    }

    public String[] parseBuildOrderResponse(final String response)
            throws ObraTixExceptionCode {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode("empty response");
        }

        try {
            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                throw new ObraTixExceptionCode("invalid json");
            }

            JSONObject j = (JSONObject) json;
            // As in the activate parser, an absent code reads as 0 and is treated as success.
            int code = j.optInt("code");
            String cashier_url = j.optString("cashier_url");
            String order_no = j.optString("order_no");
            // optString never returns null, so both null tests always hold and any non-zero code
            // throws; a zero code returns the two values even when they are empty strings.
            if (code != 0 && cashier_url != null && order_no != null) {
                String msg = j.optString("message", "invalid response");
                throw new ObraTixExceptionCode(code, msg);
            }
            // Index 0 holds the cashier URL and index 1 the order number.
            return new String[]{cashier_url, order_no};
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    public void parseRenewResponse(final String response)
            throws ObraTixExceptionCode {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode("empty response");
        }

        try {
            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                throw new ObraTixExceptionCode("invalid json " + response);
            }

            final JSONObject j = (JSONObject) json;

            int code = j.optInt("code", -1);
            // Code 500001 passes this check alongside 0; for example a 500001 reply throws
            // nothing, still copies uid, access_key and expires, and leaves mActivate false.
            if (code != 0 && code != 500001) {
                String msg = j.optString("message", "invalid response");
                throw new ObraTixExceptionCode(code, msg);
            }
            // Evaluates to true for code 0, the only other value that reaches this line.
            mActivate = code != 500001;

            mMid = j.optString("uid");
            mAccessKey = j.optString("access_key");
            mExpires = j.optString("expires", "1449716572000");

        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    public boolean parseRegisterResponse(final Context context, final String response) throws ObraTixExceptionCode {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode("empty response");
        }

        try {

            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                throw new ObraTixExceptionCode("invalid json");
            }

            final JSONObject j = (JSONObject) json;
            int code = j.optInt("code", -1);
            if (code != 0) {
                // Error text comes from "msg" here, not "message", so a reply carrying only
                // "message" reports "invalid response".
                String msg = j.optString("msg", "invalid response");
                throw new ObraTixExceptionCode(code, msg);
            }
            // A missing uid throws and surfaces as ObraTixExceptionCode, so this method either
            // returns true or throws, never returning false.
            String uid = j.getString("uid");

            // The uid is handed to a new AccountStore under the key "uid" and is not written to
            // mMid.
            new AccountStore(context).put("uid", uid);
            return true;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    public void parseLoginResponse(final String response)
            throws ObraTixExceptionCode {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode("empty response");
        }

        try {

            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                throw new ObraTixExceptionCode("invalid json " + response);
            }

            final JSONObject j = (JSONObject) json;
            int code = j.optInt("code", -1);
            // Same acceptance rule as the renew parser: 0 and 500001 pass, any other code or an
            // absent one, read as -1, throws with the server message.
            if (code != 0 && code != 500001) {
                String msg = j.optString("message", "invalid response");
                throw new ObraTixExceptionCode(code, msg);
            }
            // Login fields are written only after the code check, so a rejected reply keeps the
            // stored mMid, mAccessKey and mExpires.
            mMid = j.optString("uid");
            mAccessKey = j.optString("access_key");
            mExpires = j.optString("expires", "1449716572000");
            // Code 0 gives true and 500001 gives false, matching parseRenewResponse.
            mActivate = code != 500001;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    public void parseRSAResponse(final String response)
            throws ObraTixExceptionCode {
        if (TextUtils.isEmpty(response)) {
            throw new ObraTixExceptionCode("empty response");
        }
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json == null || !(json instanceof JSONObject)) {
                throw new ObraTixExceptionCode("invalid json");
            }

            final JSONObject j = (JSONObject) json;

            // No code check comes first: a non-empty rsa_key alone decides success, and code and
            // message are read only to describe a failure.
            final String key = j.optString("rsa_key");

            if (TextUtils.isEmpty(key)) {
                int code = j.optInt("code", -1);
                String msg = j.optString("message", "invalid response");
                throw new ObraTixExceptionCode(code, msg);
            }

            RsaKey rsa = new RsaKey();
            // Removes the PEM header and footer and trims the ends, so "-----BEGIN PUBLIC
            // KEY-----\nABC\n-----END PUBLIC KEY-----" becomes "ABC"; line breaks inside a longer
            // key body remain.
            rsa.publicKey = key.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "").trim();
            // A missing hash is stored as an empty string and does not fail the parse.
            rsa.hash = j.optString("hash");
            // Assigned only after rsa is fully built, so a failed parse leaves the previous mRsa
            // in place.
            mRsa = rsa;

        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }
}
