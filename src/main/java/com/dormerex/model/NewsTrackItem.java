package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * One view or click event on a news item, keyed by the news id and tied to a device and user.
 */
@SdkExportModules(SdkModule.News)
public class NewsTrackItem {
    /**
     * Action values are plain strings stored in mAction, so any comparison against them depends on
     * exact spelling.
     */
    public static final String TRACK_ACTION_VIEW = "view";
    public static final String TRACK_ACTION_CLICK = "click";
    private String mNewsId;
    private String mAction;
    private long mTimestamp;
    private String mDeviceId;
    private String mUserId;
    private String mCustomData;

    /**
     * @return the newsId
     */
    public final String getNewsId() {
        return mNewsId;
    }

    /**
     * @param newsId the newsId to set
     */
    public final void setNewsId(String newsId) {
        mNewsId = newsId;
    }

    /**
     * @return the action
     */
    public final String getAction() {
        return mAction;
    }

    /**
     * @param action the action to set
     */
    public final void setAction(String action) {
        mAction = action;
    }

    /**
     * @return the timestamp
     */
    public final long getTimestamp() {
        return mTimestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public final void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * @return the deviceId
     */
    public final String getDeviceId() {
        return mDeviceId;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public final void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * @return the userId
     */
    public final String getUserId() {
        return mUserId;
    }

    /**
     * @param userId the userId to set
     */
    public final void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * @return the customData
     */
    public String getCustomData() {
        return mCustomData;
    }

    /**
     * @param customData the customData to set
     */
    public void setCustomData(String customData) {
        mCustomData = customData;
    }

}
