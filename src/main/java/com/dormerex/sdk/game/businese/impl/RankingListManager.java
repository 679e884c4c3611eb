/*
 * Loads one leaderboard's rankings on a background task and reports the outcome to a
 * LoadListListener as ServerError, NoData or Success. The model given at construction picks the
 * source: the first online page for global, or the stored local rankings for local. mIsLoading
 * keeps loadRankingList from starting a second task while one is active. Further online pages are
 * fetched directly through loadMoreRankingList.
 */
package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameRankingItem;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.adapter.RankListAdapter;
import com.dormerex.view.AutoLoadAdapter;

import java.util.List;

/**
 * This object support to load ranking list information data,
 * it's support to load global and local ranking list information.
 *
 */
@SdkExportModules(SdkModule.Leaderboard)
public class RankingListManager {

    private LoadListListener<GameRankingItem> mRankingListener;

    private final String mLeaderboardId;
    private final RankListAdapter.LeaderboardModel mLeaderboardModel;

    /**
     * Set in onPreExecute and cleared on completion or cancel; loadRankingList reads it to skip
     * overlapping requests.
     */
    private boolean mIsLoading;
    private boolean mIsSuccess;

    private LoadTask mLoadTask;

    /**
     * Create the rankingListManager, create it with leaderboardId and leaderboardMode.
     */
    public RankingListManager(String leaderboardId, RankListAdapter.LeaderboardModel leaderboardModel) {
        mLeaderboardId = leaderboardId;
        mLeaderboardModel = leaderboardModel;
    }

    /**
     * Start to load rankings list information asynchronously.
     */
    public void loadRankingList() {
        // execute runs onPreExecute before it returns, so mIsLoading is already true when a second
        // call checks it.
        if (!mIsLoading) {
            mLoadTask = new LoadTask();
            mLoadTask.execute();
        }
    }

    public void setLoadListener(LoadListListener<GameRankingItem> listener) {
        this.mRankingListener = listener;
    }

    private class LoadTask extends AsyncTask<Void, Void, List<GameRankingItem>> {

        @Override
        protected List<GameRankingItem> doInBackground(Void... paramArrayOfParams) {
            List<GameRankingItem> rankingList = null;

            if (mLeaderboardModel == RankListAdapter.LeaderboardModel.global) {
                // Global loads only the first page, from index 0 for
                // AutoLoadAdapter.ITEM_COUNT_PER_PAGE items; later pages go through
                // loadMoreRankingList.
                rankingList = loadMoreRankingList(0, AutoLoadAdapter.ITEM_COUNT_PER_PAGE);
            } else if (mLeaderboardModel == RankListAdapter.LeaderboardModel.local) {
                rankingList = LeaderboardCenter.getLocalRankings(mLeaderboardId);
            }

            // Any other model leaves the list null, which onPostExecute reports as ServerError.
            return rankingList;
        }

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
            if (mRankingListener != null) {
                mRankingListener.onLoadBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Clearing the flag and the task lets a new load start after a cancel.
            mIsLoading = false;
            mLoadTask = null;
            if (mRankingListener != null) {
                mRankingListener.onLoadCancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<GameRankingItem> result) {
            mIsLoading = false;
            mLoadTask = null;
            if (mRankingListener != null) {
                // A null result gives ServerError and an empty list gives NoData; a list of 3
                // items gives Success and sets isSuccess to true.
                if (result == null) {
                    mIsSuccess = false;
                    mRankingListener.onLoadComplete(result, LoadState.ServerError);
                } else {

                    if (result.size() == 0) {
                        mIsSuccess = false;
                        mRankingListener.onLoadComplete(result, LoadState.NoData);
                    } else {
                        mIsSuccess = true;
                        mRankingListener.onLoadComplete(result, LoadState.Success);
                    }
                }

            }
        }
    }

    /**
     * Load more rankings list information.
     * @param from the begin of rankings information which will load.
     * @param size the max number of load rankings information. 
     * @return List<GameRankingItem>  rankings list information
     */
    public List<GameRankingItem> loadMoreRankingList(int from, int size) {
        // Blocks on the caller's thread, which is why LoadTask calls it from doInBackground. from
        // is the first index and size the page length, so with a page size of 20 the second page
        // is (20, 20).
        return LeaderboardCenter.getOnlineRankings(mLeaderboardId, "Everybody", from, size);
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * True only after a load reported through a listener came back with data; a null or empty
     * result sets it back to false.
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

}
