package com.obratix.android.a;

/**
 * What a login needs and gives: the typed name and password, the token with its expiry time
 * (milliseconds since the epoch) and the saved account's uid, nickname and last login time.
 */
public class LoginParams {

    public String username;
    public String password;
    public String nickname;
    public String uid;
    public String accessToken;
    public String activateCode;
    public long expireTimes;
    public long loginTime;
}
