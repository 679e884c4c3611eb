/*
 * Declares the read side of the social features: hottest taplers, badges, user detail, followers,
 * followings and mayorships. It also declares the path segments and follow-kind strings that
 * implementers build URLs from. The socials, followings and unfollowings segments are the ones
 * TaplerServiceClient uses in the code shown here.
 */
package com.dormerex.services.tapler;

import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerHottest;
import com.dormerex.model.TaplerMayorship;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

@SdkExportModules(SdkModule.None)
public interface TaplerSocialMiniService {
    public static final String PATH_API_TAPLERS_SOCIALS = "socials";
    public static final String PATH_API_TAPLERS_HOTTEST = "hottest";
    public static final String PATH_API_TAPLERS_MAYORSHIP = "mayorship";

    public static final String PATH_API_FOLLOWERS = "followers";
    public static final String PATH_API_FOLLOWINGS = "followings";

    public static final String PATH_API_BADGES = "badges";
    public static final String PATH_API_UNFOLLOWINGS = "unfollowings";

    public static final String TAPLER_FOLLOW_KIND_FOLLOW = "follow";
    public static final String TAPLER_FOLLOW_KIND_UNFOLLOW = "unfollow";

    public List<TaplerHottest> getHottesTapler(TaplerOwner user);

    public List<TaplerBadge> getBadges(long userId);

    /**
     * Unlike the user-name overload below it, this lookup declares no checked exception.
     */
    public TaplerUser getUserDetail(TaplerOwner user, TaplerUser tapler);

    /**
     * 有找不到會抛出異常
     * 
     * @throws TaplerNotFoundException
     */
    public TaplerUser getUserDetail(TaplerOwner user, String userName)
            throws TaplerNotFoundException;

    /**
     * Follower and following lists are paged by a start index and a page length, the same pair
     * TaplerServiceClient passes on as paging queries.
     */
    public List<TaplerFriend> getUserFollowers(final TaplerUser user, int startIndex, int length);

    public List<TaplerFriend> getUserFollowings(final TaplerUser user, int startIndex, int length);

    public List<TaplerMayorship> getUserMayorships(TaplerOwner user, TaplerUser tapler,
            int startIndex, int length);
}
