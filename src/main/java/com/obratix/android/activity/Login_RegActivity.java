/*
 * Runs a login and registration flow on one screen. It swaps between stacked panels (login,
 * register, activation, saved account, activation result) with slide animations. `stage` tracks
 * the panel on screen and `pageMode` tracks the mode the launch asked for. Button handlers
 * validate the input fields, then start background tasks. `onLoginResult` and `onTokenLoginResult`
 * handle finished logins: they write account data to `AccountStore`, build a JSON result, and
 * either show the activation-result panel or end through `finishWithResult`. `finishWithResult`
 * puts the JSON into `PendingResults` keyed by the caller's process id and wakes the thread
 * waiting on that id's lock. For that reason `onCreate` must read `CallingPid` before any path can
 * finish.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.a.AccountStore;
import com.obratix.android.a.AuthResultInfo;
import com.obratix.android.a.LoginParams;
import com.obratix.android.a.SdkConfig;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.BiliStatusProvider;
import com.obratix.android.api.CollectApi;
import com.obratix.android.helper.LoginHelper;
import com.obratix.android.helper.PendingResults;
import com.obratix.android.utils.AnimationRes;
import com.obratix.android.utils.LayoutIds;
import com.ralvatec.platformanalytic.utils.LogUtils;
import com.obratix.android.utils.PasswordMaskTransformation;
import com.obratix.android.utils.ViewIds;
import com.obratix.android.widget.APScrollView;
import com.obratix.android.widget.AutoCompletedViewAdapter;
import com.obratix.android.widget.SwitchButton;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind both the login entry and the register entry. The `intent` extra picks the
 * starting panel, and `onBackPressed` maps each `pageMode`/`stage` pair to either a panel change
 * or a cancel result.
 */
public class Login_RegActivity extends Activity {

	// <editor-fold desc="层级相关变量">
	/** 启动时的页面模式：0 登录，1 注册，3 帐户 */
	int pageMode;
	/** 当前显示的面板：0 登录，1 注册，2 激活，3 帐户，4 激活结果 */
	int stage;

	/**
	 * These panels share one layout. The show methods set exactly the panels they leave or enter
	 * to GONE or VISIBLE; `stage` records which one is meant to be on screen.
	 */
	LinearLayout loginLayout, registerLayout, activateLayout, accountLayout;
	private LinearLayout resultLayout;
	// </editor-fold>

	/**
	 * 邮箱后缀补全数据源
	 */
	public final static String[] emailSuffixes = new String[] { "@qq.com",
			"@163.com", "@sina.com", "@sina.cn", "@126.com", "@gmail.com",
			"@apple.com", "@hotmail.com", "@live.cn", "@tom.com", "@vip.163.com",
			"@139.com", "@baidu.com", "@188.com", "@sohu.com", "@21cn.com",
			"@263.net" };

	/**
	 * onActivityResult.requestCode 请求码，处理返回结果时判断是哪个请求
	 */
	static int authRequestCode = 1000;

	/**
	 * Written only in `validateRegister`, and only after every other register field has passed its
	 * check.
	 */
	boolean agreedToTerms = false;

	// <editor-fold desc="登录面板所有变量">
	/**
	 * 帐户设置控制器
	 */
	AccountStore accountStore;

	/**
	 * Login/Register Activity 的Context
	 */
	Context context;

	/**
	 * 记住密码复选框
	 */
	CheckBox rememberCheckBox;

	/**
	 * 条款同意复选框
	 */
	CheckBox agreeCheckBox;

	/**
	 * 用户名
	 */
	String username;

	/**
	 * 注册邮箱
	 */
	String email;

	/**
	 * 正在输入的用户密码
	 */
	String password;

	/**
	 * 是否记住密码
	 */
	boolean rememberPassword;

	/**
	 * 登录参数
	 */
	LoginParams loginParams;

	/**
	 * 授权结果封装类
	 */
	ObraTixAuth authInfo;

	/**
	 * 登录成功以后返回给游戏的信息
	 */
	JSONObject loginResult;

	/**
	 * 结果处理Handler
	 */
	Handler resultHandler;

	/** bilibili登录状态 */
	private BiliStatusProvider statusProvider;

	/** 统计用 */
	CollectApi collectApi;

	/**
	 * 等待操作完成的进度指针，在等待网络数据时显示。
	 */
	ProgressDialog progressDialog;

	// 进场动画
	Animation inAnimation;
	// 退场动画
	Animation outAnimation;

	// </editor-fold>

