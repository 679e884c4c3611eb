/*
 * Serves as a base for app descriptions identified by package name. Equality and hashing use only
 * the package name, so the id and version fields never affect them. merge folds data from another
 * description of the same package into this one, and subclasses supply the display name and icon.
 */
package com.dormerex.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

import java.io.Serializable;

@SdkExportModules(SdkModule.None)
public abstract class AbstractAppInfo implements Serializable {
    private static final long serialVersionUID = 8738983302111558342L;

    /**
     * Not part of equals or hashCode, so two objects with different ids but the same package
     * compare equal.
     */
    private long mId;

    private String mPackageName;
    private int mVersionCode;
    private String mVersionName;
    private AppExtendInfo mAppExtendInfo;

    protected AbstractAppInfo(String packageName) {
        mPackageName = packageName;

    }

    public final String getPackageName() {
        return mPackageName;
    }

    protected final void setPackageName(String packageName) {
        mPackageName = packageName;

    }

    public final int getVersionCode() {
        return mVersionCode;
    }

    public final void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public final String getVersionName() {
        return mVersionName;
    }

    public final void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public final AppExtendInfo getAppExtendInfo() {
        return mAppExtendInfo;
    }

    public final void setAppExtendInfo(AppExtendInfo appExtendInfo) {
        mAppExtendInfo = appExtendInfo;
    }

    /**
     * Ignores null. If nothing is held yet, the given object is adopted by reference; otherwise it
     * is merged into the one already held, which changes that object in place.
     */
    public final void mergeAppExtendInfo(AppExtendInfo appExtendInfo) {
        if (appExtendInfo != null) {
            if (mAppExtendInfo == null) {
                mAppExtendInfo = appExtendInfo;
            }
            else {
                mAppExtendInfo.merge(appExtendInfo);
            }
        }
    }

    public abstract CharSequence getAppName();

    public abstract Drawable getIcon();

    /**
     * Falls back to the bare package name when the name is null or empty; otherwise gives e.g.
     * "Notes(com.example.notes)".
     */
    @Override
    public String toString() {
        final CharSequence name = getAppName();

        return TextUtils.isEmpty(name) ? getPackageName()
                : String.format("%s(%s)", name, mPackageName);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Matches equals, which also compares only package names; the package name must be non-null
     * here.
     */
    @Override
    public int hashCode() {
        return getPackageName().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o == null) {
            result = false;
        }
        else if (o instanceof AbstractAppInfo) {
            AbstractAppInfo appInfo = (AbstractAppInfo) o;
            result = TextUtils.equals(mPackageName, appInfo.getPackageName());
        }

        return result;
    }

    /**
     * Returns early for null or for a different package. It then merges the extend info and passes
     * the other object's version code and name ahead of this one's to the StringUtil helpers,
     * storing whatever they return.
     */
    public void merge(AbstractAppInfo other) {
        if (other == null || !other.getPackageName().equals(getPackageName())) {
            return;
        }

        mergeAppExtendInfo(other.getAppExtendInfo());

        setVersionCode(StringUtil.firstPostiveInt(other.getVersionCode(), getVersionCode()));
        setVersionName(StringUtil.firstNotEmpty(new String[] { other.getVersionName(), getVersionName() }));
    }
}
