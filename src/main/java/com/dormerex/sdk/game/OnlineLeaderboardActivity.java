/*
 * Loads the online leaderboards for the running app's package and shows them in the list built by
 * the parent view class. onCreate lets the parent inflate the layout first, then registers a
 * listener on the shared LeaderboardCenter and starts the load. The listener shows a progress
 * dialog when loading begins. On completion it dismisses the dialog and either fills the list or
 * shows a toast for a server error or an empty result.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class OnlineLeaderboardActivity extends OnlineLeaderboardActivityView {
	/**
	 * Created in onLoadBegin; stays null if loading never begins or the activity was already
	 * finishing then.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate so the list view exists before any result reaches fillList.
		startLoadLeaderBoard();
	}

	private void startLoadLeaderBoard() {
		String packageName = getPackageName();
		LeaderboardCenter center = LeaderboardCenter.getInstance();
		// The listener is set before the load call so that this load's callbacks go to this
		// activity.
		center.setOnlineLoadListListener(mLoadListListener);
		center.loadOnlineLeaderboards(packageName);
	}

	private final LoadListListener<GameLeaderboard> mLoadListListener = new LoadListListener<GameLeaderboard>() {

		@Override
		public void onLoadCancel() {
		}

		@Override
		public void onLoadComplete(List<GameLeaderboard> resultList,
				LoadState loadState) {
			if (!isFinishing() && mProgressDialog != null
					&& mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Any other state only dismisses the dialog and leaves the list untouched.
			if (LoadState.Success.equals(loadState)) {
				fillList(resultList);
			} else if (LoadState.ServerError.equals(loadState)) {
				Toast.makeText(getBaseContext(),
						findStringIdByName("dormerex_load_fail"),
						Toast.LENGTH_LONG).show();
			} else if (LoadState.NoData.equals(loadState)) {
				Toast.makeText(getBaseContext(),
						findStringIdByName("dormerex_no_data"),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onLoadBegin() {
			if (!isFinishing()) {
				mProgressDialog = new ProgressDialog(OnlineLeaderboardActivity.this);
				mProgressDialog.setMessage(getText("dormerex_loading"));
				mProgressDialog.show();
			}
		}

	};

}