	// <editor-fold desc="注册面板所有变量">
	/**
	 * 注册密码是否隐藏的开关
	 */
	private SwitchButton registerPasswordSwitch;
	/**
	 * 注册用户名输入框
	 */
	EditText registerUsernameInput;
	/**
	 * 注册密码输入框
	 */
	EditText registerPasswordInput;
	/**
	 * 激活码输入框
	 */
	EditText activationCodeInput;
	/**
	 * 注册按钮
	 */
	private Button registerButton;
	/**
	 * 注册用户名清除按钮
	 */
	ImageButton registerClearButton;
	/**
	 * 邮箱收集框文本清除按钮
	 */
	ImageButton registerEmailClearButton;
	/**
	 * 邮箱收集框
	 */
	AutoCompleteTextView emailInput;
	/**
	 * 邮箱自动填充适配器，用于填充电子邮件
	 */
	AutoCompletedViewAdapter emailAdapter;
	/**
	 * 注册面板滚动框
	 */
	APScrollView registerScroll;
	/**
	 * 用户协议条款按钮
	 */
	private Button registerTermsButton;
	/**
	 * 激活面板的激活按钮
	 */
	private Button activateButton;
	// </editor-fold>

	// <editor-fold desc="登录面板所有变量">
	/**
	 * 登录用户名输入框
	 */
	EditText loginUsernameInput;
	/**
	 * 登录密码输入框
	 */
	EditText loginPasswordInput;
	/**
	 * 登录用户名清除按钮
	 */
	ImageButton loginClearButton;

	private SwitchButton loginPasswordSwitch;
	APScrollView loginScroll;
	private TextWatcher loginUsernameWatcher;
	private Button loginButton, registerLinkButton, startGameButton;
	// </editor-fold>

	private TextView forgotPasswordLink;

	// <editor-fold desc="激活结果界面的所有变量">

	/** 激活结果确定按钮 */
	private Button resultConfirmButton;
	private TextView resultNameText;
	private TextView resultIdText;
	private TextView resultPeriodText;
	/** 标题栏，文字标题 */
	TextView titleText;
	// </editor-fold>

	ImageView logoImage;
	/** 回退按钮 */
	ImageButton backButton, closeButton;
	private TextWatcher registerUsernameWatcher, emailWatcher;

	/**
	 * Read from the `CallingPid` extra in `onCreate`. It is the key into both
	 * `PendingResults.results` and `PendingResults.locks`.
	 */
	private int callingPid;
	private Bundle extras;

	/**
	 * 切换到激活面板
	 */
	final void showActivatePanel() {
		activateLayout.setVisibility(View.VISIBLE);
		// The names are crossed here. `inAnimation` holds the forward-out animation and goes on
		// the panel being left; `outAnimation` holds the forward-in animation and goes on the
		// activation panel.
		inAnimation = AnimationUtils.loadAnimation(this,
				AnimationRes.forwardOut);
		outAnimation = AnimationUtils.loadAnimation(this,
				AnimationRes.forwardIn);
		// Stage 0 means the user came from the login panel. Any other stage is treated as the
		// saved-account panel.
		if (stage == 0) {
			loginLayout.setAnimation(inAnimation);
		} else {
			accountLayout.setAnimation(inAnimation);
		}
		activateLayout.setAnimation(outAnimation);
		inAnimation.start();
		outAnimation.start();
		titleText.setText("激活");
		loginLayout.setVisibility(View.GONE);
		accountLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		// Stage 2 is what `backToAccountPanel` and `onBackPressed` test for to leave activation.
		stage = 2;
	}

	final void runAuthTask() {
		// Hands the `authInfo` field, as it is at call time, to a new `AuthTask` bound to this
		// activity.
		new AuthTask(this).execute(authInfo);
	}

	/**
	 * 在用户授权结果返回之后，显示授权详细信息
	 * 
	 * @param info
	 */
	private void showResultInfo(AuthResultInfo info) {
		resultLayout.setVisibility(View.VISIBLE);
		resultNameText.setText(info.getName());
		// The two ID parts are joined with no separator, for example prefix "12" and suffix "34"
		// display as "1234".
		resultIdText.setText(info.getIdPrefix() + info.getIdSuffix());
		resultPeriodText.setText(info.getStartTime() + " ~ " + info.getEndTime());

		// Both title-bar buttons are hidden, so only the confirm button or the system back key
		// leaves this panel. Both of those call `finishWithResult(loginResult)`.
		titleText.setText("");
		loginLayout.setVisibility(View.GONE);
		accountLayout.setVisibility(View.GONE);
		activateLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		// Stage 4 makes `onBackPressed` finish with the stored login result instead of moving
		// between panels.
		stage = 4; // 切换到激活结果页
	}

