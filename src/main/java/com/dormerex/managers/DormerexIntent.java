/*
 * Holds the string constants used as intent action names and extra keys, so the code that puts an
 * extra and the code that reads it spell the key the same way; the class has no state or behavior.
 */
package com.dormerex.managers;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class DormerexIntent {
    public static final String INTENT_NOTIFY_APP_CHANGE = "intent.action.installed.app.change";
    public static final String INTENT_ACCOUNT_SIGN_IN = "intent.action.dormerex.signin";
    public static final String INTENT_ACCOUNT_SIGN_OUT = "intent.action.dormerex.signout";
    public static final String INTENT_ACTION_UPDATE_USER_PROFILE = "intent.action.user.update";
    /**
     * This action string begins with "action.intent" rather than "intent.action" like the others,
     * so match it only through this constant.
     */
    public static final String ACTION_REFRESH_CATEGORY_ICON = "action.intent.refresh.category";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_PIDS = "pids";
    public static final String EXTRA_FOLLOW_STATE = "followState";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_PASSWORD = "password";
    /**
     * The key's value is "account", not "email", so readers of this extra must use the constant
     * rather than a literal.
     */
    public static final String EXTRA_EMAIL = "account";
    public static final String EXTRA_CURRENT_USER_PROFILE = "currentUserProfile";
    public static final String EXTRA_TAPLER_TYPE = "is_registed";
    public static final String EXTRA_SIGNIN_STATE = "signinState";
}
