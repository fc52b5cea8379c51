/*
 * Robolectric tests of Login_RegActivity talking to a local AccountServer, with login reports sent
 * to a local StatsCollector. Each test opens the activity with the calling pid and a mode, then
 * drives it by typing and clicking. It reads the outcome from toasts, the visible panel, the paths
 * the server received and the JSON the activity leaves in PendingResults.results under PID.
 * AsyncTask work runs on a paused executor that settle() drains together with the main looper, so
 * each click returns only after the requests it started have finished.
 */
package com.obratix.android.activity;

import static com.obratix.android.utils.ViewIds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obratix.android.a.AccountStore;
import com.obratix.android.a.SdkConfig;
import com.obratix.android.helper.PendingResults;
import com.ralvatec.platformanalytic.Constant;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servers.AccountServer;
import servers.StatsCollector;

@RunWith(RobolectricTestRunner.class)
public class LoginRegActivityTest {

	/**
	 * Sent as the CallingPid extra and used as the key of both PendingResults maps.
	 */
	private static final int PID = 777;
	/**
	 * This exact object goes into PendingResults.locks, so the game thread in the password-login
	 * test waits on the same monitor the activity finds there.
	 */
	private final Integer lock = Integer.valueOf(PID);
	/**
	 * Holds AsyncTask work until runAll is called, so requests run only inside settle().
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private AccountServer server;
	private StatsCollector collector;
	private String uid;
	private Login_RegActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new AccountServer();
		collector = new StatsCollector();
		SdkConfig.serverUrl = server.url();
		// Login reports go to the collector so their query can be checked.
		Constant.notify_url = collector.url();
		// player1 exists from the start, and the returned uid is what results are checked against.
		uid = server.addAccount("player1", "secret1");
		ShadowPausedAsyncTask.overrideExecutor(background);
		PendingResults.locks.put(PID, lock);
	}

	@After
	public void tearDown() {
		server.stop();
		collector.stop();
	}

	private Login_RegActivity open(String mode) {
		// appId, channel and serverId reappear in the analytics query checked later.
		Intent intent = new Intent().putExtra("CallingPid", PID).putExtra("intent", mode).putExtra("appId", "app1")
				.putExtra("channel", "ch1").putExtra("serverId", "s1");
		// Clearing here makes requests() see only what this opening and its clicks sent.
		server.requests.clear();
		return activity = Robolectric.buildActivity(Login_RegActivity.class, intent).setup().get();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	private void settle() {
		// Idles the main thread, then runs queued background tasks, and repeats while a pass still
		// ran some. This is needed because a finished task posts to the main thread, and that may
		// start the next request.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	private void login(String name, String password) {
		type(loginUsernameInput, name);
		type(loginPasswordInput, password);
		click(loginButton);
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private JSONObject result() throws Exception {
		return new JSONObject(PendingResults.results.get(PID));
	}

	private void requests(String... paths) {
		// Paths must match in both number and order.
		assertEquals(Arrays.asList(paths), server.requests);
	}

	/**
	 * Saves player1 under the keys LoginHelper.loadLoginParams reads, with a server-issued token
	 * expiring at expires, in epoch milliseconds.
	 */
	private void saveAccount(long expires) {
		AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
		store.put("username", "player1");
		store.put("access_token", server.issueToken("player1", expires));
		store.put("expire_times", String.valueOf(expires));
		store.put("last_login_time", "1");
	}

	/** the client app, installed and logged in */
	private void clientAppLoggedIn() {
		// Registers the client app's SSO activity so the activity finds the app installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("tv.danmaku.bili", "tv.danmaku.bili.activities.login.SSOActivity"));
		// Content queries then get a cursor whose first row holds 1 in every int column, which the
		// tests treat as the client app being logged in.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getInt(int column) {
				return 1;
			}

