/*
 * Pages a fixed selection of remote apps through AbstractAppsManager without overriding loadApps,
 * so loading uses the base class with the constant arguments passed in the constructor, and the
 * lifecycle hooks are left empty.
 */
package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.AbstractAppsManager;

import java.util.List;

/**
 * use this object load more games.
 *
 */

@SdkExportModules(SdkModule.News)
public class MoreGamesManager extends AbstractAppsManager {

    public MoreGamesManager(Context context) {
        super(context, "GAME", null, "ALL", "promoted");
    }

    @Override
    public void onLoadBegin() {

    }

    @Override
    public void onLoadCancel() {

    }

    @Override
    public void onLoadComplete(List<RemoteAppInfo> resultList) {
    }

}
