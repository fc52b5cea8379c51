/*
 * Stand-in for the Gaminfinity client, which logs a player in at a game's server and hands it
 * achievements. No such server is here: this one keeps the accounts on the device. Instant login gives
 * this device a stable account id, Facebook login one tied to the token; without a server url a login
 * fails with an error code.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ClientSDK {

	/** Gets each login's result: RESPONSE_OK and the account id, or an error code and null. */
	public interface Callback {
		void onGetAccountId(int responsecode, String account_id);
	}

	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_NO_SERVER = 1;
	/** Each achievement kept so far, as { account id, achievement id }. */
	public static final List<String[]> achievements = Collections.synchronizedList(new ArrayList<String[]>());
	private final SharedPreferences accounts;
	private final String serverUrl;
	private final Callback callback;

	public ClientSDK(Context context, String packageKey, String packageName, String serverUrl, Callback callback) {
		accounts = context.getSharedPreferences("ClientSDK." + packageName, Context.MODE_PRIVATE);
		this.serverUrl = serverUrl;
		this.callback = callback;
	}

	public void instantLogin() {
		login("instant");
	}

	public void facebookLogin(String token) {
		login("facebook " + token);
	}

	private void login(String key) {
		if (serverUrl == null || serverUrl.isEmpty()) {
			callback.onGetAccountId(RESPONSE_NO_SERVER, null);
			return;
		}
		String accountId = accounts.getString(key, null);
		if (accountId == null) {
			accountId = UUID.randomUUID().toString();
			accounts.edit().putString(key, accountId).apply();
		}
		callback.onGetAccountId(RESPONSE_OK, accountId);
	}

	public void unlockAchievement(String accountId, String achievementId) {
		achievements.add(new String[] { accountId, achievementId });
	}
}
