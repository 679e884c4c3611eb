/*
 * Lists open challenges from ChallengeCenter, fetching further pages in a fixed sort order. Each
 * row shows the creator's avatar and name, an optional ranking, the shout text, an optional square
 * title and the stake. doAction downloads a creator's avatar, and isItemCached reports whether it
 * is already in the ImageManager cache; getView uses that check to choose between the cached
 * bitmap and the default icon. Whether the ranking and square title are shown depends on the
 * item's data and on flags read from the ChallengeCenter instance each time a row is bound.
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

import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.model.Challenge;
import com.dormerex.model.ChallengeSquare;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.view.AutoLoadAdapter;

import java.util.List;

@SdkExportModules(SdkModule.Challenge)
public class OpenChallengeListAdapter extends AutoLoadAdapter<Challenge> {
    
    /**
     * Log tag for the square lookups traced in getView.
     */
    private final String TAG = OpenChallengeListAdapter.class.getSimpleName();

    /**
     * Passed unchanged to ChallengeCenter.getAllChallenges on each page load, so every page is
     * requested with the order chosen at construction.
     */
    private final String mSortOrder;
    private final Drawable mDefaultIcon;
    
    public OpenChallengeListAdapter(Context context, String sortOrder, ImageManager imageManager,
            List<Challenge> challenges) {
        super(context, imageManager, challenges);
        mSortOrder = sortOrder;
        mDefaultIcon = getDrawable("dormerex_ic_default_user");
    }


    /**
     * With no creator there is no avatar to fetch, so it returns true; otherwise it returns
     * whatever downloadBitmap reports for the avatar URL.
     */
    @Override
    public boolean doAction(Challenge currentItem) {
        TaplerUser creator = currentItem.getCreator();
        if (creator != null) {
            return mImageManager.downloadBitmap(creator.getAvatarUrl());
        }
        return true;
    }

    /**
     * True when there is no creator or no avatar URL, so such items are never treated as waiting
     * for an image; only a non-empty URL is checked against the image cache.
     */
    @Override
    public boolean isItemCached(Challenge item) {
        boolean isCached = true;
        TaplerUser creator = item.getCreator();
        if (creator != null) {
            String avatarUrl = creator.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                isCached = mImageManager.isImageCacheValid(avatarUrl);
            }
        }
        return isCached;
    }
    
    @Override
    public List<Challenge> loadMoreItem(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The first index past the visible rows: with the first visible row at 10 and 8 rows
        // visible this gives 18, and one page of getItemCountPerPage challenges is requested from
        // there.
        int startIndex = firstVisibleItem + visibleItemCount;
        return ChallengeCenter.getAllChallenges(mSortOrder, startIndex, getItemCountPerPage());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Challenge item = getItem(position);
        
        if (view == null) {
            view = inflateListItem("dormerex_challenge_item");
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
            holder.mUserName = (TextView) view.findViewById(findViewIdByName("user_name"));
            holder.mUserRanking = (TextView) view.findViewById(findViewIdByName("user_ranking"));
            holder.mShout = (TextView) view.findViewById(findViewIdByName("shout"));
            holder.mSquareTitle = (TextView) view.findViewById(findViewIdByName("square_title"));
            holder.mStake = (TextView) view.findViewById(findViewIdByName("stake"));
            holder.mDivider = (ImageView) view.findViewById(findViewIdByName("divider"));
        }

        holder.mShout.setText(item.getShout());

        TaplerUser creator = item.getCreator();
        if (creator != null) {
            // Avatar sources are tried in order: with no URL, the icon is parsed from the avatar
            // id; with a cached URL, the bitmap is loaded; otherwise the default icon is shown. A
            // null bitmap from either source also falls back to the default icon.
            if (TextUtils.isEmpty(creator.getAvatarUrl())) {
                Bitmap icon = mImageManager.parseUserIconById(
                        String.valueOf(creator.getAvatarId()));
                if (icon != null) {
                    holder.mUserIcon.setBackgroundDrawable(new BitmapDrawable(icon));
                } else {
                    holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
                }
            } else if (isItemCached(item)) {
                Bitmap icon = loadImage(creator.getAvatarUrl());
                if (icon != null) {
                    holder.mUserIcon.setBackgroundDrawable(new BitmapDrawable(icon));
                } else {
                    holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
                }
            } else {
                holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
            }
            holder.mUserName.setText(creator.getNickName());
            
        } else {
            // Both fields are reset even without a creator, because a recycled view would
            // otherwise keep the previous row's avatar and name.
            holder.mUserIcon.setBackgroundDrawable(mDefaultIcon);
            holder.mUserName.setText(getText("dormerex_n_a"));
        }

        // Ranking
        GameRankingItem gameRanking = item.getCreatorScore();
        boolean isVisible = ChallengeCenter.getInstance().isCreatorRankVisible();
        // The ranking is shown only when the item has a creator score and ranking display is on;
        // in every other case it is hidden, so a recycled row does not show an old rank.
        if (gameRanking != null && isVisible) {
            holder.mUserRanking.setVisibility(View.VISIBLE);
            // A custom rank string takes precedence; when it is empty the numeric rank is used, so
            // rank 3 with no custom rank puts "3" into the ranking string.
            if (TextUtils.isEmpty(gameRanking.getCustomRank())) {
                holder.mUserRanking.setText(getString("dormerex_user_ranking_on_item",
                    String.valueOf(gameRanking.getRank())));
            } else {
                holder.mUserRanking.setText(getString("dormerex_user_ranking_on_item",
                        gameRanking.getCustomRank()));
            }
        } else {
            holder.mUserRanking.setVisibility(View.GONE);
        }

        Log.d(TAG, "challenge square id = " + item.getSquareId());
        // Looks the square up by the item's square id among the squares registered with
        // ChallengeCenter; a null result hides the title.
        ChallengeSquare challengeSquare = ChallengeCenter.getRegistedChallengeSquare(item.getSquareId());
        isVisible = ChallengeCenter.getInstance().isSquareTitleVisible(); 
        Log.d(TAG, "challengeSquare: " + challengeSquare);
        // The divider and square title are always shown or hidden together.
        if (challengeSquare != null && isVisible) {
            holder.mDivider.setVisibility(View.VISIBLE);
            holder.mSquareTitle.setVisibility(View.VISIBLE);
            holder.mSquareTitle.setText(challengeSquare.getSquareTitle());
        } else {
            holder.mDivider.setVisibility(View.GONE);
            holder.mSquareTitle.setVisibility(View.GONE);
        }
        
        // The stake number is turned into text and substituted into the stake string resource.
        holder.mStake.setText(getString("dormerex_stake", String.valueOf(item.getStake())));        
                
        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        public ImageView mDivider;
        public ImageView mUserIcon;
        public TextView mUserName;
        public TextView mUserRanking;
        public TextView mShout;
        public TextView mSquareTitle;
        public TextView mStake;
    }


}
