/*
 * Stand-in for the Facebook SDK 3.x Session, whose opening needs Facebook's app and servers. This one
 * opens at once with a fresh access token and tells its callbacks.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/** Every permission asked for is granted. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	private static final String TOKEN_KEY = "com.facebook.Session.token";
	private static Session activeSession;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle == null || bundle.getString(TOKEN_KEY) == null) {
			return null;
		}
		Session session = new Session(context);
		session.accessToken = bundle.getString(TOKEN_KEY);
		session.state = SessionState.OPENED;
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		bundle.putString(TOKEN_KEY, session.accessToken);
	}

	/**
	 * The SDK's Session throws when open is called on a session that has left its created state.
	 * This stub has no such check and reopens any session with a new token.
	 */
	public void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		accessToken = UUID.randomUUID().toString();
		state = SessionState.OPENED;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, null);
		}
	}

	public void openForPublish(OpenRequest openRequest) {
		openForRead(openRequest);
	}

	/** Nothing to take back: no login screen was started. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
