package com.garravan.androidpluginforunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.BuyScreen;
import com.android.vending.billing.InAppBillingStandIn;
import com.unity3d.player.UnityPlayer;

import customwebview.CustomWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Plays Unity and the device: a CustomActivity bound to the billing stand-in, and Unity's calls. */
public class UnityHost {
	public static final KeyPair KEYS = keys();
	public final InAppBillingStandIn billing = new InAppBillingStandIn(RuntimeEnvironment.getApplication());
	public final CustomActivity activity;

	public UnityHost() {
		UnityPlayer.messages.clear();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
	}

	public static KeyPair keys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Unity's RequestProduct with the app's key, on a new activity unless first; waits for the reply. */
	public void requestProduct(boolean fresh) throws Exception {
		CustomActivity target = fresh ? Robolectric.buildActivity(CustomActivity.class).setup().get() : activity;
		target.RequestProduct(Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP), "Shop", "OnInventory");
		settle();
	}

	/** Buys sku; the flow ends paid and signed with key, or on the stand-in's buy screen if key is null. */
	public Intent buy(String sku, PrivateKey key) throws Exception {
		activity.tryToStartPurchaseFlow(sku, "Shop", "OnPurchase");
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (key != null) {
			Intent paid = billing.pay(sku, key);
			activity.onActivityResult(CustomActivity.REQUEST_RID, Activity.RESULT_OK, paid);
			return paid;
		}
		Activity buy = Robolectric.buildActivity(BuyScreen.class, screen).create().get();
		activity.onActivityResult(CustomActivity.REQUEST_RID, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
		return null;
	}

	/** Unity's OpenUrl; returns the page's WebView. */
	public WebView openUrl(String url, String receive) {
		activity.OpenUrl(url, "Web", "OnPage", receive);
		Activity page = Robolectric.buildActivity(CustomWebView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The alarm's broadcast to AlarmReceiver; returns the notification posted. */
	public static Notification alarm(String title, String text) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("NotificationTitle", title).putExtra("NotificationContext", text));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/** Runs what is posted to the main thread and waits for the background tasks. */
	public static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		FutureTask<Void> mark = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(mark);
		mark.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last message to Unity, or null. */
	public static String last() {
		return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
	}
}