	/**
	 * 处理令牌登录的结果，保存帐户信息并返回登录结果
	 */
	final void onTokenLoginResult(LoginParams params, ObraTixAuth auth) {
		// The dialog is dismissed before the null check, so a failed token login still clears the
		// spinner.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// With null params nothing is saved and no result is sent; the activity stays on its
		// current panel.
		if (params != null) {
			accountStore.put("access_token", params.accessToken);
			accountStore.put("refresh_token", params.accessToken);
			accountStore.put("expire_times", String.valueOf(params.expireTimes));
			accountStore.put("last_login_time",
					String.valueOf(System.currentTimeMillis()));
			if (auth != null) {
				accountStore.put("nickname", auth.mUName);
				accountStore.put("avatar", auth.mAvatar);
				accountStore.put("s_avatar", auth.mBig_Avatar);
			}
			JSONObject result = new JSONObject();
			String uid = String.valueOf(params.uid);
			String accessToken = params.accessToken;
			String expireTimes = String.valueOf(params.expireTimes);
			String refreshToken = params.accessToken;
			// The display name prefers the account username. For example, username "" and nickname
			// "Ann" give "Ann".
			String name = !TextUtils.isEmpty(params.username) ? params.username
					: params.nickname;
			try {
				result.put("result", "1");
				result.put("uid", uid);
				result.put("username", name);
				result.put("nickname", params.nickname);
				result.put("access_token", accessToken);
				result.put("expire_times", expireTimes);
				result.put("refresh_token", refreshToken);
				loginResult = result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Builds the analytics recorder from the static `SdkConfig` values that `onCreate`
			// copied from the launch extras. The login is then reported under the nickname.
			collectApi = new CollectApi(context, SdkConfig.serverId,
					SdkConfig.merchantId, SdkConfig.appId, uid, "1",
					SdkConfig.version, SdkConfig.channel, "3");
			collectApi.login(0, params.nickname, 0);
			// With coupon data the JSON stays in `loginResult` for the result panel's confirm and
			// back actions. Without it the activity finishes at once.
			if (auth != null && auth.mCoupon != null) {
				showResultInfo(auth.mCoupon);
			} else {
				finishWithResult(result);
			}
		}
	}

	/**
	 * 切换到登录面板
	 */
	final void showLoginPanel() {
		loginLayout.setVisibility(View.VISIBLE);

		inAnimation = AnimationUtils.loadAnimation(this,
				AnimationRes.backIn);
		outAnimation = AnimationUtils.loadAnimation(this,
				AnimationRes.backOut);
		// The animation pair depends on the panel being left. From the account panel (stage 3) the
		// forward animations are reused, so login slides in the forward direction. When called
		// from stage 0 itself, no panel gets an animation and the `start` calls have no visible
		// effect.
		if (stage == 1) {
			loginLayout.setAnimation(inAnimation);
			registerLayout.setAnimation(outAnimation);
		} else if (stage == 2) {
			loginLayout.setAnimation(inAnimation);
			activateLayout.setAnimation(outAnimation);

		} else if (stage == 3) {
			inAnimation = AnimationUtils.loadAnimation(this,
					AnimationRes.forwardOut);
			outAnimation = AnimationUtils.loadAnimation(this,
					AnimationRes.forwardIn);
			accountLayout.setAnimation(inAnimation);
			loginLayout.setAnimation(outAnimation);
		}
		inAnimation.start();
		outAnimation.start();
		titleText.setText("登录");
		registerLayout.setVisibility(View.GONE);
		activateLayout.setVisibility(View.GONE);
		accountLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		// Resets `pageMode` to 0 even if the launch was in account mode. A later back press from
		// this panel then cancels as a plain login.
		pageMode = 0;
		stage = 0;

	}

	/**
	 * 处理用户名密码登录的结果，保存帐户信息并返回登录结果
	 */
	final void onLoginResult(ObraTixAuth auth) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (auth != null) {
			// `authInfo` must be assigned before `saveUserInfo`, because that method reads
			// `authInfo.mUName` as well as its own argument.
			authInfo = auth;
			JSONObject result = new JSONObject();
			saveUserInfo(authInfo);
			String uid = authInfo.mMid;
			String accessToken = authInfo.mAccessKey;
			String expires = authInfo.mExpires;
			String refreshToken = authInfo.mAccessKey;
			String name;
			// `username` holds the last value read by `validateLogin`, `login`,
			// `validateRegister`, `register`, or the `AccountStore` load in `onCreate`. When it is
			// empty, the server-side `mUName` is used.
			if (!TextUtils.isEmpty(username)) {
				name = username;
			} else {
				name = authInfo.mUName;
			}
			String nickname = authInfo.mUName;
			try {
				result.put("result", "1");
				result.put("uid", uid);
				result.put("username", name);
				result.put("nickname", nickname);
				result.put("access_token", accessToken);
				result.put("expire_times", expires);
				result.put("refresh_token", refreshToken);
				loginResult = result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			collectApi = new CollectApi(context, SdkConfig.serverId,
					SdkConfig.merchantId, SdkConfig.appId, uid, "1",
					SdkConfig.version, SdkConfig.channel, "3");
			// Unlike the token path, the analytics login here reports the display name chosen
			// above rather than the nickname.
			collectApi.login(0, name, 0);
			if (auth.mCoupon != null) {
				showResultInfo(auth.mCoupon);
			} else {
				finishWithResult(result);
			}
		}
	}

	final void backToAccountPanel() {
		// Does anything only from the activation panel; from any other stage the call leaves the
		// screen unchanged.
		if (stage == 2) {
			accountLayout.setVisibility(View.VISIBLE);
			inAnimation = AnimationUtils.loadAnimation(this,
					AnimationRes.backIn);
			outAnimation = AnimationUtils.loadAnimation(this,
					AnimationRes.backOut);
			accountLayout.setAnimation(inAnimation);
			activateLayout.setAnimation(outAnimation);
			inAnimation.start();
			outAnimation.start();
			titleText.setText("登录");
			registerLayout.setVisibility(View.GONE);
			activateLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
			stage = 3;
		}
	}

	final void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// `SHOW_FORCED` opens the soft keyboard even when the focus change alone would not.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	final void focusLoginUsername() {
		loginPasswordInput.clearFocus();
		loginUsernameInput.requestFocus();
		showKeyboard(loginUsernameInput);
	}

