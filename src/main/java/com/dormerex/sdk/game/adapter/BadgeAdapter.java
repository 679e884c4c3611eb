/*
 * Shows a list of badges, each with an icon and a title, and never pages: hasMoreData is false and
 * loadMoreItem returns null. doAction downloads a badge's icon through the image manager. getView
 * shows the cached icon only when isItemCached reports a valid cache entry, and the default icon
 * otherwise. Rows are looked up again on every call, with no view holder.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.TaplerBadge;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadAdapter;

import java.util.List;

@SdkExportModules(SdkModule.None)
public class BadgeAdapter extends AutoLoadAdapter<TaplerBadge> {
	/**
	 * This field has the same name as the inherited one and hides it within this class; it holds
	 * the constructor's imageManager.
	 */
	public final ImageManager mImageManager;
	private final Drawable mDefaultIcon;

	public BadgeAdapter(Context context, ImageManager imageManager, List<TaplerBadge> dataList) {
		super(context, imageManager, dataList);

		this.mImageManager = imageManager;

		// Loaded once and shown for every badge whose icon is not yet cached.
		this.mDefaultIcon = getDrawable("dormerex_ic_default_app");
	}

	@Override
	public boolean doAction(TaplerBadge currentItem) {
		return this.mImageManager.downloadBitmap(currentItem.getIconUrl());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaplerBadge mTaplerBadge = getItem(position);
		if (convertView == null) {
			convertView = inflateListItem("dormerex_tapler_badge_item", null);
		}

		ImageView converView = (ImageView) convertView.findViewById(findViewIdByName("conver_view"));
		TextView nameView = (TextView) convertView.findViewById(findViewIdByName("name"));

		// The cache is checked first, so loadImage runs only for icons that are already stored.
		if (isItemCached(mTaplerBadge)) {
			Bitmap bm = loadImage(mTaplerBadge.getIconUrl());

			converView.setImageBitmap(bm);
		} else {
			converView.setImageDrawable(this.mDefaultIcon);
		}

		String title = mTaplerBadge.getTitle();
		// TextUtils.isEmpty covers both null and "", and either one shows the "n/a" text.
		if (!TextUtils.isEmpty(title)) {
			nameView.setText(title);
		} else {
			nameView.setText(getText("dormerex_n_a"));
		}

		return convertView;
	}

	@Override
	public boolean hasMoreData(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return false;
	}

	@Override
	public boolean isItemCached(TaplerBadge item) {
		return this.mImageManager.isImageCacheValid(item.getIconUrl());
	}

	@Override
	public List<TaplerBadge> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return null;
	}
}
