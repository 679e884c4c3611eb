package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.conditions.Condition;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.market.MarketMiniServiceClient;
import com.dormerex.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news entry delivered to the SDK; two items are equal when their ids match, whatever their
 * other fields hold.
 */
@SdkExportModules(SdkModule.News)
public class NewsItem implements Serializable {

	/**
	 * Changing this value makes previously serialized items unreadable.
	 */
	private static final long serialVersionUID = 309530905627388905L;

	private final String TAG = NewsItem.class.getSimpleName();
    /**
     * The type of news.
     */
    public static final int NEWS_TYPE_PRESS = 1;
    public static final int NEWS_TYPE_NOTIFICATION = 2;
    /**
     * Cross promotion
     */
    public static final int NEWS_TYPE_CROSS_PROMOTION = 3;

    /**
     * Display style flags: list, ads, popup, notification bar
     */
    public static final int NEWS_DISPLAY_STYLE_LIST = 1;
    /**
     * Display styles are distinct bits so they can be combined, e.g. LIST | POPUP = 1 | 4 = 5.
     */
    public static final int NEWS_DISPLAY_STYLE_ADS = 1 << 1;
    public static final int NEWS_DISPLAY_STYLE_POPUP = 1 << 2;
    public static final int NEWS_DISPLAY_STYLE_NOTIFICATION_BAR = 1 << 3;

    /**
     * Clear style for notifications
     */
    public static final int NEWS_CLEAR_STYLE_CUSTOM = -1;
    /**
     * NEWS_CLEAR_STYLE_CUSTOM is -1, so clear styles cannot be tested as bit flags.
     */
    public static final int NEWS_CLEAR_STYLE_NEVER = 0;
    public static final int NEWS_CLEAR_STYLE_DEVICE_CLICK = 1;
    public static final int NEWS_CLEAR_STYLE_USER_CLICK = 2;

    /**
     * Returned by getLinkType; LINK_TYPE_NONE is kept apart as -1 so it never collides with a real
     * type.
     */
    public static final int LINK_TYPE_MARKET = 0;
    public static final int LINK_TYPE_WEB = 1;

    public static final int LINK_TYPE_NONE = -1;

    private String mId;
    private long mCreateTime;
    private long mLastModified;
    private String mPublisherId;
    private String mPublisherName;
    //Publisher icon
    private String mPublisherIcon;
    private String mTitle;
    private String mDescription;
    private String mImageUrl;
    private long mExpirationDate;
    private String mLink;
    private int mType;
    private int mDisplayType;
    private int mClearStyle;
    private int mPriority;
    private String mCustomData;
    private Condition mCondition;

    /**
     * @return the id
     */
    public final String getId() {
        return mId;
    }

    /**
     * @param id the id to set
     */
    public final void setId(String id) {
        mId = id;
    }

    /**
     * @return the createTime
     */
    public final long getCreateTime() {
        return mCreateTime;
    }

    /**
     * @param createTime the createTime to set
     */
    public final void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    /**
     * @return the lastModified
     */
    public final long getLastModified() {
        return mLastModified;
    }

    /**
     * @param lastModified the lastModified to set
     */
    public final void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    /**
     * @return the publisherId
     */
    public final String getPublisherId() {
        return mPublisherId;
    }

    /**
     * @param publisherId the publisherId to set
     */
    public final void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    /**
     * @return the publisherName
     */
    public final String getPublisherName() {
        return mPublisherName;
    }

    /**
     * @param publisherName the publisherName to set
     */
    public final void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return mTitle;
    }

    /**
     * @param title the title to set
     */
    public final void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @return the description
     */
    public final String getDescription() {
        return mDescription;
    }

    /**
     * @param description the description to set
     */
    public final void setDescription(String description) {
        mDescription = description;
    }

    /**
     * @return the imageUrl
     */
    public final String getImageUrl() {
        return mImageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public final void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * @return the link
     */
    public final String getLink() {
        return mLink;
    }

    /**
     * @param link the link to set
     */
    public final void setLink(String link) {
        mLink = link;
    }

    /**
     * @return the expirationDate
     */
    public final long getExpirationDate() {
        return mExpirationDate;
    }

    /**
     * @param expirationDate the expirationDate to set
     */
    public final void setExpirationDate(long expirationDate) {
        mExpirationDate = expirationDate;
    }

    /**
     * @return the type
     */
    public final int getType() {
        return mType;
    }

    /**
     * @param type the type to set
     */
    public final void setType(int type) {
        mType = type;
    }

    /**
     * @return the displayType
     */
    public final int getDisplayType() {
        return mDisplayType;
    }

    /**
     * @param displayType the displayType to set
     */
    public final void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    /**
     * @return the clearStyle
     */
    public final int getClearStyle() {
        return mClearStyle;
    }

    /**
     * @param clearStyle the clearStyle to set
     */
    public final void setClearStyle(int clearStyle) {
        mClearStyle = clearStyle;
    }

    /**
     * @return the priority
     */
    public final int getPriority() {
        return mPriority;
    }

    /**
     * @param priority the priority to set
     */
    public final void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * @return the customData
     */
    public final String getCustomData() {
        return mCustomData;
    }

    /**
     * @param customData the customData to set
     */
    public final void setCustomData(String customData) {
        mCustomData = customData;
    }

    public String getPublisherIcon() {
        return mPublisherIcon;
    }

    public void setPublisherIcon(String publisherIcon) {
        mPublisherIcon = publisherIcon;
    }

    public boolean isMarketLink() {
        if (TextUtils.isEmpty(mLink) == false && mLink.startsWith("market")) {
            return true;
        }

        return false;
    }

    /**
     * The prefix match ignores case, so "https" links count as web. Empty links and any other
     * scheme give LINK_TYPE_NONE.
     */
    public int getLinkType() {
        int type = LINK_TYPE_NONE;
        if (TextUtils.isEmpty(mLink) == false) {
            if (mLink.toLowerCase().startsWith("market")) {
                type = LINK_TYPE_MARKET;
            } else if (mLink.toLowerCase().startsWith("http")) {
                type = LINK_TYPE_WEB;
            }
        }
        return type;
    }

    public String extraPackageFromLink() {
        String packageName = "";
        String link = getLink();
        if (!TextUtils.isEmpty(link)) {
            packageName = link.replace("market://details?id=", "").replace("market://search?q=pname:", "");
        }
        return packageName;
    }

    /**
     * Returns null unless this is a cross-promotion item with non-empty custom data. Malformed
     * JSON is logged and also yields null.
     */
    public RemoteAppInfo getPromoteApp(){
    	RemoteAppInfo info = null;
    	String customData = getCustomData();
    	if(NEWS_TYPE_CROSS_PROMOTION == getType() && !TextUtils.isEmpty(customData)){
    		try {
    			JSONObject appJsonObject = new JSONObject(customData);
    			info = MarketMiniServiceClient.parseRemoteAppInfo(appJsonObject);
    		} catch (JSONException e) {
    			Log.e(TAG,e.getMessage());
    		}
    	}
    	return info;
    }
    
    public Condition getCondition() {
        return mCondition;
    }
    
    public void setCondition(Condition condition) {
        this.mCondition = condition;
    }
    
    /**
     * Compares ids only.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o !=null){
            if(o instanceof NewsItem){
                NewsItem item = (NewsItem) o;
                result = TextUtils.equals(item.getId(), getId());
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
}
