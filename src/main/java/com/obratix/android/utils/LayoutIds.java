/*
 * Holds the resource id of the combined login and register layout.
 */
package com.obratix.android.utils;

import com.obratix.android.R;

/**
 * The screen's layout.
 */
public class LayoutIds {
    public static final int loginRegister = R.layout.obratix_login_register;
}
