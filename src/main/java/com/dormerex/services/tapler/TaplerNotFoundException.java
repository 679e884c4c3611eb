/*
 * A checked exception that records the user name that was not found. Its package-private
 * constructor means only code in this package can create it.
 */
package com.dormerex.services.tapler;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Tapler could not found exception definition.
 */
@SdkExportModules(SdkModule.None)
public class TaplerNotFoundException extends Exception {
    private static final long serialVersionUID = -6960933750656127744L;
    private final String mUserName;

    TaplerNotFoundException(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }
}
