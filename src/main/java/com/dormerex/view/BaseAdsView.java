package com.dormerex.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.news.NewsCenter;
import com.dormerex.model.NewsItem;
import com.dormerex.model.NewsTrackItem;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.ResourceFinder;
import com.dormerex.util.Log;
import com.dormerex.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for news ad views. It loads news, hides promoted apps that are already installed, and
 * buffers view and click tracks until the view is detached.
 */
@SdkExportModules(value = SdkModule.News)
public abstract class BaseAdsView extends LinearLayout implements
		ResourceFinder {

	private final String TAG = BaseAdsView.class.getSimpleName();
	private static String NAMESPACE_PREFIX = "http://schemas.android.com/apk/res/";
	private final int DEFAULT_WIDTH_DIP = 250;
	private final int DEFAULT_HEIGHT_DIP = 50;
	private final int DEFAULT_PUBLISH_ICON_WIDTH_DIP = 48;
	private final int DEFAULT_PUBLISH_ICON_HEIGHT_DIP = 48;
	private int mDefaultWidthPix;
	private int mDefaultHeightPix;
	private int mPublishIconWidthPix;
	private int mPublishIconHeightPix;
	/**
	 * Milliseconds: 10 s refresh and 60 s retry. This class only stores them.
	 */
	private int mRefreshInterval = 10 * 1000;
	private int mRetryInterval = 60 * 1000;
	public final static String ATTR_POPUP_WIDTH = "popupWidth";
	public final static String ATTR_POPUP_HEIGHT = "popupHeight";
	public final static String ATTR_POPUP_POSITION = "popupPosition";
	public final static String POSITION_TOP = "top";
	public final static String POSITION_RIGHT = "right";
	public final static String POSITION_BOTTOM = "bottom";
	public final static String POSITION_LEFT = "left";
	private int mAdsBarWidth;
	private int mAdsBarHeight;
	/**
	 * Read by DormerexPopupView in initPopupView for the animation and gravity, and in showWindow
	 * for the y offset. Changing it after construction affects only the offset.
	 */
	public String mPopupPosition = POSITION_TOP;
	private List<NewsItem> mNewsList = new ArrayList<NewsItem>();
	private NewsCenter mNewsCenter;
	private final NewsCenter.LoadNewsListener mLoadNewsListener = new NewsCenter.LoadNewsListener() {

		@Override
		public void onLoadCancel() {
			onLoadNewsCancel();
		}

		@Override
		public void onLoadBegin() {
			onLoadNewsBegin();
		}

		@Override
		public void onLoadComplete(List<NewsItem> listNews, LoadState state) {
			// On any state other than Success, mNewsList keeps the previous list, but subclasses
			// are still notified.
			if (LoadState.Success == state) {
				Log.d(TAG, "before filter,news size=%d", listNews.size());
				// filterNewsItem removes items in place and returns the same list, so mNewsList,
				// the size logged after it, and the list passed on all reflect the filtered items.
				mNewsList = filterNewsItem(listNews);
				Log.d(TAG, "after filter,news size=%d", listNews.size());
			}
			onLoadNewsComplete(listNews, state);
		}
	};
	/**
	 * Buffered tracks. Only a completed submit clears them, so a cancelled submit leaves them to
	 * be sent on the next detach.
	 */
	private final List<NewsTrackItem> traskItemList = new ArrayList<NewsTrackItem>();
	private final NewsCenter.SubmitTrackListener mSubmitTrackListener = new NewsCenter.SubmitTrackListener() {

		@Override
		public void onSubmitCancel() {
		}

		@Override
		public void onSubmitComplete() {
			traskItemList.clear();
		}

		@Override
		public void onSubmitBegin() {
		}
	};

	/**
	 * Defaults must be computed first, because obtainViewSize falls back to them when an attribute
	 * is missing.
	 */
	public BaseAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		calculateDefaultSizePix(context);
		obtainViewSize(context, attrs);
	}

	public BaseAdsView(Context context) {
		super(context);
		calculateDefaultSizePix(context);
		mAdsBarWidth = mDefaultWidthPix;
		mAdsBarHeight = mDefaultHeightPix;
		mPopupPosition = POSITION_TOP;
	}

	public BaseAdsView(Context context, int width, int height) {
		super(context);
		calculateDefaultSizePix(context);
		mAdsBarWidth = width;
		mAdsBarHeight = height;
		mPopupPosition = POSITION_TOP;
	}

	public BaseAdsView(Context context, int width, int height, String position) {
		super(context);
		calculateDefaultSizePix(context);
		mAdsBarWidth = width;
		mAdsBarHeight = height;
		mPopupPosition = position;
	}

	private void obtainViewSize(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Attributes are read from the host app's own package namespace, not from this
			// library's.
			String namespace = NAMESPACE_PREFIX + context.getPackageName();
			mAdsBarWidth = attrs.getAttributeIntValue(namespace,
					ATTR_POPUP_WIDTH, mDefaultWidthPix);
			mAdsBarHeight = attrs.getAttributeIntValue(namespace,
					ATTR_POPUP_HEIGHT, mDefaultHeightPix);
			// getAttributeValue returns null when the attribute is absent: the position stays top.
			String position = attrs.getAttributeValue(namespace, ATTR_POPUP_POSITION);
			mPopupPosition = position != null ? position : POSITION_TOP;
		} else {
			mAdsBarWidth = mDefaultWidthPix;
			mAdsBarHeight = mDefaultHeightPix;
		}
	}

	/**
	 * Method to get the default size for the popup bar
	 * 
	 * @param context
	 */
	public void calculateDefaultSizePix(Context context) {
		Resources resources = context.getResources();
		float density = resources.getDisplayMetrics().density;
		// dip to px, truncated. At density 1.5 this gives 375x75 for the bar and 72x72 for the
		// icon.
		int defaultWidthPix = (int) (DEFAULT_WIDTH_DIP * density);
		int defaultHeightPix = (int) (DEFAULT_HEIGHT_DIP * density);
		mDefaultWidthPix = defaultWidthPix;
		mDefaultHeightPix = defaultHeightPix;
		mPublishIconWidthPix = (int) (DEFAULT_PUBLISH_ICON_WIDTH_DIP * density);
		mPublishIconHeightPix = (int) (DEFAULT_PUBLISH_ICON_HEIGHT_DIP * density);
	}

	/**
	 * Load news through the news center
	 */
	public void loadNews(int displayStyle) {
		// One NewsCenter is created lazily and shared by loading, markAsRead and track submission.
		if (mNewsCenter == null) {
			mNewsCenter = NewsCenter.newInstance();
		}
		mNewsCenter.setLoadNewsListener(mLoadNewsListener);
		mNewsCenter.loadNews(displayStyle);
	}

	/**
	 * Remove the promote apps that are already installed from list of News
	 */
	public List<NewsItem> filterNewsItem(List<NewsItem> listNews) {
		List<PackageInfo> packageList = getAllInstalledApps();
		for (int i = 0, max = listNews.size(); i < max; i++) {
			NewsItem item = listNews.get(i);
			Log.d(TAG, "id=" + item.getId() + ";type=" + item.getType()
					+ ";title=" + item.getTitle());
			int type = item.getType();
			// type 3 is a promoted app
			if (type == NewsItem.NEWS_TYPE_CROSS_PROMOTION) {
				RemoteAppInfo remoteApp = item.getPromoteApp();
				if (remoteApp != null
						&& !TextUtils.isEmpty(remoteApp.getPackageName())) {
					boolean iscontained = isCurrentPackageInstallOnDevice(
							remoteApp.getPackageName(), packageList);
					if (iscontained) {
						// Stepping i and max back keeps the loop on the item that shifted into
						// slot i. With [a, b, c] and b removed, c is checked next at index 1.
						listNews.remove(i);
						i--;
						max--;
					}
				}
			}
		}
		return listNews;
	}

	public List<PackageInfo> getAllInstalledApps() {
		PackageManager packageManager = getContext().getPackageManager();
		// get all the packages with no flags
		return packageManager.getInstalledPackages(0);
	}

	/**
	 * Exact package-name match. Returns true on the first hit and false for an empty list.
	 */
	public boolean isCurrentPackageInstallOnDevice(String remoteItemPackageName,
			List<PackageInfo> packages) {
		boolean isContainRemoteApp = false;
		for (int i = 0, max = packages.size(); i < max; i++) {
			PackageInfo package_ = packages.get(i);
			if (remoteItemPackageName.equals(package_.packageName)) {
				isContainRemoteApp = true;
				return isContainRemoteApp;
			}
		}
		return isContainRemoteApp;
	}

	/**
	 * Only link types 0 and 1 open the link. The click is tracked and the item marked read
	 * whatever the type. A null item is still tracked, without a news id.
	 */
	public void handleClick(NewsItem newsItem) {
		if (newsItem != null) {
			int linkType = newsItem.getLinkType();
			if (linkType == 0 || linkType == 1) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					Uri uri = Uri.parse(newsItem.getLink());
					intent.setData(uri);
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		recoreTraskItem(formaTrackItem(newsItem, "click", ""));
		markAsRead(newsItem);
	}

	/**
	 * Mark the news item as read
	 * 
	 * @param newsItem
	 */
	private void markAsRead(NewsItem newsItem) {
		if (newsItem != null) {
			if (mNewsCenter == null) {
				mNewsCenter = NewsCenter.newInstance();
			}
			mNewsCenter.markAsRead(newsItem.getId());
		}
	}

	public void handleView(NewsItem newsItem) {
		recoreTraskItem(formaTrackItem(newsItem, "view", ""));
	}

	private void recoreTraskItem(NewsTrackItem newsTrack) {
		if (newsTrack != null) {
			traskItemList.add(newsTrack);
		}
	}

	/**
	 * Timestamp is wall-clock milliseconds. The user id is set only when someone is signed in.
	 */
	private NewsTrackItem formaTrackItem(NewsItem newsItem, String actionName,
			String customData) {
		NewsTrackItem trackItem = new NewsTrackItem();
		String deviceId = SecurityUtil.getSystemDeviceID(getContext());
		trackItem.setAction(actionName);
		trackItem.setDeviceId(deviceId);
		if (newsItem != null) {
			trackItem.setNewsId(newsItem.getId());
		}
		trackItem.setTimestamp(System.currentTimeMillis());
		TaplerOwner owner = TaplerCredentialManager.getInstance()
				.getCurrentUser();
		if (owner != null) {
			trackItem.setUserId(owner.getUserId());
		}
		trackItem.setCustomData(customData);
		return trackItem;
	}

	/**
	 * Method to find an integer color id by name
	 * 
	 * @param colorName
	 * @return containId
	 * @return -1 when id not found
	 */
	public int findColorIdByName(String colorName) {
		// getIdentifier returns 0 for an unknown name, so -1 comes back only when the lookup
		// throws.
		int containId = -1;
		try {
			containId = getResources().getIdentifier(colorName, "color",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Color resource '" + colorName
					+ "' not found,please be sure it is exist !");
		}
		return containId;
	}

	/**
	 * Method to find an integer drawable id by an name
	 * 
	 * @param drawableName
	 * @return containId
	 * @return -1 when id not found
	 */
	public int findDrawableIdByName(String drawableName) {
		int containId = -1;
		try {
			containId = getResources().getIdentifier(drawableName, "drawable",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Drawable resource '" + drawableName
					+ "' not found,please be sure this drawable is in drawable"
					+ " file");
		}
		return containId;
	}

	/**
	 * Method to find an integer layout id by a name
	 * 
	 * @param layoutName
	 * @return containId
	 * @return -1 when id not found
	 */
	public int findLayoutIdByName(String layoutName) {
		int containId = -1;
		try {
			containId = getResources().getIdentifier(layoutName, "layout",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Layout resource '" + layoutName + ".xml"
					+ "' not found,please be sure it has been add to your"
					+ " layout folder!");
		}
		return containId;
	}

	/**
	 * Method to find an integer plurals id by a name
	 * 
	 * @param pluralsName
	 * @return containId
	 * @return -1 when id not found
	 */
	public int findPluralsId(String pluralsName) {
		int containId = -1;
		try {
			containId = getResources().getIdentifier(pluralsName, "plurals",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Plurals resource '" + pluralsName
					+ "' not found,please be sure it has been add to string"
					+ " files!");
		}
		return containId;
	}

	/**
	 * Method to find an integer string id by an name
	 * 
	 * @param stringName
	 * @return containId
	 * @return -1 when id not found
	 */
	public int findStringIdByName(String stringName) {
		int containId = -1;
		try {
			containId = getResources().getIdentifier(stringName, "string",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "String resource '" + stringName
					+ "' not found,please be sure this string is in"
					+ " strings.xml file");
		}
		return containId;
	}

	/**
	 * Method to find a view by a name from id
	 * 
	 * @param viewName
	 * @return view
	 */
	public View findViewByName(String viewName) {
		int id = findViewIdByName(viewName);
		// An unknown name yields id 0, for which findViewById returns null.
		return findViewById(id);
	}

	/**
	 * Method to find an integer id by an name
	 * 
	 * @param componentName
	 * @return containId
	 * @return -1 when component not found
	 */
	public int findViewIdByName(String componentName) {
		// Same lookup rule as the other finders: 0 when not found, -1 on exception.
		int containId = -1;
		try {
			containId = getResources().getIdentifier(componentName, "id",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Component resource '" + componentName
					+ "' not found,please be sure this component is"
					+ " in your layout file");
		}
		return containId;
	}

	/**
	 * Method to get a drawable from name
	 * 
	 * @param drawableName
	 * @return drawable
	 */
	public Drawable getDrawable(String drawableName) {
		Resources resources = getResources();
		// The id is passed through unchecked. An unresolved name makes getDrawable throw
		// Resources.NotFoundException.
		return resources.getDrawable(findDrawableIdByName(drawableName));
	}

	/**
	 * Method to get a color from name
	 * 
	 * @param colorName
	 * @return color
	 */
	public int getColor(String colorName) {
		Resources resources = getResources();
		return resources.getColor(findColorIdByName(colorName));
	}

	/**
	 * Method to get a string from a plurals name
	 * 
	 * @param pluralsName
	 * @return string
	 */
	public String getQuantityString(String pluralsName, int quantity,
			Object... formatArgs) {
		return getResources().getQuantityString(findPluralsId(pluralsName),
				quantity, formatArgs);
	}

	/**
	 * Method to get a string from name
	 * 
	 * @param stringName
	 * @return string
	 */
	public String getString(String stringName) {
		return getContext().getString(findStringIdByName(stringName));
	}

	/**
	 * Method to format a string from string name
	 * 
	 * @param stringName
	 * @return formatted string
	 */
	public String getString(String stringName, Object... formatArgs) {
		String resource = getContext().getString(findStringIdByName(stringName));
		// The resource text is used as a java.util.Formatter pattern with the default locale.
		return String.format(resource, formatArgs);

	}

	/**
	 * Method to get a text from name
	 * 
	 * @param textName
	 * @return char sequence
	 */
	public CharSequence getText(String textName) {
		int id = findStringIdByName(textName);
		return getContext().getText(id);
	}

	/**
	 * Method to find the integer styleable by name
	 * 
	 * @param idName
	 *            name of styleable
	 * @return an empty integer array
	 */
	public int[] findStyleableIdByName(String idName) {
		// The looked-up id is only logged. The returned array is always empty.
		int[] arrayId = new int[0];
		try {
			int id = getResources().getIdentifier(idName, "styleable",
					getContext().getPackageName());
			Log.d(TAG, "resource id in styleable:" + id);
			Log.d(TAG, "resource int array:" + arrayId);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Stylea resource '" + idName + "' not found,please be"
					+ " sure it is exist !");
		}
		return arrayId;
	}

	/**
	 * Method to find the integer style by name
	 * 
	 * @param styleName
	 * @return integer style id
	 */
	public int findStyleByName(String styleName) {
		int id = -1;
		try {
			id = getResources().getIdentifier(styleName, "style",
					getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Style resource '" + styleName + "' not found,please be"
					+ " sure this style is in your layout file");
		}
		return id;
	}

	public void setAdsHeight(int height) {
		mAdsBarHeight = height;
	}

	public int getAdsHeight() {
		return mAdsBarHeight;
	}

	public void setAdsWidth(int width) {
		mAdsBarWidth = width;
	}

	public int getAdsWidth() {
		return mAdsBarWidth;
	}

	public void setPosition(String position) {
		this.mPopupPosition = position;
	}

	public String getPosition() {
		return this.mPopupPosition;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Buffered tracks are sent before the view leaves the window. After that, nothing else
		// triggers a submit.
		submitTrackNewsItem(traskItemList);
		super.onDetachedFromWindow();
	}

	private void submitTrackNewsItem(List<NewsTrackItem> trackList) {
		// An empty buffer does not create a NewsCenter.
		if (trackList != null && trackList.size() > 0) {
			if (mNewsCenter == null) {
				mNewsCenter = NewsCenter.newInstance();
			}
			mNewsCenter.setSubmitTrackListener(mSubmitTrackListener);
			mNewsCenter.submitTracks(trackList);
		}
	}

	public abstract void onLoadNewsBegin();

	public abstract void onLoadNewsCancel();

	public abstract void onLoadNewsComplete(List<NewsItem> listNews,
			LoadState state);

	public List<NewsItem> getNewsList() {
		return this.mNewsList;
	}

	public void removeNewsItem(NewsItem newsItem) {
		List<NewsItem> newsList = getNewsList();
		if (newsList != null && newsList.size() > 0 && newsItem != null) {
			// Items with clear style 0 stay in the list. Because this is the same list object, the
			// removal is visible to anyone holding it.
			if (newsItem.getClearStyle() != 0) {
				newsList.remove(newsItem);
			}
		}
	}

	public int getPublishIconWidthPix() {
		return mPublishIconWidthPix;
	}

	public int getPublishIconHeightPix() {
		return mPublishIconHeightPix;
	}

	public int getRetryInterval() {
		return mRetryInterval;
	}

	public void setRetryInterval(int interval) {
		this.mRetryInterval = interval;
	}

	public int getRefreshInterval() {
		return mRefreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.mRefreshInterval = refreshInterval;
	}

}
