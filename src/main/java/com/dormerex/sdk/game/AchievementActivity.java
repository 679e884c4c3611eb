/*
 * Shows the current user's achievements. The base view builds the layout. If the network is
 * available, the AchievementCenter singleton is asked to load achievements for the current user,
 * and each load state is routed to the display callbacks of the base class.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.AchievementCenter;
import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

@SdkExportModules(SdkModule.Achievement)
public class AchievementActivity extends AchievementActivityView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate must run first because it sets the layout and binds the widgets that
		// the load callbacks change.
		super.onCreate(savedInstanceState);
        // With no network, no load is started, so the screen stays as the layout defines it.
        boolean isAvailable = checkNetwork(this);
        if (isAvailable) {
            TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
            startLoadAchievement(credentialManager.getCurrentUser());
        }
	}

    /**
     * Use to load achievement list. Need user's account(taplerUser) to request achievement list data from server.
     * @param taplerUser
     */
	private void startLoadAchievement(TaplerUser taplerUser) {
        AchievementCenter achievementCenter = AchievementCenter.getInstance();
        // The listener is set before checkAchievement so that the begin and complete callbacks
        // reach this activity.
        achievementCenter.setLoadListener(mLoadAchievementListener);
        achievementCenter.checkAchievement(taplerUser);
	}
	
	private final LoadListListener<Achievement> mLoadAchievementListener = new LoadListListener<Achievement>() {
		
		@Override
		public void onLoadComplete(List<Achievement> resultList, LoadState loadState) {
			// Only these three states are handled; any other state leaves the views unchanged.
			if (LoadState.Success.equals(loadState)) {
				onAchievementLoadSuccess(resultList);
			} else if (LoadState.ServerError.equals(loadState)) {
				onAchievementLoadFail();
			} else if (LoadState.NoData.equals(loadState)) {
				onAchievementNoData();
			}
		}
		
		// Cancel does nothing, so the loading bar shown by onAchievementLoadBegin stays visible.
		@Override
		public void onLoadCancel() {
			
		}
		
		@Override
		public void onLoadBegin() {
			onAchievementLoadBegin();
		}
	};
}
