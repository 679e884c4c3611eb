package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

/**
 * This class support to load the leaderboard information. The global leaderboard information is loaded first,
 * if it can't be got or is empty, the local leaderboard information will be returned instead.
 *
 */
@SdkExportModules(SdkModule.Leaderboard)
public class LeaderboardLoader {

    private final String mPackageName;

    private LoadListListener<GameLeaderboard> mLoadListListener;

    /**
     * Create the leaderboard loader with packageName
     * @param packageName being to identify application, mainly is the package name.
     */
    public LeaderboardLoader(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Start to load latest leaderboard information, this function will call async task to finish the task.
     */
    public void loadLeaderboards() {
        // Each call starts a separate task, so overlapping calls each report to the listener.
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(mPackageName);
    }

    /**
     * Set listener to notice the leaderboard loading status.
     */
    public void setLoadListListener(LoadListListener<GameLeaderboard> listener) {
        mLoadListListener = listener;
    }

    private class DownloadTask extends AsyncTask<String, Void, List<GameLeaderboard>> {

        @Override
        protected List<GameLeaderboard> doInBackground(String... params) {
            // Only the first argument is read; loadLeaderboards always passes exactly one package
            // name.
            String packageName = params[0];
            List<GameLeaderboard> leaderboardList = LeaderboardCenter.getOnlineLeaderboards(packageName);
            // Local leaderboards replace both a null and an empty online result. The package name
            // plays no part in the fallback.
            if (leaderboardList == null || leaderboardList.size() == 0) {
                leaderboardList = LeaderboardCenter.getLocalLeaderboards();
            }

            return leaderboardList;
        }

        /**
         * Runs on the UI thread before doInBackground, so onLoadBegin comes before onLoadComplete
         * or onLoadCancel.
         */
        @Override
        protected void onPreExecute() {
            if (mLoadListListener != null) {
                mLoadListListener.onLoadBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (mLoadListListener != null) {
                mLoadListListener.onLoadCancel();
            }
            super.onCancelled();
        }



        /**
         * The listener is read when this fires, so one set after loadLeaderboards still gets the
         * result. ServerError means the local fallback also returned null; NoData means both
         * sources were empty.
         */
        @Override
        protected void onPostExecute(List<GameLeaderboard> result) {
            if (mLoadListListener != null) {
                if (result == null) {
                    mLoadListListener.onLoadComplete(result, LoadState.ServerError);
                } else {

                    if (result.size() == 0) {
                        mLoadListListener.onLoadComplete(result, LoadState.NoData);
                    } else {
                        mLoadListListener.onLoadComplete(result, LoadState.Success);
                    }
                }

            }
        }
    }
}