	final void focusLoginPassword() {
		loginUsernameInput.clearFocus();
		loginPasswordInput.requestFocus();
		showKeyboard(loginPasswordInput);
	}

	/**
	 * 校验登录面板的用户名与密码
	 */
	final boolean validateLogin() {
		// The checks run in order and stop at the first failure, which shows a toast and moves
		// focus. For example, an empty username with a badly formed password only produces the
		// username prompt.
		boolean valid = false;
		// Newlines are removed before trimming, so pasted text such as "bob\n" becomes "bob".
		username = loginUsernameInput.getText().toString().replace("\n", "")
				.trim();
		password = loginPasswordInput.getText().toString().replace("\n", "")
				.trim();
		if (username.length() == 0) {
			LoginHelper.showToast(context, "请输入用户名");
			focusLoginUsername();
		} else if (!LoginHelper.isValidUsername(username)) {
			LoginHelper.showToast(context, "用户名格式不正确，请输入正确的用户名");
			focusLoginUsername();
		} else if (password.length() == 0) {
			LoginHelper.showToast(context, "请输入密码");
			focusLoginPassword();
		} else if (!LoginHelper.isValidPassword(password)) {
			LoginHelper.showToast(context, "密码格式不正确，请输入正确的密码");
			focusLoginPassword();
		} else {
			valid = true;
		}
		return valid;
	}

	final void focusRegisterUsername() {
		registerPasswordInput.clearFocus();
		registerUsernameInput.requestFocus();
		showKeyboard(registerUsernameInput);
	}

	final void focusRegisterPassword() {
		registerUsernameInput.clearFocus();
		registerPasswordInput.requestFocus();
		showKeyboard(registerPasswordInput);
	}

	final void login() {
		// Re-reads the fields instead of trusting the copies from validation. The
		// remember-password state is captured at submit time so `saveUserInfo` later uses what the
		// box showed when the user pressed login.
		username = loginUsernameInput.getText().toString().replace("\n", "").trim();
		password = loginPasswordInput.getText().toString().replace("\n", "").trim();
		rememberPassword = rememberCheckBox.isChecked();
		loginParams.username = username;
		loginParams.password = password;
		// `LoginTask` receives the shared `loginParams` object, the same instance `activate` and
		// `startGame` later reuse.
		new LoginTask(this).execute(loginParams);
	}

	/**
	 * 切换到注册面板
	 */
	final void showRegisterPanel() {
		registerLayout.setVisibility(View.VISIBLE);
		inAnimation = AnimationUtils.loadAnimation(this,
				AnimationRes.forwardOut);
		outAnimation = AnimationUtils.loadAnimation(this,
				AnimationRes.forwardIn);
		// As in `showActivatePanel`, `inAnimation` holds the forward-out animation for the login
		// panel that is leaving.
		loginLayout.setAnimation(inAnimation);
		registerLayout.setAnimation(outAnimation);
		inAnimation.start();
		outAnimation.start();
		titleText.setText("注册");
		loginLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		stage = 1;
	}

	final void showAgreement() {
		startActivity(new Intent(context, ObraTixAgreementActivity.class));
	}

	/**
	 * 校验注册面板的用户名、邮箱、密码及条款同意状态
	 */
	final boolean validateRegister() {
		boolean valid = false;
		username = registerUsernameInput.getText().toString()
				.replace("\n", "").trim();
		email = emailInput.getText().toString().replace("\n", "").trim();
		password = registerPasswordInput.getText().toString()
				.replace("\n", "").trim();
		if (username.length() == 0) {
			LoginHelper.showToast(context, "请输入用户名");
			focusRegisterUsername();
		} else if (!LoginHelper.isValidUsername(username)) {
			LoginHelper.showToast(context, "用户名格式不正确，请输入正确的用户名");
			focusRegisterUsername();
		} else if (Pattern.compile("^((1[3,5,8][0-9])|(14[5,7]))\\d{8}")
				.matcher(username).matches()) {
			LoginHelper.showToast(context, "请不要使用电话作为用户名");
			focusRegisterUsername();
		} else if (email.length() == 0) {
			LoginHelper.showToast(context, "请输入Email地址");
			emailInput.requestFocus();
			showKeyboard(emailInput);
		} else if (!Pattern
				.compile(
						"^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")
				.matcher(email).matches()) {
			LoginHelper.showToast(context, "Email格式不正确，请输入正确的Email地址");
			emailInput.requestFocus();
			showKeyboard(emailInput);
		} else if (password.length() == 0) {
			LoginHelper.showToast(context, "请输入密码");
			focusRegisterPassword();
		} else if (!LoginHelper.isValidPassword(password)) {
			LoginHelper.showToast(context, "密码格式不正确，请输入正确的密码");
			focusRegisterPassword();
		} else {
			// The terms box is checked last, so its toast appears only when every text field is
			// valid; focus then returns to the username.
			agreedToTerms = agreeCheckBox.isChecked();
			if (!agreedToTerms) {
				LoginHelper.showToast(context, "您没有同意我们的服务条款");
				focusRegisterUsername();
			} else {
				valid = true;
			}
		}
		return valid;
	}

