package com.dormerex.services.tapler;

import com.dormerex.model.AppSocialInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.DigInfo;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

/**
 * Tapler Application Service.
 */
@SdkExportModules(SdkModule.None)
public interface TaplerApplicationService extends TaplerApplicationMiniService {

    /**
     * Relative path segments for the application, social, dig and check-in endpoints.
     */
    public static final String PATH_API_TAPLER_APP = "apps";
    public static final String PATH_API_TAPLER_APP_SOCIALS = "socials";
    public static final String PATH_API_TAPLER_APP_MESSAGES = "messages";
    public static final String PATH_API_TAPLER_APP_COMMENTS = "comments";
    public static final String PATH_API_TAPLERS_DIG = "diggs";
    public static final String PATH_API_TAPLERS_CHECK_IN = "checkins";

    /**
     * Values for the int type argument of dig: 1 records a dig and 2 a bury.
     */
    public static final int TAPLER_DIG_TYPE_DIG = 1;
    public static final int TAPLER_DIG_TYPE_BURY = 2;

    /**
     * Get Tapler application messages.
     * 
     * @param appId Application ID.
     * @param timeline Get new messages comparing to this timeline.
     *            <ul>
     *            <li>{@link TaplerMiniService#TIMELINE_NOW}<br>
     *            <li>{@link TaplerMiniService#TIMELINE_REFRESH}
     *            </ul>
     * @param pageNumber Page number, from zero
     * @param pageSize Page size
     * @return The application messages.
     */
    public List<TaplerMessage> getAppMessages(String appId, long timeline, int pageNumber, int pageSize);

    /**
     * Get Tapler application comments.
     * 
     * @param appId Application ID.
     * @param timeline Get new comments comparing to this timeline.
     *            <ul>
     *            <li>{@link TaplerMiniService#TIMELINE_NOW}<br>
     *            <li>{@link TaplerMiniService#TIMELINE_REFRESH}
     *            </ul>
     * @param pageNumber Page number, from zero
     * @param pageSize Page size
     * 
     * @return The application comments.
     */
    public List<TaplerMessage> getAppComments(String appId, long timeline, int pageNumber, int pageSize);

    public AppSocialInfo getAppSocialInfo(String appId);

    public TaplerAward postComment(TaplerOwner owner, String appId, TaplerMessage message);

    /**
     * Digs or buries an application. Type should be TAPLER_DIG_TYPE_DIG or TAPLER_DIG_TYPE_BURY.
     */
    public AppSocialInfo dig(TaplerOwner owner, String appId, int type);

    /**
     * Same as the overload above, but the target is a user key instead of an application ID.
     */
    public AppSocialInfo dig(TaplerOwner owner, int userKey, int type);
    
    /**
     * Unlike dig, the check-in type here is a String, not one of the int dig constants.
     */
    public TaplerAward checkIn(TaplerOwner owner, String type, String checkinNote);
    
    public List<AppSuite> getBackupLists(TaplerUser tapler);
    
    public AppSuite backupAppList(TaplerUser tapler, AppSuite appSuite);
    
    public DigInfo getDigInfo(TaplerOwner owner, String type);
}
