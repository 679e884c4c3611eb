/*
 * Loads the leaderboards of the host app's package and shows them in the list inherited from
 * LeaderboardActivityView. onCreate starts the load only when checkNetwork passes. A progress
 * dialog is shown while loading. On success the result goes to fillList, and a server error or an
 * empty result shows a toast.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.impl.LeaderboardLoader;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class LeaderboardActivity extends LeaderboardActivityView {
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no network nothing is loaded, and this class shows no message.
		boolean isNetWorkAvailable = checkNetwork(this);
		if(isNetWorkAvailable){
			startLoadLeaderBoard();
		}
	}

	private void startLoadLeaderBoard() {
		String pkgName = getPackageName();
		LeaderboardLoader loadManager = new LeaderboardLoader(pkgName);
    	loadManager.setLoadListListener(mLoadListListener);
		loadManager.loadLeaderboards();
	}
	
    private final LoadListListener<GameLeaderboard> mLoadListListener = new LoadListListener<GameLeaderboard>() {

		@Override
		public void onLoadBegin() {
			// No dialog is created for an activity that is finishing.
			if (!isFinishing()) {
				mProgressDialog = new ProgressDialog(LeaderboardActivity.this);
				mProgressDialog.setMessage(getText("dormerex_loading"));
				mProgressDialog.show();
			}
		}

		@Override
		public void onLoadComplete(List<GameLeaderboard> resultList, LoadState loadState) {
			// Dismisses only a dialog that exists and is showing, and only while the activity is
			// not finishing.
			if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			// Any other state leaves the screen as it is once the dialog is gone.
			if (LoadState.Success.equals(loadState)) {
				fillList(resultList);
			} else if (LoadState.ServerError.equals(loadState)) {
				Toast.makeText(getBaseContext(), findStringIdByName("dormerex_load_fail"), Toast.LENGTH_LONG).show();
			} else if (LoadState.NoData.equals(loadState)) {
				Toast.makeText(getBaseContext(), findStringIdByName("dormerex_no_data"), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onLoadCancel() {
		}
    	
    };
}
