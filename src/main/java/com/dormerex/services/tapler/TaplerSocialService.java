/*
 * Adds message feeds, posting and follow or unfollow to the read operations of
 * TaplerSocialMiniService; TaplerServiceClient implements all of them. Each TAPLER_MESSAGE_KIND
 * value is sent as the "kind" query to choose which feed a listing returns.
 */
package com.dormerex.services.tapler;

import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

@SdkExportModules(SdkModule.None)
public interface TaplerSocialService extends TaplerSocialMiniService {
    /**
     * This segment appears both under taplers/{id} for user feeds and under apps/{package} for app
     * activity.
     */
    public static final String PATH_API_MESSAGES = "messages";

    public static final String TAPLER_MESSAGE_KIND_FOLLOWING = "following";
    public static final String TAPLER_MESSAGE_KIND_TAPLER = "tapler";
    public static final String TAPLER_MESSAGE_KIND_ALL = "all";

    public TaplerAward followFriend(TaplerOwner user, TaplerUser friend);

    public boolean unfollowFriend(TaplerOwner user, TaplerUser friend);

    /**
     * lastMessageId is sent as the timeline query. A null type lets the implementation pick a
     * default.
     */
    public List<TaplerMessage> getUserMessages(final TaplerOwner user, final TaplerUser tapler,
            long lastMessageId, TaplerMessageType type, int startIndex, int pageSize);

    public List<TaplerMessage> getUserFollowingMessages(final TaplerOwner user,
            final TaplerUser tapler, long lastMessageId, TaplerMessageType type, int startIndex,
            int pageSize);

    public List<TaplerMessage> getAllMessages(final TaplerOwner user, long lastMessageId,
            TaplerMessageType type, int startIndex, int pageSize);

    public TaplerAward postMessage(TaplerOwner user, TaplerMessage message);
}
