/*
 * Supplies pages for AbstractAppsManager through loadApps. Each request for a start index and item
 * count is answered by the market service search for the string stored at construction. The load
 * lifecycle hooks are left empty.
 */
package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.MarketServiceManager;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.AbstractAppsManager;

import java.util.List;

@SdkExportModules(SdkModule.None)
public class AppSearchManager extends AbstractAppsManager {

    /**
     * Fixed at construction, so every page requested through this manager belongs to the same
     * query.
     */
    private final String mSearchString;

    public AppSearchManager(Context context, String searchString) {
        super(context, null, null, null, null);
        mSearchString = searchString;
    }

    @Override
    public List<RemoteAppInfo> loadApps(int startIndex, int itemCount) {
        MarketServiceManager serviceManager = MarketServiceManager.getInstance();
        return serviceManager.search(mSearchString, startIndex, itemCount);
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
