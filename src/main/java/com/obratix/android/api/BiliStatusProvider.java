package com.obratix.android.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the video site's client app, through its content provider, whether a user is logged in.
 */
public class BiliStatusProvider {

    private static final Uri STATUS = Uri.parse("content://tv.danmaku.bili.provider.status/login");

    /** true when the client app answers with 1; false when it answers otherwise or is absent */
    public boolean isLogin(Context context) {
        Cursor cursor = context.getContentResolver().query(STATUS, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }
}
