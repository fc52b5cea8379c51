/*
 * Declares user helpers: loading the stored user, checking login state, network reachability, and
 * validating account, phone, email and password strings.
 */
package com.obratix.android.dynamic;

import android.content.Context;

import com.obratix.android.model.UserParcelable;

public interface IUtils {

    public UserParcelable getUserParcelable(Context context);

    public boolean checkIsLogined(Context context);

    /**
     * Judges login from an already loaded user instead of a context.
     */
    public boolean checkIsLogined(UserParcelable user);

    public boolean isConnectingToInternet(Context context);

    public boolean checkAccount4Bili(String value);
    
    public boolean checkAccountQQ(String value);

    public boolean checkPhone(String value);

    public boolean checkEmail(String value);

    public boolean checkPassword(String value);
}
