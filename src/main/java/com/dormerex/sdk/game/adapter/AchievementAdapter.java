/*
 * Shows a fixed list of achievements: the constructor turns paging off and loadMoreItem returns
 * null. getView reuses row views, alternates the row background by position, and keeps the child
 * views in a ViewHolder stored as the row's tag. A granted achievement shows its downloaded icon
 * once loadImage returns it and the lock icon until then, while an ungranted one always shows the
 * lock. doAction and isItemCached both report true for ungranted items without touching the image
 * manager, so only icons of granted items go through the download and cache checks.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.Achievement;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows a fixed list of achievements. Paging is switched off; a granted item's icon is downloaded.
 */
@SdkExportModules(SdkModule.Achievement)
public class AchievementAdapter extends AutoLoadAdapter<Achievement> {
	private class ViewHolder {
		public TextView mDescription;
		public TextView mGrantDate;
		public ImageView mIcon;
		public TextView mPoints;
		public TextView mTitle;
	}

	/**
	 * Loaded once in the constructor and shared by every row that has no icon to show.
	 */
	private final Drawable mLockIcon;
	/**
	 * Grant dates are taken as epoch milliseconds and formatted in the default time zone; for
	 * example, 0 in UTC gives 1970-01-01.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public AchievementAdapter(Context context, ImageManager imageManager,
			List<Achievement> dataList) {
		super(context, imageManager, dataList);

		setHasMoreData(false);

		this.mLockIcon = getDrawable("dormerex_achievement_lock");
	}

	@Override
	public boolean doAction(Achievement currentItem) {
		return !currentItem.isGranted() || mImageManager.downloadBitmap(currentItem.getIconUrl());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Achievement item = getItem(position);

		if (convertView == null) {
			convertView = inflateListItem("dormerex_achievement_item");
		}

		// Positions are zero-based, so index 1 is the second row and gets the "even" background;
		// the background is set on every call because a recycled row keeps the previous row's
		// drawable.
		if ((position & 1) == 1) {
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The holder is created only on the first use of an inflated row and attached as its tag
		// at the end of this method.
		if (holder == null) {
			holder = new ViewHolder();
			// find id here
			holder.mIcon = (ImageView) convertView.findViewById(findViewIdByName("achievement_icon"));
			holder.mTitle = (TextView) convertView.findViewById(findViewIdByName("achievement_title"));
			holder.mDescription = (TextView) convertView
					.findViewById(findViewIdByName("achievement_description"));
			holder.mPoints = (TextView) convertView.findViewById(findViewIdByName("points"));
			holder.mGrantDate = (TextView) convertView.findViewById(findViewIdByName("grant_date"));
		}

		// 1. set icon
		if (item.isGranted()) {
			Bitmap bm = loadImage(item.getIconUrl());
			// A granted item whose bitmap is not yet loaded falls back to the lock icon until the
			// row is drawn again.
			if (bm == null) {
				holder.mIcon.setBackgroundDrawable(mLockIcon);
			} else {
				holder.mIcon.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		} else {
			holder.mIcon.setBackgroundDrawable(mLockIcon);
		}

		// 2. set data
		holder.mTitle.setText(item.getTitle());
		holder.mDescription.setText(item.getDescription());
		holder.mPoints.setText(String.valueOf(item.getPoints()));
		holder.mGrantDate.setText(mDateFormat.format(new Date(item.getGrantDate())));

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public boolean isItemCached(Achievement item) {
		return !item.isGranted() || mImageManager.isImageCacheValid(item.getIconUrl());
	}

	@Override
	public List<Achievement> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		return null;
	}
}
