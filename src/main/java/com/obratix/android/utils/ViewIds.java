/*
 * Copies the view ids of the login and register layout into int constants, which the tests import
 * to find views in Login_RegActivity.
 */
package com.obratix.android.utils;

import com.obratix.android.R;

/**
 * The views of the screen's layout.
 */
public class ViewIds {
    public static final int logoImage = R.id.logoImage;
    /**
     * The tests tell which of the panels from loginLayout to resultLayout is showing by whether
     * its view is VISIBLE.
     */
    public static final int loginLayout = R.id.loginLayout;
    public static final int registerLayout = R.id.registerLayout;
    public static final int activateLayout = R.id.activateLayout;
    public static final int accountLayout = R.id.accountLayout;
    public static final int resultLayout = R.id.resultLayout;
    /**
     * In the tests, back on the login panel cancels with a result, while close on the register
     * panel only returns to the login panel.
     */
    public static final int backButton = R.id.backButton;
    public static final int closeButton = R.id.closeButton;
    public static final int titleText = R.id.titleText;
    /**
     * Each password switch toggles its field between masked and plain text.
     */
    public static final int loginPasswordSwitch = R.id.loginPasswordSwitch;
    public static final int loginUsernameInput = R.id.loginUsernameInput;
    public static final int loginPasswordInput = R.id.loginPasswordInput;
    public static final int rememberCheckBox = R.id.rememberCheckBox;
    public static final int loginButton = R.id.loginButton;
    public static final int registerLinkButton = R.id.registerLinkButton;
    public static final int loginClearButton = R.id.loginClearButton;
    public static final int loginScroll = R.id.loginScroll;
    public static final int registerPasswordSwitch = R.id.registerPasswordSwitch;
    public static final int registerUsernameInput = R.id.registerUsernameInput;
    public static final int emailInput = R.id.emailInput;
    public static final int registerPasswordInput = R.id.registerPasswordInput;
    /**
     * Registration stops with a toast unless this box is checked.
     */
    public static final int agreeCheckBox = R.id.agreeCheckBox;
    public static final int registerButton = R.id.registerButton;
    public static final int registerClearButton = R.id.registerClearButton;
    public static final int registerEmailClearButton = R.id.registerEmailClearButton;
    public static final int registerScroll = R.id.registerScroll;
    public static final int registerTermsButton = R.id.registerTermsButton;
    public static final int activateButton = R.id.activateButton;
    public static final int activationCodeInput = R.id.activationCodeInput;
    /**
     * Continues with the saved token, or asks the client app when no account is saved.
     */
    public static final int startGameButton = R.id.startGameButton;
    public static final int loggedInText = R.id.loggedInText;
    /**
     * Closes the screen without a result.
     */
    public static final int forgotPasswordLink = R.id.forgotPasswordLink;
    public static final int resultConfirmButton = R.id.resultConfirmButton;
    /**
     * In the tests, the result panel shows the coupon's number after a prefix and its period as
     * start ~ end.
     */
    public static final int resultNameText = R.id.resultNameText;
    public static final int resultIdText = R.id.resultIdText;
    public static final int resultPeriodText = R.id.resultPeriodText;
}
