/*
 * Loads pages of the users that one Tapler user follows. TaplerFriendsManager routes loading
 * through loadTaplerFriends, and each page comes from the Tapler service for the given start index
 * and count.
 */
package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager of following. it can load following of user.
 *
 */
@SdkExportModules(SdkModule.None)
public class FollowsManager extends TaplerFriendsManager {

    private final TaplerUser mTaplerUser;

    public FollowsManager(Context context, TaplerUser taplerUser) {
        super(context);
        mTaplerUser = taplerUser;
    }


    @Override
    public List<TaplerFriend> loadTaplerFriends(int startIndex, int count) {
        TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
        List<TaplerFriend> followList = new ArrayList<TaplerFriend>();

        // With no user set, no service call is made and an empty, non-null list is returned
        // instead.
        if (mTaplerUser != null) {
            followList = serviceManager.getUserFollowings(mTaplerUser, startIndex, count);
        }

        return followList;
    }




}
