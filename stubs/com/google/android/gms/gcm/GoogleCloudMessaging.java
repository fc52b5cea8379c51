/*
 * Stands in for Google Cloud Messaging's client (play-services-gcm, which no registry here serves):
 * register gives the app one registration id per sender; an empty sender id fails as GCM does.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		String key = packageName + "/" + String.join(",", senderIds);
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
