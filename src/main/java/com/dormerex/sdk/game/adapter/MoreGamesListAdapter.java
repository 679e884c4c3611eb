/*
 * Lists remote apps with an icon, a name and a description, and loads further pages from a
 * MoreGamesManager as the list grows. doAction fetches the icons, and getView only shows an icon
 * once isItemCached reports its URL valid; until then the default app icon fills the slot.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.businese.impl.MoreGamesManager;
import com.dormerex.util.ImageManager;
import com.dormerex.view.AutoLoadAdapter;

import java.util.ArrayList;
import java.util.List;

@SdkExportModules(SdkModule.News)
public class MoreGamesListAdapter extends AutoLoadAdapter<RemoteAppInfo> {
	private final Drawable mDefaultAppIcon = getDrawable("dormerex_ic_default_app");
	private final MoreGamesManager mMoreGamesManager;

	public MoreGamesListAdapter(Context context, ImageManager imageManager,
			List<RemoteAppInfo> items, MoreGamesManager moreGamesManger) {
		super(context, imageManager, items);

		mMoreGamesManager = moreGamesManger;
	}

	private class ViewHolder {
		public ImageView mAppIcon;
		public TextView mAppTitle;
		public TextView mAppDescription;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemoteAppInfo appInfo = getItem(position);
		if (null == convertView) {
			convertView = inflateListItem("dormerex_more_games_item");
		}

		if ((position & 1) == 1) {
			convertView
					.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {
			convertView
					.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}

		// The holder is built only for a row with no tag, and it is attached as the tag after
		// binding, so recycled rows reuse their looked-up views.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (null == holder) {
			holder = new ViewHolder();
			holder.mAppIcon = (ImageView) convertView.findViewById(
					findViewIdByName("app_icon"));
			holder.mAppTitle = (TextView) convertView.findViewById(findViewIdByName("app_title"));
			holder.mAppDescription = (TextView) convertView.findViewById(
					findViewIdByName("app_description"));
		}

		// This uses the same cache test as isItemCached, so getView itself never starts a
		// download.
		if (isItemCached(appInfo)) {
			holder.mAppIcon.setImageBitmap(loadImage(appInfo.getIconUrl()));
		} else {
			holder.mAppIcon.setImageDrawable(mDefaultAppIcon);
		}

		holder.mAppTitle.setText(appInfo.getAppName());
		holder.mAppDescription.setText(appInfo.getDescription());

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public boolean doAction(RemoteAppInfo currentItem) {
		boolean result = true;

		// A null item needs no download and reports success.
		if (null != currentItem) {
			result = mImageManager.downloadBitmap(currentItem.getIconUrl());
		}

		return result;
	}

	@Override
	public boolean isItemCached(RemoteAppInfo item) {
		boolean result = true;

		if (null != item) {
			// A null item counts as cached.
			result = mImageManager.isImageCacheValid(item.getIconUrl());
		}

		return result;
	}

	@Override
	public List<RemoteAppInfo> loadMoreItem(int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		List<RemoteAppInfo> result = null;

		// Without a manager, an empty page is returned instead of null.
		if (null != mMoreGamesManager) {
			// The page starts right after the visible rows: with first 0 and visible 6, apps are
			// requested from index 6, up to getItemCountPerPage() of them.
			result = mMoreGamesManager.loadApps(firstVisibleItem +
					visibleItemCount, getItemCountPerPage());
		} else {
			result = new ArrayList<RemoteAppInfo>();
		}

		return result;
	}
}
