/*
 * Shows a leaderboard as a paged list. Each row has the player's avatar and nickname, a medal icon
 * for the top three positions and the score formatted for this leaderboard. Avatars come from an
 * avatar id, the ImageManager cache or a default icon; doAction downloads them and isItemCached
 * checks the cache. Further pages come from the RankingListManager, and the LeaderboardModel
 * decides whether avatars are shown at all.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.managers.game.ScoreFormatter;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.impl.RankingListManager;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadAdapter;

import java.util.ArrayList;
import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class RankListAdapter extends AutoLoadAdapter<GameRankingItem> {

    /**
     * In getView, global rows show the avatar and local rows hide it.
     */
    public enum LeaderboardModel {
        global, local;
    }

    private final ScoreFormatter mScoreFormatter;
    private final LeaderboardModel mLeaderboardModel;
    /**
     * Set from ImageManager.getInstance() rather than from the constructor argument, which only
     * goes to the superclass; every image call in this class uses this instance.
     */
    private final ImageManager mImageManager;
    private final Drawable mDefaultIcon;
    private final RankingListManager mRankingListManager;

    public RankListAdapter(Context context, ImageManager imageManager,
            String leaderboardId, LeaderboardModel model, List<GameRankingItem> rankings,
            RankingListManager rankingListManager) {

        super(context, imageManager, rankings);

        mLeaderboardModel = model;
        mImageManager = ImageManager.getInstance();
        mRankingListManager = rankingListManager;
        
        // Looked up once by leaderboard id and used to turn each raw score into its display text.
        mScoreFormatter = LeaderboardCenter.getScoreFormatter(leaderboardId);
        mDefaultIcon = getDrawable("dormerex_ic_default_user");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GameRankingItem item = getItem(position);
        
        if (view == null) {
            view = inflateListItem("dormerex_rank_item");
        }
        
        if ((position & 1) == 1) {
            view.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
        } else {
            view.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mUserIcon = (ImageView) view.findViewById(findViewIdByName("user_icon"));
            holder.mRankIcon = (ImageView) view.findViewById(findViewIdByName("rank_icon"));
            holder.mUserName = (TextView) view.findViewById(findViewIdByName("user_name"));
            holder.mScore = (TextView) view.findViewById(findViewIdByName("score"));
        }

        TaplerUser user = item.getUser();
        if (user != null) {
            // An empty URL means the icon is parsed from the avatar id, a cached URL is loaded as
            // a bitmap, and anything else, including a failed parse or load, shows the default
            // icon.
            if (TextUtils.isEmpty(user.getAvatarUrl())) {
                Bitmap icon = mImageManager.parseUserIconById(
                        String.valueOf(user.getAvatarId()));
                if (icon != null) {
                    holder.mUserIcon.setBackgroundDrawable(new BitmapDrawable(icon));
                } else {
                    holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
                }
            } else if (isItemCached(item)) {
                Bitmap icon = loadImage(user.getAvatarUrl());
                if (icon != null) {
                    holder.mUserIcon.setBackgroundDrawable(new BitmapDrawable(icon));
                } else {
                    holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
                }
            } else {
                holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
            }
            holder.mUserName.setText(user.getNickName());
        } else {
            holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
            holder.mUserName.setText(findStringIdByName("dormerex_n_a"));
        }
        
        // If the model is null, neither branch runs and the icon keeps whatever visibility the
        // recycled view had.
        if (mLeaderboardModel == LeaderboardModel.global) {
            holder.mUserIcon.setVisibility(View.VISIBLE);
        } else if (mLeaderboardModel == LeaderboardModel.local) {
            holder.mUserIcon.setVisibility(View.GONE);
        }
        
        // The medal follows the list position, not item.getRank(), so the first three rows get
        // medals whatever their stored rank.
        setRankIcon(holder.mRankIcon, position);
        holder.mScore.setText(mScoreFormatter.formatScore(item.getScore()));
        
        view.setTag(holder);
        return view;
    }

    /**
     * Positions 0, 1 and 2 get the rank1, rank2 and rank3 drawables and are made visible; any
     * other position hides the icon, which also clears a medal left on a recycled view.
     */
    private void setRankIcon(View view, int position) {
        if (position == 0) {
            view.setBackgroundResource(findDrawableIdByName("dormerex_ic_rank1"));
            view.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            view.setBackgroundResource(findDrawableIdByName("dormerex_ic_rank2"));
            view.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            view.setBackgroundResource(findDrawableIdByName("dormerex_ic_rank3"));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean doAction(GameRankingItem currentItem) {
        // Stays true when the item has no user, since there is then no avatar to download.
        boolean success = true;
        TaplerUser taplerUser = currentItem.getUser();
        if (taplerUser != null) {
            success = mImageManager.downloadBitmap(taplerUser.getAvatarUrl());
        }
        return success;
    }

    @Override
    public boolean isItemCached(GameRankingItem item) {
        // A missing user counts as cached; for a present user the avatar URL is checked as it is,
        // and getView only reaches this check after ruling out an empty URL.
        boolean isCached = true;
        TaplerUser taplerUser = item.getUser();
        if (taplerUser != null) {
            isCached = mImageManager.isImageCacheValid(taplerUser.getAvatarUrl());
        }
        return isCached;
    }

    @Override
    public List<GameRankingItem> loadMoreItem(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The index just past the visible rows: with the first visible row at 0 and 15 rows
        // visible, the next page starts at 15.
        int startIndex = firstVisibleItem + visibleItemCount;
        List<GameRankingItem> rankingList = new ArrayList<GameRankingItem>();
        // With no manager, an empty list is returned instead of null.
        if (mRankingListManager != null) {
            rankingList = mRankingListManager.loadMoreRankingList(startIndex, getItemCountPerPage());
        }
        return rankingList;
    }

    private class ViewHolder {
        public ImageView mUserIcon;
        public ImageView mRankIcon;
        public TextView mUserName;
        public TextView mScore;
    }
}
