/*
 * Pages the messages posted by the users that a given Tapler user follows, for the
 * AbstractTaplerManager paging flow. Each loadMessage call asks the Tapler service for the current
 * user from the credential manager, using the present time as the reference point. The lifecycle
 * hooks are empty.
 */
package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.AbstractTaplerManager;

import java.util.Date;
import java.util.List;

/**
 * This object support loading the news information of the users a Tapler user follows.
 *
 */
@SdkExportModules(SdkModule.None)
public class TaplerAllNewsManager extends AbstractTaplerManager<TaplerMessage> {

    private final TaplerUser mTaplerUser;

    public TaplerAllNewsManager(Context context, TaplerUser taplerUser) {
        super(context);
        mTaplerUser = taplerUser;
    }

    @Override
    public List<TaplerMessage> loadMessage(int startIndex, int count) {
        TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
        TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();
        // The time is read on every call, so successive pages use different reference times;
        // startIndex and count select the page, for example 20 and 20 for the second page of
        // twenty.
        List<TaplerMessage> allNewsList = serviceManager.getUserFollowingMessages(owner, mTaplerUser,
                new Date().getTime(), startIndex, count);
        return allNewsList;
    }

    @Override
    public void onLoadBegin() {

    }

    @Override
    public void onLoadCancel() {

    }

    @Override
    public void onLoadComplete(List<TaplerMessage> resultList) {

    }

}
