package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.model.TaplerFriend;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.AbstractTaplerManager;

import java.util.List;

/**
 * Just an abstract class for General Tapler friend request, the concrete request logic will in
 * concrete class, currently it had follower and following friends, so had two concrete friend logic.
 *
 */
@SdkExportModules(SdkModule.None)
public abstract class TaplerFriendsManager extends AbstractTaplerManager<TaplerFriend> {

    public TaplerFriendsManager(Context context) {
        super(context);
    }

    /**
     * Routes the generic load to loadTaplerFriends, so subclasses supply only the friend query and
     * inherit the empty callbacks.
     */
    @Override
    public List<TaplerFriend> loadMessage(int startIndex, int count) {
        return loadTaplerFriends(startIndex, count);
    }

    @Override
    public void onLoadBegin() {

    }

    @Override
    public void onLoadCancel() {

    }

    @Override
    public void onLoadComplete(List<TaplerFriend> resultList) {

    }

    /**
     * Receives startIndex and count unchanged from loadMessage.
     */
    public abstract List<TaplerFriend> loadTaplerFriends(int startIndex, int count);

}
