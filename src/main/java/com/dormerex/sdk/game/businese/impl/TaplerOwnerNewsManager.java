/*
 * Pages the messages of one Tapler user for the AbstractTaplerManager paging flow. Each
 * loadMessage call passes four things to the Tapler service: the current user from the credential
 * manager as owner, the target user, the present time in milliseconds, and the requested start
 * index and count. The lifecycle hooks do nothing.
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

@SdkExportModules(SdkModule.None)
public class TaplerOwnerNewsManager extends AbstractTaplerManager<TaplerMessage> {

    private final TaplerUser mTaplerUser;

    /**
     * Create the <code>TaplerOwnerNewsManager</code> for loading the news information of a specific Tapler user.
     * @param taplerUser the target which to load.
     */
    public TaplerOwnerNewsManager(Context context, TaplerUser taplerUser) {
        super(context);
        mTaplerUser = taplerUser;
    }

    @Override
    public List<TaplerMessage> loadMessage(int startIndex, int count) {
        TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
        // The owner is read anew for every page, so later pages use whichever user is current at
        // that moment.
        TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();
        // new Date().getTime() is the current time in milliseconds since the epoch, taken fresh
        // for each page.
        List<TaplerMessage> ownerMessageList = serviceManager.getUserMessages(owner, mTaplerUser, new Date().getTime(),
                startIndex, count);
        return ownerMessageList;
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
