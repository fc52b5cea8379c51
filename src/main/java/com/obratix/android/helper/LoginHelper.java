/*
 * Provides the login screens with toasts, username and password checks, and the saved login read
 * back from AccountStore. It also sends form POSTs to the account server: post joins
 * SdkConfig.serverUrl and the path, returns the reply as UTF-8 text, and turns any IOException
 * into an ObraTixExceptionCode with code -1.
 */
package com.obratix.android.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obratix.android.a.AccountStore;
import com.obratix.android.a.LoginParams;
import com.obratix.android.a.SdkConfig;
import com.obratix.android.api.ObraTixExceptionCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Messages, input rules, the saved login and the account server's requests.
 */
public class LoginHelper {

	/**
	 * Anchored, so the whole name must match: 2 to 32 word characters, CJK characters from U+4E00
	 * to U+9FA5, '@', '.' or '-'.
	 */
	private static final Pattern USERNAME = Pattern.compile("^[\\w\\u4e00-\\u9fa5@.\\-]{2,32}$");
	/**
	 * Any 6 to 16 non-whitespace characters; "123" fails on length.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showError(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** 2 to 32 letters, digits, CJK characters or _ @ . - */
	public static boolean isValidUsername(String username) {
		return USERNAME.matcher(username).matches();
	}

	/** 6 to 16 characters, no white space */
	public static boolean isValidPassword(String password) {
		return PASSWORD.matcher(password).matches();
	}

	public static boolean isTokenValid(LoginParams params) {
		// Compared with the current epoch milliseconds, so an expiry equal to now already counts
		// as expired.
		return params.expireTimes > System.currentTimeMillis();
	}

	/** the saved account, or null when none has a token */
	public static LoginParams loadLoginParams(Context context) {
		AccountStore store = new AccountStore(context);
		LoginParams params = new LoginParams();
		params.accessToken = store.get("access_token");
		// Without a token nothing else is read.
		if (TextUtils.isEmpty(params.accessToken)) {
			return null;
		}
		params.uid = store.get("uid");
		params.username = store.get("username");
		params.nickname = store.get("nickname");
		// A saved time that is not decimal text makes Long.parseLong throw NumberFormatException.
		params.expireTimes = Long.parseLong(store.get("expire_times"));
		params.loginTime = Long.parseLong(store.get("last_login_time"));
		return params;
	}

	/** POSTs the name / value pairs as a form to the account server; gives the reply text */
	public static String post(String path, String... pairs) throws ObraTixExceptionCode {
		try {
			StringBuilder form = new StringBuilder();
			// pairs alternate name and value, so the count must be even; ("a", "1", "b", "x y")
			// becomes a=1&b=x+y.
			for (int i = 0; i < pairs.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.serverUrl + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// For an HTTP error status getInputStream throws, and the caller gets an
			// ObraTixExceptionCode with code -1.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			throw new ObraTixExceptionCode(e);
		}
	}
}
