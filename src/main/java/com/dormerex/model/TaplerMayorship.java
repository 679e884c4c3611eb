/*
 * Records which user holds the mayorship for an application identified by package name, together
 * with the application's name, its icon URL and the time the mayorship was gained. It is a plain
 * holder: setters store values as given, and the mayor is kept by reference to a TaplerUser.
 * Unlike several of its sibling models, it does not implement Serializable.
 */
package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class TaplerMayorship {

    private String mPackageName;
    private String mApplicationName;
    private long mGainedTime;
    private TaplerUser mMayor;

    private String mIconUrl;

    public final String getPackageName() {
        return mPackageName;
    }

    public final void setPackageName(String relateApplicationPackageName) {
        this.mPackageName = relateApplicationPackageName;
    }

    public final String getApplicationName() {
        return mApplicationName;
    }

    public final void setApplicationName(String applicationName) {
        this.mApplicationName = applicationName;
    }

    public final long getGainedTime() {
        return mGainedTime;
    }

    public final void setGainedTime(long gainedTime) {
        this.mGainedTime = gainedTime;
    }

    public final TaplerUser getMayor() {
        return mMayor;
    }

    public final void setMayor(TaplerUser mayor) {
        this.mMayor = mayor;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }
}
