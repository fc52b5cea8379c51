/*
 * Stand-in for the account server that the account SDK talks to: a small HTTP server on 127.0.0.1
 * holding accounts, activation codes, coupons, access keys and an RSA key pair, replying as
 * ObraTixAuth's parsers read. Its state is set by the caller.
 */
package servers;

import com.obratix.android.a.SdkConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

	private static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;

	/** The paths received, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final KeyPair keys;
	private final Set<String> hashes = new HashSet<String>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private int nextUid = 10001;

	private static class Account {
		String uid, name, password, activationCode;
		JSONObject coupon;
	}

	private static class Token {
		Account account;
		long expires;
	}

	public AccountServer() throws IOException, GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address for SdkConfig.serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String addAccount(String name, String password) {
		Account account = new Account();
		account.uid = String.valueOf(nextUid++);
		account.name = name;
		account.password = password;
		accounts.put(name, account);
		return account.uid;
	}

	/** The account's logins answer 500001 until this code activates it. */
	public synchronized void needActivation(String name, String activationCode) {
		accounts.get(name).activationCode = activationCode;
	}

	public synchronized void giveCoupon(String name, String couponNo, String title, String itemName,
			String itemDesc, String usedBegin, String usedEnd) throws JSONException {
		accounts.get(name).coupon = new JSONObject().put("has_coupon", 1).put("coupon_no", couponNo)
				.put("title", title).put("item_name", itemName).put("item_desc", itemDesc)
				.put("coupon_status", 0).put("used_begin_time", usedBegin).put("used_end_time", usedEnd);
	}

	/** A new access key for the account, valid until expiresMillis. */
	public synchronized String issueToken(String name, long expiresMillis) {
		Token token = new Token();
		token.account = accounts.get(name);
		token.expires = expiresMillis;
		String key = UUID.randomUUID().toString().replace("-", "");
		tokens.put(key, token);
		return key;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String reply;
		try {
			reply = answer(path, form).toString();
		} catch (JSONException | GeneralSecurityException | RuntimeException e) {
			reply = "{\"code\":-400,\"message\":\"bad request\"}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized JSONObject answer(String path, Map<String, String> form)
			throws JSONException, GeneralSecurityException {
		Token token = tokens.get(form.get("access_key"));
		boolean tokenValid = token != null && token.expires > System.currentTimeMillis();
		switch (path) {
		case SdkConfig.PATH_RSA: {
			String hash = UUID.randomUUID().toString().substring(0, 16);
			hashes.add(hash);
			String pem = "-----BEGIN PUBLIC KEY-----\n"
					+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(keys.getPublic().getEncoded())
					+ "\n-----END PUBLIC KEY-----";
			return new JSONObject().put("code", 0).put("rsa_key", pem).put("hash", hash);
		}
		case SdkConfig.PATH_LOGIN: {
			Account account = accounts.get(form.get("userid"));
			if (account == null || !account.password.equals(decryptPassword(form.get("pwd")))) {
				return error(-629, "用户名或密码错误");
			}
			return tokenReply(account).put("code", account.activationCode != null ? 500001 : 0);
		}
		case SdkConfig.PATH_REGISTER: {
			String password = decryptPassword(form.get("pwd"));
			if (password == null) {
				return new JSONObject().put("code", -400).put("msg", "密码无效");
			}
			if (accounts.containsKey(form.get("uname"))) {
				return new JSONObject().put("code", -1002).put("msg", "用户名已存在");
			}
			return new JSONObject().put("code", 0).put("uid", addAccount(form.get("uname"), password));
		}
		case SdkConfig.PATH_ACTIVATE:
			if (token == null || token.account.activationCode == null
					|| !token.account.activationCode.equals(form.get("code"))) {
				return error(-105, "激活码错误");
			}
			token.account.activationCode = null;
			return new JSONObject().put("code", 0);
		case SdkConfig.PATH_MY_INFO:
			if (!tokenValid) {
				return error(-101, "access_key 无效或已过期");
			}
			return new JSONObject().put("code", 0).put("uid", token.account.uid)
					.put("uname", token.account.name)
					.put("face", url() + "/face/" + token.account.uid + ".jpg")
					.put("s_face", url() + "/face/" + token.account.uid + "_s.jpg");
		case SdkConfig.PATH_RENEW:
			if (token == null) {
				return error(-101, "access_key 无效");
			}
			tokens.remove(form.get("access_key"));
			return tokenReply(token.account).put("code", 0);
		case SdkConfig.PATH_COUPON:
			if (!tokenValid) {
				return error(-101, "access_key 无效或已过期");
			}
			if (token.account.coupon == null) {
				return new JSONObject().put("code", 0).put("has_coupon", 0).put("coupon_no", "");
			}
			return new JSONObject(token.account.coupon.toString()).put("code", 0);
		default:
			return error(-404, "no such call");
		}
	}

	private JSONObject tokenReply(Account account) throws JSONException {
		long expires = System.currentTimeMillis() + TOKEN_LIFETIME;
		return new JSONObject().put("uid", account.uid).put("access_key", issueToken(account.name, expires))
				.put("expires", String.valueOf(expires));
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	/** The password from "hash + password" under the served key, once per hash; null when not so. */
	private String decryptPassword(String pwd) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		String plain = new String(cipher.doFinal(Base64.getDecoder().decode(pwd)), StandardCharsets.UTF_8);
		for (String hash : hashes) {
			if (plain.startsWith(hash)) {
				hashes.remove(hash);
				return plain.substring(hash.length());
			}
		}
		return null;
	}
}
