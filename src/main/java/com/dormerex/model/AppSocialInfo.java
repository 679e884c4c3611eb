package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * An app's social counters and its mayor, as the server answers a dig or a socials request.
 */
@SdkExportModules(SdkModule.None)
public class AppSocialInfo {

    private int mDigs;
    private int mBuries;
    private int mCheckIns;
    private TaplerUser mMayor;

    public void setDigs(int digs) {
        mDigs = digs;
    }

    public void setBuries(int buries) {
        mBuries = buries;
    }

    public void setCheckIns(int checkIns) {
        mCheckIns = checkIns;
    }

    public void setMayor(TaplerUser mayor) {
        mMayor = mayor;
    }
}
