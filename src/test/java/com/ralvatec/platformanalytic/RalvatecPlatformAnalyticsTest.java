/*
 * Checks that RalvatecPlatformAnalytics reports each user event as a form-encoded query to the
 * address in Constant.notify_url. A fresh StatsCollector is started before each test and stopped
 * after it. awaitQuery polls the collector's list of received queries rather than reading it right
 * after each call. The tests pin down each event's action and field order, and show that a down
 * collector neither throws into the caller nor stops a later event. They also check the figures
 * DeviceInfo gathers.
 */
package com.ralvatec.platformanalytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.ralvatec.platformanalytic.utils.DeviceDefine;
import com.ralvatec.platformanalytic.utils.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.StatsCollector;

@RunWith(RobolectricTestRunner.class)
public class RalvatecPlatformAnalyticsTest {

	private StatsCollector collector;
	private RalvatecPlatformAnalytics analytics;

	@Before
	public void setUp() throws Exception {
		collector = new StatsCollector();
		// The second test switches this address between events and the later event follows it, so
		// setting it here is enough to catch this test's events.
		Constant.notify_url = collector.url();
		analytics = RalvatecPlatformAnalytics.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		collector.stop();
	}

	private String awaitQuery(int count) throws InterruptedException {
		// This waits at most 200 times 50 ms, about 10 s, and stops as soon as count queries are
		// in. The exact-size assert then also fails on any extra query.
		for (int i = 0; i < 200 && collector.queries.size() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, collector.queries.size());
		return collector.queries.get(count - 1);
	}

	@Test
	public void eachEventSendsItsActionAndFields() throws Exception {
		analytics.onUserRegister("张三 a&b", "42", "ch1", "app1", "s1");
		String register = awaitQuery(1);
		// The name goes out as UTF-8 percent-encoding, with the space as + and & as %26. Device
		// fields follow the fixed fields after the trailing &.
		assertTrue(register, register.startsWith("action=register&user_name=%E5%BC%A0%E4%B8%89+a%26b"
				+ "&user_id=42&channel_id=ch1&app_id=app1&server_id=s1&"));
		assertTrue(register, register.contains("&model=" + Build.MODEL));

		analytics.onUserLogin("u", "7", "c", "a", "s");
		String login = awaitQuery(2);
		assertTrue(login, login.startsWith("action=login&user_name=u&user_id=7&channel_id=c&app_id=a&server_id=s&"));
		assertTrue(login, login.contains("&sdk=" + Build.VERSION.SDK_INT) && login.contains("&Display="));

		analytics.onUserLogout("u", "7", "c", "a", "s");
		// Logout carries no device fields, so the whole query is matched exactly.
		assertEquals("action=logout&user_name=u&user_id=7&channel_id=c&app_id=a&server_id=s", awaitQuery(3));

		analytics.onUserPayment("u", "7", "c", "a", "s", 600, "card");
		String payment = awaitQuery(4);
		// Payment places fee and type between the fixed fields and the device fields.
		assertTrue(payment, payment.startsWith("action=payment&user_name=u&user_id=7&channel_id=c&app_id=a&server_id=s"
				+ "&fee=600&type=card&"));
		assertTrue(payment, payment.contains("&sdk="));
	}

	@Test
	public void collectorDownLeavesTheCallerAndLaterEventsUnharmed() throws Exception {
		collector.stop();
		// Nothing listens on port 1 of the loopback, so this login's send fails. The 500 ms sleep
		// lets that failure happen before a collector is back.
		Constant.notify_url = "http://127.0.0.1:1/log/index";
		analytics.onUserLogin("u", "1", "c", "a", "s");
		Thread.sleep(500);
		collector = new StatsCollector();
		Constant.notify_url = collector.url();
		analytics.onUserLogout("u", "1", "c", "a", "s");
		// Exactly one query must arrive, so the failed login is not delivered late to the new
		// collector.
		assertTrue(awaitQuery(1).startsWith("action=logout"));
	}

	@Test
	public void deviceInfoHoldsBuildAndScreenFigures() throws Exception {
		DeviceInfo info = new DeviceInfo(RuntimeEnvironment.getApplication());
		JSONObject json = info.getDeviceInfo();
		assertEquals(Build.BRAND, json.getString(DeviceDefine.BRAND));
		assertEquals(Build.VERSION.SDK_INT, json.getInt(DeviceDefine.SDK));
		// The display figure is three integers joined by '*'.
		assertTrue(json.getString(DeviceDefine.DISPLAY).matches("\\d+\\*\\d+\\*\\d+"));
		assertEquals(Build.MODEL, info.getVal(DeviceDefine.MODEL));
		// For an unknown field, getVal returns an empty string, while the JSON simply lacks the
		// key.
		assertEquals("", info.getVal("no_such_field"));
		assertFalse(json.has("no_such_field"));
	}
}
