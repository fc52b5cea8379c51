/*
 * Robolectric tests of the calls Unity makes on CustomActivity: inventory and purchases through
 * the billing service that UnityHost binds, web pages, GCM registration, storage figures, memory
 * warnings and the alarm notification. A new UnityHost per test clears UnityPlayer.messages, so
 * message indices start at zero in every test. Purchases count only when signed with
 * UnityHost.KEYS, whose public key RequestProduct passes in.
 */
package com.garravan.androidpluginforunity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {
	private UnityHost host;

	@Before
	public void setUp() {
		host = new UnityHost();
	}

	/**
	 * The text Unity receives for a purchase: its data JSON, then ';', then its signature.
	 */
	private static String reply(Intent paid) {
		return paid.getStringExtra("INAPP_PURCHASE_DATA") + ";" + paid.getStringExtra("INAPP_DATA_SIGNATURE");
	}

	@Test
	public void requestProductSendsOnlyWellSignedOwnedPurchases() throws Exception {
		Intent good = host.billing.pay("gem", UnityHost.KEYS.getPrivate());
		// keys() makes a fresh pair, so this purchase's signature fails against the app's key and
		// the purchase is left out.
		host.billing.pay("coin", UnityHost.keys().getPrivate());
		host.requestProduct(false);
		assertArrayEquals(new String[] { "Shop", "OnInventory", reply(good) }, UnityPlayer.messages.get(0));
	}

	@Test
	public void paidPurchaseReachesUnityThroughItsRequestCodeOnly() throws Exception {
		host.requestProduct(false);
		assertTrue(host.activity.tryToStartPurchaseFlow("gem", "Shop", "OnPurchase"));
		Intent paid = host.billing.pay("gem", UnityHost.KEYS.getPrivate());
		// A result under any other request code is ignored, so only the inventory reply has been
		// sent.
		host.activity.onActivityResult(9000, Activity.RESULT_OK, paid);
		assertEquals(1, UnityPlayer.messages.size());
		host.activity.onActivityResult(CustomActivity.REQUEST_RID, Activity.RESULT_OK, paid);
		assertArrayEquals(new String[] { "Shop", "OnPurchase", reply(paid) }, UnityPlayer.messages.get(1));
	}

	@Test
	public void unpaidOrBadlySignedPurchaseSendsNothing() throws Exception {
		host.requestProduct(false);
		// A null key ends on the buy screen's own result; a foreign key gives a paid purchase with
		// a bad signature.
		host.buy("gem", null);
		host.buy("gem", UnityHost.keys().getPrivate());
		assertEquals(1, UnityPlayer.messages.size());
	}

	@Test
	public void emptySkuReturnsFalse() throws Exception {
		host.requestProduct(false);
		// Both an empty sku and a null sku return false.
		assertFalse(host.activity.tryToStartPurchaseFlow("", "Shop", "OnPurchase"));
		assertFalse(host.activity.tryToStartPurchaseFlow(null, "Shop", "OnPurchase"));
	}

	@Test
	public void consumeRemovesPurchaseFromNextInventory() throws Exception {
		host.requestProduct(false);
		Intent paid = host.buy("gem", UnityHost.KEYS.getPrivate());
		host.buy("coin", UnityHost.KEYS.getPrivate());
		// Consuming needs the purchaseToken from the purchase data JSON.
		host.activity.tryToConsumePurchase(new String[] { new JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken") });
		// Consumption runs in the background, so settle waits for it before the next inventory
		// request.
		UnityHost.settle();
		// A fresh activity requests the inventory again, and its reply is the last message.
		host.requestProduct(true);
		assertFalse(UnityHost.last().contains("gem"));
		assertTrue(UnityHost.last().contains("coin"));
	}

	@Test
	public void versionNameIsTheManifests() {
		assertEquals("1.0", host.activity.GetVersionName());
	}

	@Test
	public void openUrlRepliesWithTheReceiveAddressOnly() {
		// Only an address starting with the receive prefix goes to Unity and closes the page; any
		// other address loads in the WebView.
		WebView web = host.openUrl("https://shop.test/pay", "https://shop.test/done");
		assertEquals("https://shop.test/pay", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		Activity page = (Activity) web.getContext();
		assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.test/card"));
		assertTrue(UnityPlayer.messages.isEmpty());
		assertFalse(page.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.test/done?order=7"));
		assertArrayEquals(new String[] { "Web", "OnPage", "https://shop.test/done?order=7" }, UnityPlayer.messages.get(0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void gcmIdOrEmptyOnError() {
		// The same sender id gives the same id on a second call; an empty sender id gives an empty
		// string.
		String id = host.activity.RegisterToGCMAndGetID("4711");
		assertFalse(id.isEmpty());
		assertEquals(id, host.activity.RegisterToGCMAndGetID("4711"));
		assertEquals("", host.activity.RegisterToGCMAndGetID(""));
	}

	@Test
	public void spaceFiguresInBytes() {
		// Figures are in bytes: the totals match each directory's getTotalSpace, and used space is
		// positive and below the total.
		assertEquals(Environment.getDataDirectory().getTotalSpace(), host.activity.totalSpace(false));
		long total = Environment.getExternalStorageDirectory().getTotalSpace();
		assertEquals(total, host.activity.totalSpace(true));
		assertTrue(host.activity.freeSpace(true) > 0 && host.activity.freeSpace(true) <= total);
		assertTrue(host.activity.busySpace(true) > 0 && host.activity.busySpace(true) < total);
	}

	@Test
	public void memoryWarningsReachGameMainObject() {
		// A low-memory call and a trim level each send one empty OnMemoryWarning to
		// GameMainObject.
		host.activity.onLowMemory();
		host.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertEquals(2, UnityPlayer.messages.size());
		for (String[] message : UnityPlayer.messages) {
			assertArrayEquals(new String[] { "GameMainObject", "OnMemoryWarning", "" }, message);
		}
	}

	@Test
	public void alarmPostsNotificationThatOpensCustomActivity() {
		// The notification takes its title and text from the broadcast's extras, and its intent
		// opens CustomActivity.
		Notification notification = UnityHost.alarm("Energy", "Full again");
		assertEquals("Energy", shadowOf(notification).getContentTitle());
		assertEquals("Full again", shadowOf(notification).getContentText());
		assertEquals(CustomActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
