/*
 * Reports a user's login to the analytics library, using the server, app, user and channel ids
 * given at construction. The constructor keeps only these four ids and the context from its nine
 * arguments.
 */
package com.obratix.android.api;

import android.content.Context;

import com.ralvatec.platformanalytic.RalvatecPlatformAnalytics;

/**
 * Statistics: hands the SDK's events to the analytics library.
 */
public class CollectApi {

    private final Context context;
    private final String serverId, appId, uid, channel;

    public CollectApi(Context context, String serverId, String merchantId, String appId, String uid,
            String platform, String version, String channel, String type) {
        this.context = context;
        this.serverId = serverId;
        this.appId = appId;
        this.uid = uid;
        this.channel = channel;
    }

    public void login(int type, String name, int status) {
        // Each call initializes the library with the stored context, then passes name along with
        // the kept ids; type and status are not read.
        RalvatecPlatformAnalytics.initialize(context).onUserLogin(name, uid, channel, appId, serverId);
    }
}
