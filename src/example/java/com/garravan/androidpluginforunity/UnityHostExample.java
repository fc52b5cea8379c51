/*
 * Drives the plugin activity of a UnityHost through the calls Unity's scripts make, under
 * Robolectric, and prints what each call returns: the inventory, a purchase, a web page's
 * redirects, a registration id, the version, storage sizes, memory callbacks and an alarm
 * notification, then logins, shares and an achievement. The GamInfinity and Facebook calls start
 * GaminfinityActivity, and the gaminfinity helper then runs the intent that was started, so each
 * of those calls is paired with one helper call in the same order.
 */
package com.garravan.androidpluginforunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ClientSDK;

/** Plays Unity's part: calls CustomActivity as Unity's scripts do and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		UnityHost host = new UnityHost();
		// Every later call goes to this one activity instance, so the intents it starts queue up
		// on it in call order.
		CustomActivity plugin = host.activity;
		System.out.println("RequestProduct: the inventory (one purchase a line; nothing is owned):");
		host.requestProduct(false);
		System.out.println("tryToStartPurchaseFlow(gem): the store's buy screen ends unpaid, so Unity gets nothing:");
		host.buy("gem", null);
		System.out.println("OpenUrl: the page goes to a card form, then to the receive address:");
		WebView web = host.openUrl("https://shop.test/pay", "https://shop.test/done");
		// Each call acts as if the page had navigated to that URL; the second URL begins with the
		// address given as openUrl's second argument.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.test/card");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.test/done?order=7");
		System.out.println("RegisterToGCMAndGetID(4711): " + plugin.RegisterToGCMAndGetID("4711"));
		System.out.println("GetVersionName: " + plugin.GetVersionName());
		// False comes first, so internal storage prints before external; each line gives total,
		// free and busy bytes.
		for (boolean external : new boolean[] { false, true }) {
			System.out.println((external ? "external" : "internal") + " bytes: total " + plugin.totalSpace(external)
					+ ", free " + plugin.freeSpace(external) + ", busy " + plugin.busySpace(external));
		}
		System.out.println("onLowMemory and onTrimMemory:");
		plugin.onLowMemory();
		plugin.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		Notification notification = UnityHost.alarm("Energy", "Your energy is full again");
		// The title and text come from the notification's shadow; the class name is that of the
		// component in the intent its PendingIntent holds.
		System.out.println("AlarmReceiver posted: " + shadowOf(notification).getContentTitle() + " / "
				+ shadowOf(notification).getContentText() + ", opens " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());
		System.out.println("GamInfinityLogin: instant, then Facebook with the session's token; Unity gets account ids:");
		plugin.GamInfinityLogin("Player", "OnLogin", "Instant Login", "", "https://gaminfinity.test");
		// This call must come right after the login, because the helper takes the next intent the
		// plugin started.
		gaminfinity(plugin);
		plugin.GamInfinityLogin("Player", "OnLogin", "Facebook Login", "", "https://gaminfinity.test");
		gaminfinity(plugin);
		System.out.println("FacebookShareDialog, then FacebookShareImage: Unity gets the post ids:");
		plugin.FacebookShareDialog("Share", "OnShare", "My castle", "Level 12", "Built in a day");
		gaminfinity(plugin);
		// A 64×64 PNG is written to the plugin's files directory, and its path is handed to
		// FacebookShareImage.
		File image = new File(plugin.getFilesDir(), "castle.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		plugin.FacebookShareImage("Share", "OnShare", "Look at my castle", image.getPath());
		gaminfinity(plugin);
		plugin.GetAchievement("Facebook Login", "player-1", "first_castle");
		gaminfinity(plugin);
		// This reads the newest entry; element 0 is printed as the owner and element 1 as what was
		// kept.
		String[] kept = ClientSDK.achievements.get(ClientSDK.achievements.size() - 1);
		System.out.println("GetAchievement: ClientSDK keeps " + kept[1] + " for " + kept[0]);
	}

	/** Runs the GaminfinityActivity that the plugin started. */
	private static void gaminfinity(CustomActivity plugin) {
		// getNextStartedActivity removes the oldest started intent that has not been claimed yet,
		// and setup runs the activity through create, start and resume.
		Robolectric.buildActivity(GaminfinityActivity.class, shadowOf(plugin).getNextStartedActivity()).setup();
	}
}
