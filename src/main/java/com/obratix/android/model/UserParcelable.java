/*
 * Holds a user's account data as public fields (tokens with expiry, last login, profile names,
 * avatars, passwords, registration flags), declared Parcelable for passing between Android
 * components.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserParcelable implements Parcelable {
    public String access_token;
    public String activation;
    public String avatar;
    public long expire_in;
    public boolean is_fast_reg;
    public boolean is_original_password;
    public long last_login_time;
    public String nickname;
    public String original_password;
    public String password;
    public String refresh_token;
    public String s_avatar;
    public int uid;
    public String username;

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
