/*
 * Stand-in for the Facebook SDK 3.x Request, which calls Facebook's Graph API. This one keeps what each
 * request posts under a new id and answers with that id. Like the Graph API, it refuses a post from a
 * session that is not open or with a missing (null) value: the reply then has no graph object.
 */
package com.facebook;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	/** Each post so far, by its id. */
	public static final Map<String, Bundle> posts = Collections.synchronizedMap(new LinkedHashMap<String, Bundle>());
	private final Session session;
	private final Bundle parameters;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.parameters = parameters;
		this.callback = callback;
	}

	public void executeAsync() {
		final Bundle reply = new Bundle();
		boolean complete = session.isOpened();
		for (String key : parameters.keySet()) {
			complete &= parameters.get(key) != null;
		}
		if (complete) {
			reply.putString("id", UUID.randomUUID().toString());
			posts.put(reply.getString("id"), parameters);
		}
		callback.onCompleted(new Response(complete ? reply::get : null));
	}
}
