/*
 * Backs a list of searched users, built on the auto-loading adapter that pages items in. getView
 * reuses row views and keeps their child views in a ViewHolder stored as the row's tag. Each
 * avatar comes from one of three places: a built-in icon chosen by avatar id when no URL is set,
 * the image cache when the URL is cached, or a default icon otherwise. doAction fetches an avatar
 * through the image manager, and loadMoreItem asks the search manager for the page that starts
 * just past the visible rows.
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

import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.impl.TaplerSearchManager;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapter to display searching result.
 * 
 * 
 */
@SdkExportModules(SdkModule.None)
public class TaplerSearchResultListAdapter extends AutoLoadAdapter<TaplerUser> {
    
    /** The Tapler search load manager. */
	private final TaplerSearchManager mTaplerSearchManager;

	/** The default icon. */
	private final Drawable mDefaultIcon;
	
	/**
	 * Instantiates a new tapler search result list adapter.
	 * 
	 * @param context the context
	 * @param imageManager the image manager
	 * @param userList the item list
	 * @param taplerSearchManager the items loading manager
	 */
	public TaplerSearchResultListAdapter(Context context, ImageManager imageManager, 
			List<TaplerUser> userList, TaplerSearchManager taplerSearchManager) {
		super(context, imageManager, userList);
		mTaplerSearchManager = taplerSearchManager;
		// Resolved once here and shared by every row that has no usable avatar image.
		mDefaultIcon =  getDrawable("dormerex_ic_default_user");
	}

	/* (non-Javadoc)
	 * @see com.dormerex.view.AutoLoadAdapter#doAction(java.lang.Object)
	 */
	@Override
	public boolean doAction(TaplerUser currentItem) {
		// Passes back the image manager's result of downloading this user's avatar URL.
		return mImageManager.downloadBitmap(currentItem.getAvatarUrl());
	}

	/* (non-Javadoc)
	 * @see com.dormerex.view.AutoLoadAdapter#isItemCached(java.lang.Object)
	 */
	@Override
	public boolean isItemCached(TaplerUser item) {
		// getView uses this check to decide whether a URL avatar can be loaded now or the default
		// icon must be shown.
		return mImageManager.isImageCacheValid(item.getAvatarUrl());
	}

	/* (non-Javadoc)
	 * @see com.dormerex.view.AutoLoadAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TaplerUser user = getItem(position);

		if (null == convertView) {
			convertView = this.inflateListItem("dormerex_tapler_list_item", null);
		} 
		
		// Position is zero-based, so an odd position is an even-numbered row: position 1 is the
		// second row and gets the even selector.
		if ((position&0x01) == 0x01) {
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}

		// A recycled row already carries its holder in the tag, so the lookups below run only for
		// freshly inflated rows.
		ViewHolder cachedView = (ViewHolder) convertView.getTag();
		if (cachedView == null) {
			cachedView = new ViewHolder();
			cachedView.mIconView = (ImageView) convertView.findViewById(this.findViewIdByName("avatar"));
			cachedView.mNameView = (TextView) convertView.findViewById(this.findViewIdByName("name"));
			cachedView.mActivityView = (TextView) convertView.findViewById(this.findViewIdByName("activity"));
			cachedView.mTimeView = (TextView) convertView.findViewById(this.findViewIdByName("creatime"));
		}
		
		//Set tapler user avatar.
		if (TextUtils.isEmpty(user.getAvatarUrl())) {
			// With no avatar URL, the avatar id is turned into a built-in icon; if that gives no
			// bitmap, the default icon is used.
			final Bitmap userIcon = mImageManager.parseUserIconById(String.valueOf(user.getAvatarId()));
			if (userIcon != null) {
				cachedView.mIconView.setBackgroundDrawable(new BitmapDrawable(userIcon));
			} else {
				cachedView.mIconView.setBackgroundDrawable(mDefaultIcon);
			}
		} else if (isItemCached(user)) {
            // Only a cached URL is loaded here; an uncached one shows the default icon in the
            // branch below.
            final Bitmap avatarIcon = loadImage(user.getAvatarUrl());
            if (avatarIcon != null) {
                cachedView.mIconView.setBackgroundDrawable(new BitmapDrawable(avatarIcon));
            } else {
                cachedView.mIconView.setBackgroundDrawable(mDefaultIcon);
            }
		} else {
			cachedView.mIconView.setBackgroundDrawable(mDefaultIcon);
		}
		
		//Set tapler user content.
		cachedView.mNameView.setText(user.getNickName());
		cachedView.mActivityView.setText(user.getLastestMessage().getMessage());
		// Storing the holder lets a later call that reuses this row as convertView skip the view
		// lookups.
		convertView.setTag(cachedView);

		return convertView;
	}

	/* (non-Javadoc)
	 * @see com.dormerex.view.AutoLoadAdapter#loadMoreItem(int, int, int)
	 */
	@Override
	public List<TaplerUser> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		//Load Tapler users.
		final int nextPageStartIndex = firstVisibleItem + visibleItemCount;
		// The next page starts right after the visible rows: first visible 10 with 10 visible
		// gives start index 20. Without a search manager, an empty list is returned.
		List<TaplerUser> tuserList = new ArrayList<TaplerUser>();
		if (mTaplerSearchManager != null) {
			// The page size comes from the adapter's own per-page count, not from the
			// totalItemCount argument.
			tuserList = mTaplerSearchManager.loadMessage(nextPageStartIndex, getItemCountPerPage());
		}
		return tuserList;
	}
	
	/**
     * View holder of a tapler user list item.
     *
     */
    private class ViewHolder {

		/** The avatar. */
		public ImageView mIconView;
		
		/** The name. */
		public TextView mNameView;
		
		/** The activity. */
		public TextView mActivityView;
		
		/** The time. */
		public TextView mTimeView;

	}
}
