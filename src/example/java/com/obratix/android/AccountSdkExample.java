/*
 * Runs the SDK's login screen under Robolectric against a local account server and a local
 * statistics collector, while a separate thread stands in for the game and waits for a result
 * stored under its process id. Background AsyncTask work is paused, so the test alternates between
 * the main looper and the queued tasks until no work is left. It then prints the server's
 * requests, whether the screen finished, and the collector's queries.
 */
package com.obratix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obratix.android.a.SdkConfig;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.helper.PendingResults;
import com.obratix.android.utils.ViewIds;
import com.ralvatec.platformanalytic.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servers.AccountServer;
import servers.StatsCollector;

/**
 * Plays a game that logs its player in through the SDK's screen; prints the result the game reads
 * and what the account server and the statistics collector received.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkExample {

	@Test
	public void run() throws Exception {
		AccountServer server = new AccountServer();
		StatsCollector collector = new StatsCollector();
		// Both addresses point at the local servers and are set before the screen is built.
		SdkConfig.serverUrl = server.url();
		Constant.notify_url = collector.url();
		server.addAccount("player_one", "secret123");
		PausedExecutorService background = new PausedExecutorService();
		// With the executor paused, background work runs only when runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(background);

		final int pid = 4242;
		// The game thread waits on this lock, and the loop checks results again after each
		// wake-up, so a notify that comes before wait, or a spurious wake-up, is not missed.
		final Integer lock = Integer.valueOf(pid);
		PendingResults.locks.put(pid, lock);
		Thread game = new Thread(() -> {
			synchronized (lock) {
				try {
					while (!PendingResults.results.containsKey(pid)) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					return;
				}
			}
			System.out.println("game woken, reads: " + PendingResults.results.get(pid));
		});
		game.start();

		// CallingPid carries the same 4242 that the game thread waits on.
		Intent intent = new Intent().putExtra("CallingPid", pid).putExtra("intent", "login")
				.putExtra("appId", "app01").putExtra("channel", "google").putExtra("serverId", "s1")
				.putExtra("merchantId", "m1").putExtra("key", "k1").putExtra("appKey", "ak1");
		Activity screen = Robolectric.buildActivity(Login_RegActivity.class, intent).setup().get();
		((EditText) screen.findViewById(ViewIds.loginUsernameInput)).setText("player_one");
		((EditText) screen.findViewById(ViewIds.loginPasswordInput)).setText("secret123");
		screen.findViewById(ViewIds.loginButton).performClick();
		// Each pass first drains the main looper, where post-execute callbacks may start the next
		// task, then runs the queued background work; the loop stops on a pass that runs nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		// The wait is bounded at 5 s, so the test still goes on if no result arrives.
		game.join(5000);
		// Polls for up to 200 × 50 ms = 10 s until the collector has at least one query.
		for (int i = 0; i < 200 && collector.queries.isEmpty(); i++) {
			Thread.sleep(50);
		}
		System.out.println("account server received: " + server.requests);
		System.out.println("screen finished: " + screen.isFinishing());
		for (String query : collector.queries) {
			System.out.println("collector received: " + query);
		}
		server.stop();
		collector.stop();
	}
}
