package com.obratix.android.a;

/**
 * SDK settings: the game's extras as Login_RegActivity saves them, and the account server's address
 * with the paths of its calls.
 */
public class SdkConfig {

    public static String appId;
    public static String channel;
    public static String serverId;
    public static String merchantId;
    public static String key;
    public static String appKey;
    public static String version = "1.0";

    /** 帐户服务器地址，可由运行环境改写 */
    public static String serverUrl = "https://account.obratix.example";

    public static final String PATH_RSA = "/api/rsa";
    public static final String PATH_LOGIN = "/api/login";
    public static final String PATH_REGISTER = "/api/register";
    public static final String PATH_ACTIVATE = "/api/activate";
    public static final String PATH_MY_INFO = "/api/myinfo";
    public static final String PATH_RENEW = "/api/renew";
    public static final String PATH_COUPON = "/api/coupon";
}
