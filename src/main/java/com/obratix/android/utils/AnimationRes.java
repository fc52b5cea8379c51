/*
 * Holds the resource ids of the forward and back panel animations, in and out, and of the logo
 * animation.
 */
package com.obratix.android.utils;

import com.obratix.android.R;

/**
 * The screen's panel and logo animations.
 */
public class AnimationRes {
    public static final int forwardIn = R.anim.obratix_forward_in;
    public static final int forwardOut = R.anim.obratix_forward_out;
    public static final int backIn = R.anim.obratix_back_in;
    public static final int backOut = R.anim.obratix_back_out;
    public static final int logo = R.anim.obratix_logo;
}
