/*
 * Lists the user's friends with avatar, nickname and the text of each friend's latest message, and
 * loads more pages through TaplerFriendsManager. doAction downloads a friend's avatar and
 * isItemCached checks it against the ImageManager cache. getView uses that check to show either
 * the cached bitmap or the default icon.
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

import com.dormerex.model.TaplerFriend;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.impl.TaplerFriendsManager;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadAdapter;

import java.util.ArrayList;
import java.util.List;

@SdkExportModules(SdkModule.None)
public class TaplerFriendListAdapter extends AutoLoadAdapter<TaplerFriend> {
    
    private final TaplerFriendsManager mTaplerFriendsManager;
    private final Drawable mDefaultIcon;
    
    public TaplerFriendListAdapter(Context context, ImageManager imageManager,
            List<TaplerFriend> friendList, TaplerFriendsManager friendsManager) {
        super(context, imageManager, friendList);
        
        mTaplerFriendsManager = friendsManager;
        mDefaultIcon = getDrawable("dormerex_ic_default_user");
    }
    
    /**
     * Both this hook and isItemCached take the avatar URL straight from the friend item, since
     * friends carry it themselves rather than through a nested user.
     */
    @Override
    public boolean doAction(TaplerFriend currentItem) {
        return mImageManager.downloadBitmap(currentItem.getAvatarUrl());
    }

    @Override
    public boolean isItemCached(TaplerFriend item) {
        return mImageManager.isImageCacheValid(item.getAvatarUrl());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TaplerFriend item = getItem(position);
        
        if (view == null) {
            // Uses the same row layout as the message list, inflated with a null second argument.
            view = inflateListItem("dormerex_tapler_list_item", null);
        }
        
        if ((position & 1) == 1) {
            view.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
        } else {
            view.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
        }
        
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mIconView = (ImageView) view.findViewById(findViewIdByName("avatar"));
            holder.mNameView = (TextView) view.findViewById(findViewIdByName("name"));
            holder.mActivityView = (TextView) view.findViewById(findViewIdByName("activity"));
            holder.mTimeView = (TextView) view.findViewById(findViewIdByName("creatime"));
        }

        // With no URL the icon is parsed from the avatar id; a cached URL is loaded as a bitmap;
        // any other case, or a null bitmap, shows the default icon.
        if (TextUtils.isEmpty(item.getAvatarUrl())) {
            Bitmap icon = mImageManager.parseUserIconById(String.valueOf(item.getAvatarId()));
            if (icon != null) {
                holder.mIconView.setBackgroundDrawable(new BitmapDrawable(icon));
            } else {
                holder.mIconView.setBackgroundDrawable(mDefaultIcon);
            }
        } else if (isItemCached(item)) {
            Bitmap icon = loadImage(item.getAvatarUrl());
            if (icon != null) {
                holder.mIconView.setBackgroundDrawable(new BitmapDrawable(icon));
            } else {
                holder.mIconView.setBackgroundDrawable(mDefaultIcon);
            }
        } else {
            holder.mIconView.setBackgroundDrawable(mDefaultIcon);
        }
        holder.mNameView.setText(item.getNickName());
        // getLastestMessage() must return a message here, because its text is read without a
        // check.
        holder.mActivityView.setText(item.getLastestMessage().getMessage());
        
        view.setTag(holder);
        return view;
    }

    @Override
    public List<TaplerFriend> loadMoreItem(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The index just past the visible rows, for example 20 + 10 = 30, from which one page of
        // getItemCountPerPage friends is requested.
        int startIndex = firstVisibleItem + visibleItemCount;
        List<TaplerFriend> friends = new ArrayList<TaplerFriend>();
        // With no manager, an empty list is returned instead of null.
        if (mTaplerFriendsManager != null) {
            friends = mTaplerFriendsManager.loadTaplerFriends(startIndex, getItemCountPerPage());
        }
        return friends;
    }

 
    private class ViewHolder {
        public ImageView mIconView;
        public TextView mNameView;
        public TextView mActivityView;
        public TextView mTimeView;
    }
    
}
