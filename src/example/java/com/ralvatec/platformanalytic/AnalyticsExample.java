/*
 * Reports register, login, logout and a 300-unit payment for one player through
 * RalvatecPlatformAnalytics, then prints each query the local collector received.
 */
package com.ralvatec.platformanalytic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.StatsCollector;

/** Plays a game that reports its four events; prints what the statistics collector received. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

	@Test
	public void run() throws Exception {
		StatsCollector collector = new StatsCollector();
		// Set before initialize, so that every report goes to the local collector.
		Constant.notify_url = collector.url();
		RalvatecPlatformAnalytics analytics = RalvatecPlatformAnalytics.initialize(RuntimeEnvironment.getApplication());
		analytics.onUserRegister("player one", "10001", "google", "app01", "s1");
		analytics.onUserLogin("player one", "10001", "google", "app01", "s1");
		analytics.onUserLogout("player one", "10001", "google", "app01", "s1");
		analytics.onUserPayment("player one", "10001", "google", "app01", "s1", 300, "gold");
		// Polls for up to 10 s and stops early once four queries have arrived; if fewer arrive, it
		// prints only those.
		for (int i = 0; i < 200 && collector.queries.size() < 4; i++) {
			Thread.sleep(50);
		}
		for (String query : collector.queries) {
			System.out.println("collector received: " + query);
		}
		collector.stop();
	}
}
