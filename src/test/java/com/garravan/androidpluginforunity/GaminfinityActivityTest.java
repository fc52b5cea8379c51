/*
 * Robolectric tests of the login, share and achievement calls that Unity makes on CustomActivity.
 * Each call starts a GaminfinityActivity. reply() runs that activity to its end and reads at most
 * one message from UnityPlayer.messages, where each message is a {target, method, text} array.
 */
package com.garravan.androidpluginforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ClientSDK;

@RunWith(RobolectricTestRunner.class)
public class GaminfinityActivityTest {

	private static final String URL = "http://127.0.0.1/gaminfinity";
	/**
	 * JUnit creates a new test object for each test, so every test gets a freshly set-up
	 * CustomActivity.
	 */
	private final CustomActivity unity = Robolectric.buildActivity(CustomActivity.class).setup().get();

	/** Runs the GaminfinityActivity that CustomActivity started to its end; returns Obj.Done's one reply, or null. */
	private String reply() {
		// Counting first limits the check to messages sent during this run.
		int before = UnityPlayer.messages.size();
		// getNextStartedActivity consumes the intent CustomActivity started, so each Unity call
		// needs its own reply().
		ActivityController<GaminfinityActivity> activity = Robolectric.buildActivity(GaminfinityActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
		assertTrue(activity.get().isFinishing());
		activity.pause().stop().destroy();
		// null means the run finished without messaging Unity.
		if (UnityPlayer.messages.size() == before) {
			return null;
		}
		assertEquals(before + 1, UnityPlayer.messages.size());
		String[] message = UnityPlayer.messages.get(before);
		assertEquals("Obj.Done", message[0] + "." + message[1]);
		return message[2];
	}

	@Test
	public void instantLoginSendsAccountId() {
		unity.GamInfinityLogin("Obj", "Done", "Instant Login", "", URL);
		assertFalse(reply().isEmpty());
	}

	@Test
	public void facebookLoginUsesTokenElseSessionToken() {
		unity.GamInfinityLogin("Obj", "Done", "Facebook Login", "token-a", URL);
		String viaToken = reply();
		unity.GamInfinityLogin("Obj", "Done", "Facebook Login", "", URL);
		String viaSession = reply();
		// Passing the session's own token gives the same reply as passing none, which shows that
		// an empty token falls back to the session; a different token changes the reply.
		unity.GamInfinityLogin("Obj", "Done", "Facebook Login", Session.getActiveSession().getAccessToken(), URL);
		assertEquals(viaSession, reply());
		assertNotEquals(viaToken, viaSession);
	}

	@Test
	public void failedLoginSendsEmpty() {
		// An empty URL makes the login fail, and a failed login replies with empty text.
		unity.GamInfinityLogin("Obj", "Done", "Instant Login", "", "");
		assertEquals("", reply());
	}

	@Test
	public void shareDialogPostsFeedStory() {
		unity.FacebookShareDialog("Obj", "Done", "Name", "Caption", "Description");
		// The reply is the key under which Request.posts kept the posted bundle.
		Bundle post = Request.posts.get(reply());
		assertEquals("Name Caption Description", post.getString("name") + " " + post.getString("caption") + " " + post.getString("description"));
	}

	@Test
	public void shareImageUploadsFile() throws Exception {
		File image = new File(unity.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 8 by 8 PNG, so the uploaded picture can be checked by its width.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		unity.FacebookShareImage("Obj", "Done", "Look", image.getPath());
		Bundle post = Request.posts.get(reply());
		assertEquals("Look", post.getString("message"));
		assertEquals(8, ((Bitmap) post.getParcelable("picture")).getWidth());
	}

	@Test
	public void refusedShareSendsEmpty() {
		// A null description refuses the share, and the reply is empty.
		unity.FacebookShareDialog("Obj", "Done", "Name", "Caption", null);
		assertEquals("", reply());
	}

	@Test
	public void achievementGoesToClientSdk() {
		unity.GetAchievement("Instant Login", "acc-1", "ach-7");
		// The achievement sends nothing to Unity and ends up as the last entry of
		// ClientSDK.achievements.
		assertNull(reply());
		String[] kept = ClientSDK.achievements.get(ClientSDK.achievements.size() - 1);
		assertEquals("acc-1 ach-7", kept[0] + " " + kept[1]);
	}
}
