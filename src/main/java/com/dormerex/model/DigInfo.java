/*
 * Pairs a package name and a numeric id with a DiggType. The type starts as DiggType.None, so it
 * is never null unless setDigType is given null.
 */
package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * An entity contains a package and Digg type
 */
@SdkExportModules(SdkModule.None)
public class DigInfo {
    private String mPackageName;
    private int mTaplerId;
    private DiggType mDigType;

    public DigInfo() {
        mDigType = DiggType.None;
    }

    public final String getPackageName() {
        return mPackageName;
    }

    public final void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public final int getTaplerId() {
        return mTaplerId;
    }

    public final void setTaplerId(int taplerId) {
        this.mTaplerId = taplerId;
    }

    public final DiggType getDigType() {
        return mDigType;
    }

    public final void setDigType(DiggType mDigType) {
        this.mDigType = mDigType;
    }

    @Override
    public String toString() {
        // Leaves out mTaplerId. For package a.b and type Digg it returns "a.b : Digg", and an
        // unset package prints as null.
        return String.format("%s : %s", mPackageName, mDigType);
    }

}