			public void close() {
			}
		});
	}

	@Test
	public void opensLoginPanelOrAccountPanel() {
		open("login");
		// With neither the client app nor a saved account, the login panel opens; once the client
		// app is logged in, the account panel opens instead.
		assertTrue(shown(loginLayout) && !shown(accountLayout));
		clientAppLoggedIn();
		open("login");
		assertTrue(shown(accountLayout) && !shown(loginLayout));
		saveAccount(System.currentTimeMillis() + 60000);
		open("login");
		assertTrue(shown(accountLayout));
		assertEquals("已登录bilibili账号:player1", ((TextView) activity.findViewById(loggedInText)).getText().toString());
	}

	@Test
	public void passwordLoginWakesTheGameSavesTheAccountAndReportsIt() throws Exception {
		// A result left over from an earlier test would stop the game thread from waiting.
		PendingResults.results.remove(PID);
		Thread game = new Thread(() -> {
			synchronized (lock) {
				try {
					// The check comes before wait under the lock, so a result stored before
					// waiting began is still seen, and an early wake-up waits again.
					while (!PendingResults.results.containsKey(PID)) {
						lock.wait();
					}
				} catch (InterruptedException e) {
				}
			}
		});
		game.start();
		open("login");
		login("player1", "secret1");
		requests(SdkConfig.PATH_RSA, SdkConfig.PATH_LOGIN, SdkConfig.PATH_MY_INFO, SdkConfig.PATH_COUPON);
		JSONObject result = result();
		assertEquals("1", result.getString("result"));
		assertEquals(uid, result.getString("uid"));
		// join returns as soon as the game thread is woken; the 5 s is only an upper bound.
		game.join(5000);
		assertFalse(game.isAlive());
		assertTrue(activity.isFinishing());
		AccountStore store = new AccountStore(activity);
		assertEquals(result.getString("access_token"), store.get("access_token"));
		// The typed password is saved alongside the token.
		assertEquals("secret1", store.get("original_password"));
		// settle() does not run the report, so the test polls up to 200 times 50 ms, that is 10 s.
		for (int i = 0; i < 200 && collector.queries.isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The query starts with the action, name and uid, then the channel, app and server ids
		// from open().
		assertTrue(collector.queries.get(0).startsWith(
				"action=login&user_name=player1&user_id=" + uid + "&channel_id=ch1&app_id=app1&server_id=s1&"));
	}

	@Test
	public void registersThenLogsIn() throws Exception {
		open("login");
		// The register link switches panels within the same activity.
		click(registerLinkButton);
		assertTrue(shown(registerLayout) && !shown(loginLayout));
		open("register");
		type(registerUsernameInput, "newbie");
		type(emailInput, "newbie@qq.com");
		type(registerPasswordInput, "secret2");
		((CheckBox) activity.findViewById(agreeCheckBox)).setChecked(true);
		click(registerButton);
		// Registering is followed by a full login, which calls PATH_RSA a second time.
		requests(SdkConfig.PATH_RSA, SdkConfig.PATH_REGISTER, SdkConfig.PATH_RSA, SdkConfig.PATH_LOGIN,
				SdkConfig.PATH_MY_INFO, SdkConfig.PATH_COUPON);
		assertEquals("newbie", result().getString("username"));
		assertEquals(result().getString("uid"), new AccountStore(activity).get("uid"));
	}

	@Test
	public void loginOfAnAccountNotYetActivatedActivatesThenLogsIn() throws Exception {
		// player1 now needs the code ACT-1 before the login completes.
		server.needActivation("player1", "ACT-1");
		open("login");
		login("player1", "secret1");
		assertTrue(shown(activateLayout));
		// The activation panel holds the result back until the code is accepted.
		assertFalse(PendingResults.results.containsKey(PID));
		type(activationCodeInput, "ACT-1");
		click(activateButton);
		// The activation call takes the place of a second login; the info and coupon calls follow
		// as usual.
		requests(SdkConfig.PATH_RSA, SdkConfig.PATH_LOGIN, SdkConfig.PATH_ACTIVATE, SdkConfig.PATH_MY_INFO,
				SdkConfig.PATH_COUPON);
		assertEquals(uid, result().getString("uid"));
	}

	@Test
	public void startGameWithTheSavedTokenRenewsItOnlyWhenExpired() throws Exception {
		// An unexpired saved token is used as it is, so only the user info is fetched.
		saveAccount(System.currentTimeMillis() + 60000);
		String token = new AccountStore(RuntimeEnvironment.getApplication()).get("access_token");
		open("login");
		click(startGameButton);
		requests(SdkConfig.PATH_MY_INFO);
		assertEquals(token, result().getString("access_token"));
		assertEquals(uid, result().getString("uid"));

		// An expired token is renewed first, and the new token and expiry are both saved and
		// returned.
		saveAccount(System.currentTimeMillis() - 1000);
		open("login");
		click(startGameButton);
		requests(SdkConfig.PATH_RENEW, SdkConfig.PATH_MY_INFO);
		String renewed = result().getString("access_token");
		assertEquals(renewed, new AccountStore(activity).get("access_token"));
		assertTrue(Long.parseLong(result().getString("expire_times")) > System.currentTimeMillis());
	}

	@Test
	public void startGameWithoutSavedAccountAsksTheClientApp() throws Exception {
		// With no saved account, start game asks the client app to authorize.
		clientAppLoggedIn();
		open("login");
		click(startGameButton);
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("tv.danmaku.bili.action.AUTHORIZE", asked.getAction());
		// The access_key the client app returns is renewed before the info call.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putExtra("access_key", server.issueToken("player1", System.currentTimeMillis() + 60000)));
		settle();
		requests(SdkConfig.PATH_RENEW, SdkConfig.PATH_MY_INFO);
		assertEquals(uid, result().getString("uid"));
		assertTrue(Long.parseLong(result().getString("expire_times")) > System.currentTimeMillis());

		// Three failed answers: a cancel with no data, a success without access_key, and a success
		// with no extras. Each returns to the login panel with a toast and no result.
		for (Intent answer : new Intent[] { null, new Intent().putExtra("other", 1), new Intent() }) {
			// Clearing the store means every pass has no saved account and goes to the client app.
			new AccountStore(activity).clear();
			open("login");
			click(startGameButton);
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
					answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
			assertTrue(shown(loginLayout));
			assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("授权登录失败"));
			assertFalse(PendingResults.results.containsKey(PID));
		}
	}

	@Test
	public void couponShowsTheResultPanelThenConfirmOrBackReturnsTheLogin() throws Exception {
		// A coupon makes the login stop on the result panel, showing the coupon's name, number and
		// period.
		server.giveCoupon("player1", "C-001", "礼包", "金币礼包", "100 金币", "2024-01-01", "2024-12-31");
		for (boolean confirm : new boolean[] { true, false }) {
			open("login");
			login("player1", "secret1");
			assertTrue(shown(resultLayout));
			assertEquals("金币礼包", ((TextView) activity.findViewById(resultNameText)).getText().toString());
			assertEquals("券号：C-001", ((TextView) activity.findViewById(resultIdText)).getText().toString());
			assertEquals("2024-01-01 ~ 2024-12-31", ((TextView) activity.findViewById(resultPeriodText)).getText().toString());
			// The result waits until the panel is confirmed or dismissed with back.
			assertFalse(PendingResults.results.containsKey(PID));
			if (confirm) {
				click(resultConfirmButton);
			} else {
				activity.onBackPressed();
			}
			// Confirming and pressing back hand over the same login result.
			assertEquals(uid, result().getString("uid"));
		}
	}

	@Test
	public void backAndCloseCancelInEachModeAndForgotPasswordClosesWithoutResult() throws Exception {
		open("login");
		click(registerLinkButton);
		// Close on the register panel only returns to the login panel.
		click(closeButton);
		assertTrue(shown(loginLayout) && !shown(registerLayout) && !activity.isFinishing());
		// Back on the login panel cancels with result -1, error 6001 and the login message.
		click(backButton);
		assertEquals(-1, result().getInt("result"));
		assertEquals(6001, result().getInt("error_code"));
		assertEquals("用户取消登录", result().getString("error_msg"));

		open("register");
		// Opened in register mode, back cancels with the register message instead.
		activity.onBackPressed();
		assertEquals("用户取消注册", result().getString("error_msg"));

		// With a saved account the screen opens on the account panel, and back there cancels as
		// well.
		saveAccount(System.currentTimeMillis() + 60000);
		open("login");
		activity.onBackPressed();
		assertEquals(-1, result().getInt("result"));

		open("login");
		// Forgot password finishes the activity without writing a result.
		click(forgotPasswordLink);
		assertTrue(activity.isFinishing());
		assertFalse(PendingResults.results.containsKey(PID));
	}

	@Test
	public void termsEmailSuggestionsAndPasswordSwitches() throws Exception {
		open("register");
		// The terms button opens ObraTixAgreementActivity, whose scrolled text starts with the
		// terms heading.
		click(registerTermsButton);
		assertEquals(ObraTixAgreementActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Activity terms = Robolectric.setupActivity(ObraTixAgreementActivity.class);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("服务条款"));

		// Filtering runs off the main thread, so the test idles the looper up to 200 times, 10 ms
		// apart, until the suggestion is published.
		activity.emailAdapter.getFilter().filter("bob@16");
		for (int i = 0; i < 200 && activity.emailAdapter.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, activity.emailAdapter.getCount());
		assertEquals("bob@163.com", activity.emailAdapter.getItem(0));

		TextView name = activity.registerUsernameInput, password = activity.registerPasswordInput;
		// The username field shows its text unchanged, while the password field masks it.
		assertEquals("bob", name.getTransformationMethod().getTransformation("bob", name).toString());
		assertNotEquals("pw1", password.getTransformationMethod().getTransformation("pw1", password).toString());
		// The switch starts checked, so the first click shows the password and the second masks it
		// again.
		click(registerPasswordSwitch);
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(registerPasswordSwitch);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		open("login");
		click(loginPasswordSwitch);
		assertTrue(activity.loginPasswordInput.getTransformationMethod() instanceof HideReturnsTransformationMethod);
	}

	@Test
	public void eachBadFieldStopsBeforeAnyRequest() {
		open("login");
		// Each case leaves one field wrong: "a" is under the 2-character minimum of LoginHelper's
		// username pattern, and "123" is under the 6-character minimum for passwords.
		String[][] logins = { { "", "secret1", "请输入用户名" }, { "a", "secret1", "用户名格式不正确，请输入正确的用户名" },
				{ "player1", "", "请输入密码" }, { "player1", "123", "密码格式不正确，请输入正确的密码" } };
		for (String[] c : logins) {
			login(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// After a bad password, focus is left on the password field.
		assertTrue(activity.loginPasswordInput.isFocused());
		open("register");
		// The agree box is never checked, so the last case fails on the terms even though its
		// fields are valid.
		String[][] registers = { { "13812345678", "a@qq.com", "secret2", "请不要使用电话作为用户名" },
				{ "newbie", "", "secret2", "请输入Email地址" },
				{ "newbie", "a@b", "secret2", "Email格式不正确，请输入正确的Email地址" },
				{ "newbie", "a@qq.com", "", "请输入密码" }, { "newbie", "a@qq.com", "secret2", "您没有同意我们的服务条款" } };
		for (String[] c : registers) {
			type(registerUsernameInput, c[0]);
			type(emailInput, c[1]);
			type(registerPasswordInput, c[2]);
			click(registerButton);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the bad entries reached the server.
		requests();
		assertFalse(PendingResults.results.containsKey(PID));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysOnTheLoginPanel() {
		open("login");
		login("player1", "wrong99");
		// The toast shows the server's own message.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(loginLayout) && !activity.isFinishing());
		// The progress dialog is gone once the login has failed.
		assertNull(activity.progressDialog);
		assertFalse(PendingResults.results.containsKey(PID));
	}
}
