/*
 * Shows news items in a PopupWindow whose content is inflated from the dormerex_popup_ads layout
 * and anchored to the activity's decor view at the edge named by the position string. The view
 * itself stays GONE and serves as the window-token check and lifecycle hook. Attaching calls
 * loadNews, and a successful load opens the popup and steps through the items once, each for
 * getRefreshInterval(), closing it one interval after the last. Failed loads retry after
 * getRetryInterval(). The item on screen is stored as the popup content's tag for the click and
 * icon listeners.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerex.listener.LoadState;
import com.dormerex.model.NewsItem;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.view.BaseAdsView;

import java.util.List;

@SdkExportModules(SdkModule.News)
public class DormerexPopupView extends BaseAdsView {

	private final String TAG = DormerexPopupView.class.getSimpleName();
	private static final int MSG_SHOW_POPUP_WINDOW = 0;
	private static final int MSG_DISMISS_POPUP_WINDOW = 1;
    private static final int MSG_GET_NEWS_AGAIN = 2;
    private static final int MSG_REFRESH_POPUP_NEWS = 3;

	/**
	 * Index of the next item. Unlike the ad bar it does not wrap; reaching the list size ends the
	 * cycle.
	 */
	private int mCurrentNewsIndex;

	/**
	 * Set only by selectAnimationStyle. It stays 0 (Gravity.NO_GRAVITY) for an unknown position.
	 */
	private int mPopupGravity;
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private View mPopupView;
	
	private Drawable mDormerexIcon;
	private Drawable mAppIcon;
	
	private final View.OnClickListener mAdsBarOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d(TAG, "Popup Ads Bar Onclick");
			NewsItem currentItem = (NewsItem) v.getTag();
            handleClick(currentItem);
			// The item is removed only after handleClick has received it.
			removeNewsItem(currentItem);
		}
	};
	
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SHOW_POPUP_WINDOW:	
				Log.d(TAG, "Show popup window..");
				mCurrentNewsIndex = 0;
				// Removing a pending dismiss stops the close scheduled at the end of an earlier
				// cycle from cutting this one short. Removing a pending refresh keeps a single
				// refresh chain.
				removeMessages(MSG_DISMISS_POPUP_WINDOW);
				removeMessages(MSG_REFRESH_POPUP_NEWS);
				// If the view has no window token yet, showWindow does nothing; the refresh below
				// still runs with the popup closed.
				showWindow();
				sendEmptyMessage(MSG_REFRESH_POPUP_NEWS);
				break;
			case MSG_REFRESH_POPUP_NEWS:	
                boolean isComplete = showNext();
                // With 2 items, item 0 shows, item 1 follows one interval later and marks the
                // cycle complete, and the popup closes one interval after that.
                if (isComplete) {
                    sendEmptyMessageDelayed(MSG_DISMISS_POPUP_WINDOW, getRefreshInterval());
                } else {
				    sendEmptyMessageDelayed(MSG_REFRESH_POPUP_NEWS, getRefreshInterval());
                }
				break;
			case MSG_DISMISS_POPUP_WINDOW:
				Log.d(TAG, "Dismiss popup window..");
				dismiss();
				break;
			case MSG_GET_NEWS_AGAIN:
				Log.d(TAG, "No news found,will get in every one minute...");
				loadNews(NewsItem.NEWS_DISPLAY_STYLE_POPUP);
				break;
			default:
				break;
			}
		}
	};
	
	public DormerexPopupView(Context context) {
		super(context);
		initPopupView(context);
	}

	public DormerexPopupView(Context context, int adsWidth, int adsHeight) {
		super(context, adsWidth, adsHeight);
		initPopupView(context);
	}
	
	public DormerexPopupView(Context context, int adsWidth, 
			int adsHeight, String position) {
		super(context, adsWidth, adsHeight, position);
		
		initPopupView(context);
	}

	public DormerexPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPopupView(context);
	}

	/**
	 * 初始化popup view
	 */
	private void initPopupView(Context context) {
		Log.d(TAG, "init popup ads view...");
		// The popup is placed using the activity's window, so a context that is not an Activity is
		// rejected here.
		if (! (context instanceof Activity)) {
			throw new IllegalArgumentException("You must init PopupView under activity context");
		}
		mActivity = (Activity) context;

		//默认的视图是不显示的
    	setVisibility(View.GONE);
		// Inflated with no parent, because it becomes the content of the popup window rather than
		// a child of this view.
		mPopupView = inflate(context, findLayoutIdByName("dormerex_popup_ads"), null);
    	
	    if(mPopupWindow==null){
	    	mPopupWindow = new PopupWindow(mPopupView, getAdsWidth(), getAdsHeight());
	    }
		// mPopupPosition is an inherited field. This call also sets mPopupGravity, which
		// showWindow uses.
		mPopupWindow.setAnimationStyle(selectAnimationStyle(mPopupPosition));

		// Clicks land on the popup content, not on this hidden view, so the listener reads the tag
		// from mPopupView.
		mPopupView.setOnClickListener(mAdsBarOnClickListener);
		
		//使用应用的icon做为默认图标
		mAppIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
		mDormerexIcon = getDrawable("dormerex_icon");
	}

	/**
	 * 选择popup的位置，并初始化动画效果
	 */
	private int selectAnimationStyle(String popupPosition) {
		// Any string other than the four names, including null, returns 0 and leaves the gravity
		// unchanged.
		int animStyle = 0;
		if ("bottom".equals(popupPosition)) {
			animStyle = findStyleByName("Dormerex_Animation_PopupWindow_Bottom");
			mPopupGravity = Gravity.BOTTOM;
		} else if ("left".equals(popupPosition)) {
			animStyle = findStyleByName("Dormerex_Animation_PopupWindow_Left");
			mPopupGravity = Gravity.LEFT;
		} else if ("right".equals(popupPosition)) {
			animStyle = findStyleByName("Dormerex_Animation_PopupWindow_Right");
			mPopupGravity = Gravity.RIGHT;
		} else if ("top".equals(popupPosition)) {
			animStyle = findStyleByName("Dormerex_Animation_PopupWindow_Top");
			mPopupGravity = Gravity.TOP;
		}
		
		return animStyle;
	}

	/**
	 * 计算popup窗口显示的y偏移量
	 */
	private int calculateYOffset(String popupPosition) {
		// Only a top popup is pushed down, by the status bar height, so that it sits below the
		// bar. All other positions use offset 0.
		int position = 0;
		if ("top".equals(popupPosition)) {
			position = getNotificationBarHeight(mActivity);
		}
		return position;
	}

	public void show(){
		this.loadNews(NewsItem.NEWS_DISPLAY_STYLE_POPUP);
	}
	
	@Override
	public void onLoadNewsBegin() {
		Log.d(TAG, "start to load popup news...");
	}

	@Override
	public void onLoadNewsCancel() {
		//haha, do nothing
	}

	@Override
	public void onLoadNewsComplete(List<NewsItem> newsItemList,
			LoadState loadState) {
		Log.d(TAG, "onLoadNewsComplete,loadState="+loadState);
		if(LoadState.Success == loadState){
			mHandler.sendEmptyMessage(MSG_SHOW_POPUP_WINDOW);
		}else{
            mHandler.sendEmptyMessageDelayed(MSG_GET_NEWS_AGAIN, getRetryInterval());
		}
	}

	private boolean showNext(){
        // Returns true when the cycle is over: right after the last item is shown, or at once for
        // a null or empty list. With 3 items, successive calls return false, false, true.
        boolean isComplete = false;
		List<NewsItem> news = getNewsList();
		if(news != null && news.size() > 0){
			showNewsAt(mCurrentNewsIndex);
			mCurrentNewsIndex ++;
            if (mCurrentNewsIndex >= news.size()) {
                isComplete = true;
            }
		} else {
            isComplete = true;
        }
        return isComplete;
	}
	
	/**
	 * 显示指定位置的新闻
	 */
	private void showNewsAt(int pos) {
		List<NewsItem> news = getNewsList();
		if (news != null) {
			int size = news.size();
			// Out-of-range positions are skipped and the previous item stays in the popup.
			if (pos >= 0 && pos < size) {
				NewsItem model = news.get(pos);
				fillNewsData(model);
				handleView(model);
			}
		}
	}

	private void fillNewsData(NewsItem model) {
		// The views are looked up by resource name on each call rather than kept in fields.
		TextView title = (TextView) mPopupView.findViewById(findViewIdByName("ads_title"));
		TextView description = (TextView) mPopupView.findViewById(findViewIdByName("ads_description"));
		ImageView publisherIcon = (ImageView) mPopupView.findViewById(findViewIdByName("publisher_icon"));
		
		//填充新闻数据
		title.setText(model.getTitle());
		description.setText(model.getDescription());

		RemoteAppInfo recommendApp = model.getPromoteApp();
		// type 3: news promoting a recommended app
		if (NewsItem.NEWS_TYPE_CROSS_PROMOTION == model.getType() && recommendApp != null) {
			// An empty icon URL falls back to the publisher-based icon, as for items that are not
			// promotions.
			if (! TextUtils.isEmpty(recommendApp.getIconUrl())) {
				ImageManager imageMgr = ImageManager.getInstance();
				if (imageMgr.isImageCacheValid(recommendApp.getIconUrl())) {
					Bitmap bitmap = imageMgr.loadBitmapFromUrl(recommendApp.getIconUrl());
					publisherIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					// A new listener is registered for each uncached icon. It sets the icon only if
					// that item is still shown when its download finishes.
					imageMgr.addListener(new IconDownloadListener(model));
					imageMgr.downloadBitmapAsync(recommendApp.getIconUrl());					
				}
			} else {
                if (GameIntent.DORMEREX_PUBLISHER_ID.equals(model.getPublisherId())) {
                    publisherIcon.setBackgroundDrawable(mDormerexIcon);
                } else {
                    publisherIcon.setBackgroundDrawable(mAppIcon);
                }
			}
		} else {
            if (GameIntent.DORMEREX_PUBLISHER_ID.equals(model.getPublisherId())) {
                publisherIcon.setBackgroundDrawable(mDormerexIcon);
            } else {
                publisherIcon.setBackgroundDrawable(mAppIcon);
            }
		}

		// The tag goes on mPopupView, which both the click listener and IconDownloadListener read.
		mPopupView.setTag(model);
	}

	private final class IconDownloadListener implements ImageManager.ImageDownloadListener {

		private final NewsItem mNewsItem;
		public IconDownloadListener(NewsItem newsItem) {
			mNewsItem = newsItem;
		}
		public void onDownloadCompleted(String url, boolean isSuccess) {
			RemoteAppInfo app = mNewsItem.getPromoteApp();
			// The item must still be the same object in the tag. Items whose promoted app is now
			// null are skipped, and the URLs are compared null-safely.
			if (mPopupView.getTag() != mNewsItem || app == null
					|| ! TextUtils.equals(url, app.getIconUrl())) {
				return;
			}
			ImageView publisherIcon = (ImageView) mPopupView.findViewById(
					findViewIdByName("publisher_icon"));
        	ImageManager imageMgr = ImageManager.getInstance();
			if (isSuccess) {
				Bitmap bitmap = imageMgr.loadBitmapFromUrl(url);
				publisherIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
                if (GameIntent.DORMEREX_PUBLISHER_ID.equals(mNewsItem.getPublisherId())) {
                    publisherIcon.setBackgroundDrawable(mDormerexIcon);
                } else {
                    publisherIcon.setBackgroundDrawable(mAppIcon);
                }
			}			
		}		
	}

    /**
     * 获取通知栏高度
     */
    private int getNotificationBarHeight(Activity activity)
    {
    	// The visible display frame excludes the area covered by the status bar, so its top edge
    	// is taken as the bar's height; it is 0 when nothing covers the top.
    	Rect frame = new Rect();   
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);   
        int statusBar = frame.top;    
        Log.d(TAG, "Notification Bar height="+statusBar);
        return statusBar;
        
    }
	
    /**
     * 获取标题栏高度
     */
    protected int getTitleHeight(Activity activity)
    {
        int notificationBarHeight = getNotificationBarHeight(activity); 
        int contentTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        Log.d(TAG, "contentTop="+contentTop);
        // The title height is the content top minus the status bar height: a content top of 123
        // with a 48-pixel bar gives 75.
        int height = contentTop - notificationBarHeight;
        Log.d(TAG, "Title Bar height="+height);
        return height;
    }

	/**
	 * 显示弹出窗口
	 */
	public void showWindow() {
		// The isShowing check prevents a second show. The popup opens only once this view is
		// attached and has a window token; otherwise the call does nothing.
		if (! mPopupWindow.isShowing()) {
			IBinder token = this.getWindowToken();
			if (null != token) {
				int gravity = mPopupGravity;
		        View decorView = mActivity.getWindow().getDecorView();
		        // Anchoring to the decor view makes the gravity apply to the whole activity
		        // window; the x offset is always 0.
		        mPopupWindow.showAtLocation(decorView, gravity, 0, calculateYOffset(mPopupPosition));
			}
		} else {
			Log.d(TAG, "Popup Window is already showing.");
		}
	}

	/**
	 * 关掉弹出窗口
	 */
	public void dismiss() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			Log.d(TAG, "Popup Window is already dismissed.");
		}
        // Retry and refresh messages are removed, but a MSG_DISMISS_POPUP_WINDOW or
        // MSG_SHOW_POPUP_WINDOW already queued still runs.
        mHandler.removeMessages(MSG_GET_NEWS_AGAIN);
        mHandler.removeMessages(MSG_REFRESH_POPUP_NEWS);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The popup is a separate window outside this view's hierarchy, so it is closed explicitly
		// when the view leaves its window.
		dismiss();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		Log.d(TAG, "popup view onAttachedToWindow");
		// Each attach starts a new load and, on success, a new show cycle.
		show();
		super.onAttachedToWindow();
	}
}