	final void register() {
		// The email is read into its field here but is not copied into `loginParams`.
		// `RegisterTask` is started with no arguments and gets only this activity reference.
		username = registerUsernameInput.getText().toString().replace("\n", "").trim();
		email = emailInput.getText().toString().replace("\n", "").trim();
		password = registerPasswordInput.getText().toString().replace("\n", "").trim();
		loginParams.username = username;
		loginParams.password = password;
		new RegisterTask(this).execute();
	}

	final boolean validateActivationCode() {
		// Any non-empty text counts as valid, including spaces only. No trimming is done before
		// the code is sent in `activate`.
		String code = activationCodeInput.getText().toString();
		boolean valid;
		if (code != null && code.length() != 0) {
			valid = true;
		} else {
			LoginHelper.showToast(context, "请输入激活码");
			activationCodeInput.requestFocus();
			showKeyboard(activationCodeInput);
			valid = false;
		}
		return valid;
	}

	final void activate() {
		// Requires `authInfo` to be non-null. Its access key is sent together with the raw
		// activation code text.
		loginParams.accessToken = authInfo.mAccessKey;
		loginParams.activateCode = activationCodeInput.getText().toString();
		new ActivateTask(this).execute(loginParams);
	}

	/**
	 * 有已登录的帐号时直接登录，否则跳转到bilibili客户端授权
	 */
	final void startGame() {
		// A positive `loginTime` selects the quick path. `QuickLoginTask` is told whether
		// `LoginHelper.isTokenValid` rejected the stored token.
		if (loginParams.loginTime > 0L) {
			boolean tokenInvalid = !LoginHelper.isTokenValid(loginParams);
			new QuickLoginTask(this, tokenInvalid).execute(loginParams);
		} else {
			// Explicit intent to an external app's SSO activity, with this app's package name
			// attached. The answer comes back through `onActivityResult` under `authRequestCode`.
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("tv.danmaku.bili",
					"tv.danmaku.bili.activities.login.SSOActivity"));
			intent.putExtra("package_name", getPackageName());
			intent.setAction("tv.danmaku.bili.action.AUTHORIZE");
			try {
				startActivityForResult(intent, authRequestCode);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showLoginPanel();
			}
		}
	}

	/**
	 * 将结果存入{@link PendingResults#results}并唤醒等待结果的线程，然后结束Activity
	 */
	protected final void finishWithResult(final JSONObject result) {
		// A null result, as from the forgot-password link, stores nothing, but the waiting thread
		// is still woken below.
		if (result != null) {
			PendingResults.results.put(callingPid, result.toString());
		}
		// The lock is the object the waiting side registered under the same process id. If none is
		// registered, synchronizing on null throws; the catch below absorbs it so `finish()` still
		// runs.
		Integer resultLock = PendingResults.locks.get(callingPid);
		try {
			synchronized (resultLock) {
				resultLock.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the handler reference before `finish()` drops the activity's link to it.
		resultHandler = null;
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code are ignored.
		if (requestCode == authRequestCode) {
			if (resultCode == RESULT_CANCELED) { // 用户取消授权
				showLoginPanel();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				LoginHelper.showError(context, "授权登录失败：用户取消授权");

			} else {
				// Success needs an `access_key` extra. A missing `Intent` or a missing key is
				// handled like a cancel: login panel, dialog dismissed, error shown.
				String accessKey = data != null ? data.getStringExtra("access_key") : null;
				if (accessKey == null) {
					// 未获取到授权信息
					showLoginPanel();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					LoginHelper.showError(context, "授权登录失败:用户取消授权");

				} else {
					// The key from the external app replaces `loginParams.accessToken` before
					// `SsoLoginTask` exchanges it.
					loginParams.accessToken = accessKey;
					new SsoLoginTask(this).execute(loginParams);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		if (stage == 4) { // 激活结果页点击返回按钮会直接返回登录结果并结束授权Activity
			finishWithResult(loginResult);
		} else {

			// In login mode, back from register or activation returns to the login panel, and back
			// from login or account cancels. In account mode (3), the account panel cancels and
			// other stages go to `backToAccountPanel`, which only acts from activation. Register
			// mode (1) always cancels.
			if (pageMode == 0) {
				if (stage != 0 && stage != 3) { // 从注册/激活面板返回登录面板
					showLoginPanel();
				} else {
					JSONObject result = new JSONObject();
					try {
						// Cancel results carry `result` as the integer -1, while success results
						// in this class put the string "1".
						result.put("result", -1);
						result.put("error_msg", "用户取消登录");
						result.put("error_code", 6001);

					} catch (Exception e) {
						LogUtils.printExceptionStackTrace(e);
					}
					finishWithResult(result);
				}
			} else if (pageMode == 3) {
				if (stage == 3) {
					JSONObject result = new JSONObject();
					try {
						result.put("result", -1);
						result.put("error_msg", "用户取消登录");
						result.put("error_code", 6001);

					} catch (Exception e) {
						LogUtils.printExceptionStackTrace(e);
					}
					finishWithResult(result);
				} else {
					backToAccountPanel(); // 返回帐户面板
				}
			} else {
				// 注册模式下返回即取消注册
				JSONObject result = new JSONObject();
				try {
					result.put("result", -1);
					result.put("error_msg", "用户取消注册");
					result.put("error_code", 6001);
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
				finishWithResult(result);
			}
		}
	}

	/**
	 * 初始化各面板的控件，并根据启动参数显示登录、帐户或注册面板
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// `LayoutIds` and `ViewIds` supply the resource ids used by every `findViewById` call
		// below.
		setContentView(LayoutIds.loginRegister);

		context = this;

		logoImage = (ImageView) findViewById(ViewIds.logoImage);

		loginLayout = (LinearLayout) findViewById(ViewIds.loginLayout);
		registerLayout = (LinearLayout) findViewById(ViewIds.registerLayout);
		activateLayout = (LinearLayout) findViewById(ViewIds.activateLayout);
		accountLayout = (LinearLayout) findViewById(ViewIds.accountLayout);
		resultLayout = (LinearLayout) findViewById(ViewIds.resultLayout);

		backButton = (ImageButton) findViewById(ViewIds.backButton);
		closeButton = (ImageButton) findViewById(ViewIds.closeButton);

		titleText = (TextView) findViewById(ViewIds.titleText);

		backButton.setVisibility(View.VISIBLE);

		// `onCreate` already runs on the UI thread, so the logo animation starts straight away
		// rather than being deferred.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logoImage.startAnimation(AnimationUtils.loadAnimation(
						Login_RegActivity.this, AnimationRes.logo));
			}
		});

		/** 加载Extras */
		extras = this.getIntent().getExtras();
		// The launch `Intent` must carry extras. `getInt` gives 0 if `CallingPid` is missing.
		callingPid = extras.getInt("CallingPid");
		LogUtils.d("callingpid:" + callingPid);

		loginParams = new LoginParams();
		// The `intent` extra must be present: calling `equals` on a missing value throws. Any
		// value other than "login" opens register mode.
		if (extras.getString("intent").equals("login")) {
			pageMode = 0;
			stage = 0; // 显示登录界面
			statusProvider = new BiliStatusProvider();
			LoginParams temp = LoginHelper.loadLoginParams(this);

			// Saved login params take priority. Otherwise the status provider is asked, and if it
			// reports a login the account panel is shown with the empty `LoginParams` created
			// above.
			if (temp != null) { // 有已经登陆的账号，直接显示账号面板
				loginParams = temp;
				pageMode = 3;
				stage = 3;
				accountLayout.setVisibility(View.VISIBLE);
			} else if (statusProvider.isLogin(this)) {
				pageMode = 3;
				stage = 3;
				accountLayout.setVisibility(View.VISIBLE);
			} else {
				loginLayout.setVisibility(View.VISIBLE); // 没有帐号就显示出登录界面让用户登录
			}

			titleText.setText("登录");
			loginPasswordSwitch = (SwitchButton) findViewById(ViewIds.loginPasswordSwitch);

			loginUsernameInput = (EditText) findViewById(ViewIds.loginUsernameInput);
			loginPasswordInput = (EditText) findViewById(ViewIds.loginPasswordInput);
			rememberCheckBox = (CheckBox) findViewById(ViewIds.rememberCheckBox);
			loginButton = (Button) findViewById(ViewIds.loginButton);
			registerLinkButton = (Button) findViewById(ViewIds.registerLinkButton);

			loginClearButton = (ImageButton) findViewById(ViewIds.loginClearButton);

			loginScroll = (APScrollView) findViewById(ViewIds.loginScroll);

			loginUsernameWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Shows the clear button only while the username holds text; the touch and
					// focus listeners below apply the same rule.
					if (TextUtils.isEmpty(loginUsernameInput.getText())) {
						loginClearButton.setVisibility(View.GONE);
					} else {
						loginClearButton.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};

			loginUsernameInput.addTextChangedListener(loginUsernameWatcher);

			loginUsernameInput.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (loginUsernameInput.getText().toString().equals("")) {
						loginClearButton.setVisibility(View.GONE);
					} else {
						loginClearButton.setVisibility(View.VISIBLE);
					}
					// Returning false lets the `EditText` still handle the touch: caret, focus and
					// keyboard.
					return false;
				}
			});

			loginUsernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus
							&& !TextUtils.isEmpty(loginUsernameInput.getText()
									.toString())) {
						loginClearButton.setVisibility(View.VISIBLE);
					} else {
						loginClearButton.setVisibility(View.GONE);
					}
				}
			});

			loginPasswordInput
					.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								loginClearButton.setVisibility(View.GONE);
							}
						}
					});

			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			loginPasswordSwitch
					.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(boolean isChecked) {
							// For the login switch, checked means masked and unchecked shows the
							// password.
							if (!isChecked) {
								loginPasswordInput
										.setTransformationMethod(HideReturnsTransformationMethod
												.getInstance());
							} else {
								loginPasswordInput
										.setTransformationMethod(PasswordTransformationMethod
												.getInstance());
							}
						}
					});

			loginClearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginUsernameInput.setText("");
				}
			});

			// The same mask instance goes on both fields. The password field's mask is replaced at
			// 947, so the username field keeps this one.
			PasswordMaskTransformation pmt = new PasswordMaskTransformation();
			loginUsernameInput.setTransformationMethod(pmt);
			loginPasswordInput.setTransformationMethod(pmt);

			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validateLogin()) {
						login();
					}
				}
			});

			registerLinkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRegisterPanel();
				}
			});

			if (accountStore == null) {
				accountStore = new AccountStore(context);
			}
			try {
				username = accountStore.get("username");
				// `parseBoolean` gives false for a missing value, but the null/empty case is
				// handled separately below.
				rememberPassword = Boolean.parseBoolean(accountStore
						.get("remember_password"));
				if (!TextUtils.isEmpty(username)) {
					loginUsernameInput.setText(username);
				}
				loginPasswordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				// With no stored choice, as on first use, the box defaults to checked. A stored
				// "true" also restores `original_password` into the field.
				if (TextUtils.isEmpty(accountStore.get("remember_password"))) {
					rememberCheckBox.setChecked(true);
				} else {
					rememberCheckBox.setChecked(rememberPassword);
					if (rememberPassword) {
						password = accountStore.get("original_password");
						if (!TextUtils.isEmpty(password)) {
							loginPasswordInput.setText(password);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
		} else { // 注册
			pageMode = 1;
			stage = 1;
			registerLayout.setVisibility(LinearLayout.VISIBLE);
			titleText.setText("注册");

			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		/** 保存SDK配置 */
		SdkConfig.appId = extras.getString("appId");
		SdkConfig.channel = extras.getString("channel");
		SdkConfig.serverId = extras.getString("serverId");
		SdkConfig.merchantId = extras.getString("merchantId");
		SdkConfig.key = extras.getString("key");
		SdkConfig.appKey = extras.getString("appKey");

		accountStore = new AccountStore(context);
		/** 清除之前的结果 */
		PendingResults.results.remove(callingPid);

		registerPasswordSwitch = (SwitchButton) findViewById(ViewIds.registerPasswordSwitch);
		// The switch is checked before its listener is attached, so no listener fires here. The
		// mask set at 1160 is the field's starting transformation.
		registerPasswordSwitch.setChecked(true);

		registerUsernameInput = (EditText) findViewById(ViewIds.registerUsernameInput);
		emailInput = (AutoCompleteTextView) findViewById(ViewIds.emailInput);
		emailAdapter = new AutoCompletedViewAdapter(this);
		emailInput.setAdapter(emailAdapter);
		// A threshold of 1 makes the suffix adapter offer completions after the first typed
		// character.
		emailInput.setThreshold(1);
		emailWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(emailInput.getText())) {
					registerEmailClearButton.setVisibility(View.GONE);
				} else {
					registerEmailClearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		emailInput.addTextChangedListener(emailWatcher);

		emailInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emailInput.getText().toString().equals("")) {
					registerEmailClearButton.setVisibility(View.GONE);
				} else {
					registerEmailClearButton.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		registerPasswordInput = (EditText) findViewById(ViewIds.registerPasswordInput);
		agreeCheckBox = (CheckBox) findViewById(ViewIds.agreeCheckBox);

		registerButton = (Button) findViewById(ViewIds.registerButton);

		registerClearButton = (ImageButton) findViewById(ViewIds.registerClearButton);

		registerEmailClearButton = (ImageButton) findViewById(ViewIds.registerEmailClearButton);

		registerScroll = (APScrollView) findViewById(ViewIds.registerScroll);
		registerTermsButton = (Button) findViewById(ViewIds.registerTermsButton);

		registerUsernameWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(registerUsernameInput.getText())) {
					registerClearButton.setVisibility(View.GONE);
				} else {
					registerClearButton.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		registerUsernameInput.addTextChangedListener(registerUsernameWatcher);

		registerUsernameInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (registerUsernameInput.getText().toString().equals("")) {
					registerClearButton.setVisibility(View.GONE);
				} else {
					registerClearButton.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		registerUsernameInput
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus
								&& !TextUtils.isEmpty(registerUsernameInput
										.getText().toString())) {
							registerClearButton.setVisibility(View.VISIBLE);
						} else {
							registerClearButton.setVisibility(View.GONE);
						}
					}
				});

		emailInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !emailInput.getText().toString().equals("")) {
					registerEmailClearButton.setVisibility(View.VISIBLE);
				} else {
					registerEmailClearButton.setVisibility(View.GONE);
				}
			}
		});

		registerPasswordInput
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							registerClearButton.setVisibility(View.GONE);
							// Focusing the register password hides both clear buttons, so at most
							// the focused field's clear button shows.
							registerEmailClearButton.setVisibility(View.GONE);
						}
					}
				});

		registerTermsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAgreement();
			}
		});

		registerPasswordSwitch
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(boolean isChecked) {
						if (isChecked) {
							registerPasswordInput
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						} else {
							registerPasswordInput
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						}
					}
				});

		registerClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				registerUsernameInput.setText("");
			}
		});
		registerEmailClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emailInput.setText("");
			}
		});

		// A separate mask instance for the register fields, applied after the switch listener is
		// attached.
		PasswordMaskTransformation pmt = new PasswordMaskTransformation();
		registerUsernameInput.setTransformationMethod(pmt);
		registerPasswordInput.setTransformationMethod(pmt);

		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateRegister()) {
					register();
				}
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		activateButton = (Button) findViewById(ViewIds.activateButton);

		activationCodeInput = (EditText) findViewById(ViewIds.activationCodeInput);

		activateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateActivationCode()) {
					activate();
				}
			}
		});

		startGameButton = (Button) findViewById(ViewIds.startGameButton);

		TextView loggedInText = (TextView) findViewById(ViewIds.loggedInText);

		// Only the account panel's label depends on saved params. Names longer than 11 characters
		// become their first 10 characters plus ".". For example, "abcdefghijkl" shows as
		// "abcdefghij.", while an 11-character name is unchanged.
		if (loginParams.loginTime > 0) {
			startGameButton.setText("开始游戏");
			String nickname = loginParams.username;
			if (TextUtils.isEmpty(nickname)) {
				nickname = loginParams.nickname;
			}
			if (nickname != null && nickname.length() > 11) {
				nickname = nickname.substring(0, 10) + ".";
			}
			loggedInText.setText("已登录bilibili账号:" + nickname);
		}
		startGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame();
			}
		});

		forgotPasswordLink = (TextView) findViewById(ViewIds.forgotPasswordLink);

		forgotPasswordLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes with no result payload; the waiting caller is still notified through
				// `finishWithResult`.
				finishWithResult(null);
			}
		});

		resultHandler = new ResultHandler(this);

		resultConfirmButton = (Button) findViewById(ViewIds.resultConfirmButton);
		resultNameText = (TextView) findViewById(ViewIds.resultNameText);
		resultIdText = (TextView) findViewById(ViewIds.resultIdText);
		resultPeriodText = (TextView) findViewById(ViewIds.resultPeriodText);
		// Confirm on the activation-result panel delivers the JSON that the login handler stored
		// in `loginResult`.
		resultConfirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithResult(loginResult);
			}
		});

	}

	/** 若activity被销毁，同时销毁默认生成的加载框 */
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog from outliving the activity if the activity is destroyed
		// while a task is still waiting.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/** 点击界面外的按下事件直接消费掉，不关闭界面 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down press more than the window touch slop outside the decor view is consumed, so
		// touching outside does not close the screen. For example, with slop 16 and width 600, x =
		// 620 is consumed and x = 610 is passed on.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
			View decor = this.getWindow().getDecorView();
			if ((x < -slop) || (y < -slop) || (x > (decor.getWidth() + slop))
					|| (y > (decor.getHeight() + slop))) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/** 以下为用户管理方法 */
	public void saveUserInfo(ObraTixAuth result) {
		// Wiping the store first means keys not rewritten below disappear. A user who unticked
		// "remember" loses any saved password, and a null username leaves no `username` key.
		accountStore.clear();
		accountStore.put("uid", result.mMid);
		if (username != null) {
			accountStore.put("username", username);
		}
		// The nickname check reads the `authInfo` field rather than the `result` argument, so
		// callers must set `authInfo` first, as `onLoginResult` does.
		if (authInfo.mUName != null) {
			accountStore.put("nickname", authInfo.mUName);
		}
		accountStore.put("access_token", result.mAccessKey);
		accountStore.put("refresh_token", result.mAccessKey);
		accountStore.put("expire_times", result.mExpires);
		accountStore.put("avatar", result.mAvatar);
		accountStore.put("s_avatar", result.mBig_Avatar);

		// The password is saved under two keys only when remembering is on. `original_password` is
		// the one `onCreate` reads back into the field.
		if (rememberPassword && loginParams.password != null) {
			accountStore.put("original_password", loginParams.password);
			accountStore.put("password", loginParams.password);
		}
		// Stored as "true" or "false" so `onCreate` can tell a saved choice from the empty
		// first-run value.
		accountStore.put("remember_password", String.valueOf(rememberPassword));
		accountStore.put("last_login_time",
				String.valueOf(System.currentTimeMillis()));

	}

}
