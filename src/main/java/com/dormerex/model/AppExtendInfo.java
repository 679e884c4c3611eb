/*
 * Holds the extended details of one app and lets another copy be folded in with merge. Every field
 * has a setter, while only the dig and bury counts are read back through getters. merge passes the
 * other info's value first and this info's own value second to each StringUtil helper, and
 * replaces lists by reference when the other side has one. The timeline is the only field compared
 * between the two, and it alone decides whether canDig is taken over.
 */
package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * The extended details of an app (the "extend" object of a details answer), valid at its timeline.
 */
@SdkExportModules(SdkModule.None)
public class AppExtendInfo implements Serializable {
    /**
     * Fixed version for Java serialization, so a serialized instance's stream carries this value
     * rather than one computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String mPublisherEmail;
    private String mPublisherWebsite;
    private String mPublisherPhone;
    private int mRaters;
    private String mMayorSpecialUrl;
    private String mDogFoodUrl;
    private String mPromotionDescription;
    private String[] mPermissions;
    private String mReviewLinks;
    private boolean mCanDig;
    private int mDigs;
    private int mBury;
    private int mCheckIns;
    private int mInstalls;
    private int mUninstalls;
    private int mUpdates;
    private TaplerUser mMayor;
    /**
     * Lists are kept by reference: neither the setters nor merge copy them, so later changes by
     * whoever else holds a list show here.
     */
    private List<RemoteAppInfo> mRelatedApps;
    private List<TaplerMessage> mTaplerComments;
    private List<TaplerMessage> mTaplerMessages;
    /**
     * Time these details were valid at; merge compares it, and nothing else, to decide canDig.
     */
    private long mTimeline;

    /**
     * Takes the other info's non-empty texts, positive counts and present lists; the newer of the
     * two timelines decides canDig.
     */
    public void merge(AppExtendInfo other) {
        if (other == null) {
            return;
        }
        // Argument order matters here and in the calls below: the other info's value comes first
        // and this one's second, so the other side wins when its value qualifies.
        mPublisherEmail = StringUtil.firstNotEmpty(new String[] { other.mPublisherEmail, mPublisherEmail });
        mPublisherWebsite = StringUtil.firstNotEmpty(new String[] { other.mPublisherWebsite, mPublisherWebsite });
        mPublisherPhone = StringUtil.firstNotEmpty(new String[] { other.mPublisherPhone, mPublisherPhone });
        mRaters = StringUtil.firstPostiveInt(other.mRaters, mRaters);
        mMayorSpecialUrl = StringUtil.firstNotEmpty(new String[] { other.mMayorSpecialUrl, mMayorSpecialUrl });
        mDogFoodUrl = StringUtil.firstNotEmpty(new String[] { other.mDogFoodUrl, mDogFoodUrl });
        mPromotionDescription = StringUtil.firstNotEmpty(new String[] { other.mPromotionDescription,
                mPromotionDescription });
        mPermissions = StringUtil.firstNotNull(new String[][] { other.mPermissions, mPermissions });
        mReviewLinks = StringUtil.firstNotEmpty(new String[] { other.mReviewLinks, mReviewLinks });
        mDigs = StringUtil.firstPostiveInt(other.mDigs, mDigs);
        mBury = StringUtil.firstPostiveInt(other.mBury, mBury);
        mCheckIns = StringUtil.firstPostiveInt(other.mCheckIns, mCheckIns);
        mInstalls = StringUtil.firstPostiveInt(other.mInstalls, mInstalls);
        mUninstalls = StringUtil.firstPostiveInt(other.mUninstalls, mUninstalls);
        mUpdates = StringUtil.firstPostiveInt(other.mUpdates, mUpdates);
        mMayor = StringUtil.firstNotNull(new TaplerUser[] { other.mMayor, mMayor });
        // Only a null list keeps this info's own; an empty list from the other side still replaces
        // it.
        mRelatedApps = other.mRelatedApps != null ? other.mRelatedApps : mRelatedApps;
        mTaplerComments = other.mTaplerComments != null ? other.mTaplerComments : mTaplerComments;
        mTaplerMessages = other.mTaplerMessages != null ? other.mTaplerMessages : mTaplerMessages;
        // With >= a tie goes to the other side, e.g. own timeline 100 with canDig true and other
        // timeline 100 with canDig false ends false; other at 90 leaves timeline 100 and canDig
        // true.
        if (other.mTimeline >= mTimeline) {
            mTimeline = other.mTimeline;
            mCanDig = other.mCanDig;
        }
    }

    public int getBury() {
        return mBury;
    }

    public int getDigs() {
        return mDigs;
    }

    public void setPublisherEmail(String publisherEmail) {
        mPublisherEmail = publisherEmail;
    }

    public void setPublisherWebsite(String publisherWebsite) {
        mPublisherWebsite = publisherWebsite;
    }

    public void setPublisherPhone(String publisherPhone) {
        mPublisherPhone = publisherPhone;
    }

    public void setRaters(int raters) {
        mRaters = raters;
    }

    public void setMayorSpecialUrl(String mayorSpecialUrl) {
        mMayorSpecialUrl = mayorSpecialUrl;
    }

    public void setDogFoodUrl(String dogFoodUrl) {
        mDogFoodUrl = dogFoodUrl;
    }

    public void setPromotionDescription(String promotionDescription) {
        mPromotionDescription = promotionDescription;
    }

    public void setPermissions(String[] permissions) {
        mPermissions = permissions;
    }

    public void setReviewLinks(String reviewLinks) {
        mReviewLinks = reviewLinks;
    }

    public void setCanDig(boolean canDig) {
        mCanDig = canDig;
    }

    public void setDigs(int digs) {
        mDigs = digs;
    }

    public void setBury(int bury) {
        mBury = bury;
    }

    public void setCheckIns(int checkIns) {
        mCheckIns = checkIns;
    }

    public void setInstalls(int installs) {
        mInstalls = installs;
    }

    public void setUninstalls(int uninstalls) {
        mUninstalls = uninstalls;
    }

    public void setUpdates(int updates) {
        mUpdates = updates;
    }

    public void setMayor(TaplerUser mayor) {
        mMayor = mayor;
    }

    public void setRelatedApps(List<RemoteAppInfo> relatedApps) {
        mRelatedApps = relatedApps;
    }

    public void setTaplerComments(List<TaplerMessage> taplerComments) {
        mTaplerComments = taplerComments;
    }

    public void setTaplerMessages(List<TaplerMessage> taplerMessages) {
        mTaplerMessages = taplerMessages;
    }

    public void setTimeline(long timeline) {
        mTimeline = timeline;
    }
}
