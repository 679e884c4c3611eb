/*
 * Searches Tapler users by the keyword fixed at construction, one page per loadMessage call from
 * the AbstractTaplerManager paging flow. startIndex and count go straight to the service search,
 * and the lifecycle hooks are empty.
 */
package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.AbstractTaplerManager;

import java.util.List;

/**
 * The taplerSearchManager is used to search users which in Tapler system.
 *
 */
@SdkExportModules(SdkModule.None)
public class TaplerSearchManager extends AbstractTaplerManager<TaplerUser> {

    /**
     * Every page from one manager belongs to this keyword; a different search needs a new manager.
     */
    private final String mKeyword;

    public TaplerSearchManager(Context context, String keyword) {
        super(context);
        mKeyword = keyword;
    }

    @Override
    public List<TaplerUser> loadMessage(int startIndex, int count) {
        TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
        return taplerServiceManager.searchUsers(mKeyword, startIndex, count);
    }

    @Override
    public void onLoadBegin() {

    }

    @Override
    public void onLoadCancel() {

    }

    @Override
    public void onLoadComplete(List<TaplerUser> resultList) {

    }
}
