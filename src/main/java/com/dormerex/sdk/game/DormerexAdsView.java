/*
 * Shows news items as a one-line ad bar built in code: a publisher icon on the left, and a title,
 * a dash and a scrolling description on the right. Attaching to a window calls loadNews. A
 * successful load makes the handler show the items one at a time, each for getRefreshInterval(),
 * wrapping back to the first; a failed load is retried after getRetryInterval(). The item on
 * screen is stored as this view's tag, which the click listener and the icon download listener
 * both read. Detaching hides the bar and cancels the refresh and retry messages.
 */
package com.dormerex.sdk.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.listener.LoadState;
import com.dormerex.model.NewsItem;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.view.AlwaysMarqueeTextView;
import com.dormerex.view.BaseAdsView;

import java.util.List;

@SdkExportModules(SdkModule.News)
public class DormerexAdsView extends BaseAdsView {

	private final String TAG = DormerexAdsView.class.getSimpleName();
	private static final int MSG_SHOW_ADS_VIEW = 0;
	private static final int MSG_REFRESH_ADS_NEWS = 1;
    private static final int MSG_GET_NEWS_AGAIN = 3;

	private TextView mNewsTitleView;
    private AlwaysMarqueeTextView mNewsDescriptionView;
    private ImageView mPublisherIcon;
    
	/**
	 * These are the fallback icons. mDormerexIcon is used for items whose publisher id equals
	 * GameIntent.DORMEREX_PUBLISHER_ID, and mAppIcon, the host application's icon, for all others.
	 */
	private Drawable mDormerexIcon;
	private Drawable mAppIcon;
	
    /**
     * Index of the next item to show. It is reset to 0 on each successful load and kept below the
     * list size by showNextNews.
     */
    private int mCurrentNewsIndex;
    
    private final View.OnClickListener mNewsOnClickListener = new OnClickListener() {

		public void onClick(View paramView) {
			// The tag holds the item last filled in, so a click acts on whatever item is on screen
			// at that moment.
			NewsItem currentItem = (NewsItem) paramView.getTag();
            handleClick(currentItem);
            removeNewsItem(currentItem);
		}
	};
    
	/**
	 * A Handler built with no Looper runs on the thread that created the view. REFRESH reschedules
	 * itself every getRefreshInterval(); dismiss() stops it and MSG_SHOW_ADS_VIEW restarts it.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SHOW_ADS_VIEW:				
				// Restarts the rotation from the first item. Removing any pending refresh first
				// keeps a repeated successful load from running two refresh chains at once.
				mCurrentNewsIndex = 0;
				removeMessages(MSG_REFRESH_ADS_NEWS);
				sendEmptyMessage(MSG_REFRESH_ADS_NEWS);
				break;
			case MSG_REFRESH_ADS_NEWS:				
				showNextNews();
				// Visibility is set on every refresh, whether or not an item was shown, which
				// undoes the GONE set in initAdsView.
				setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(MSG_REFRESH_ADS_NEWS, getRefreshInterval());
				break;
			case MSG_GET_NEWS_AGAIN:
				Log.d(TAG, "No news found,will get in every one minute...");
				// The retry result comes back through onLoadNewsComplete, which either starts the
				// display or schedules another retry.
				loadNews(NewsItem.NEWS_DISPLAY_STYLE_ADS);
				break;
			default:
				break;
			}
		}
	};
	
	public DormerexAdsView(Context context) {
		super(context);		
		initAdsView();
	}
	
	public DormerexAdsView(Context context, int adsWidth, int adsHeight) {
		super(context, adsWidth, adsHeight);
		initAdsView();
	}
	
	public DormerexAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdsView();
	}
	
	/**
	 * Builds the layout in code: an icon frame, then a content row with weight 1, both added
	 * directly to this view.
	 */
	private void initAdsView() {		
		Log.d(TAG, "initAdsView....");
		//使用应用的icon做为默认图标
		mAppIcon = getContext().getApplicationInfo().loadIcon(getContext().getPackageManager());
		mDormerexIcon = getDrawable("dormerex_icon");

		//初始化控件
		FrameLayout publishIconFrame = new FrameLayout(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		publishIconFrame.setLayoutParams(params);
                publishIconFrame.setBackgroundDrawable(getDrawable("dormerex_bg_ads_bar_left"));
		
		LinearLayout.LayoutParams publisherIconParams = new LinearLayout.LayoutParams(getPublishIconWidthPix(), getPublishIconHeightPix());
		publisherIconParams.gravity = Gravity.CENTER;		
		mPublisherIcon = new ImageView(getContext());
		mPublisherIcon.setLayoutParams(publisherIconParams);
		publishIconFrame.addView(mPublisherIcon);

		LinearLayout newsContentFrame = new LinearLayout(getContext());
		LinearLayout.LayoutParams newsContentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                newsContentLayoutParams.weight = 1;
		newsContentFrame.setLayoutParams(newsContentLayoutParams);
		newsContentFrame.setBackgroundDrawable(getDrawable("dormerex_bg_ads_bar_right"));

		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mNewsTitleView = new TextView(getContext());
		titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mNewsTitleView.setTextColor(getResources().getColor(findColorIdByName("dormerex_light_yellow")));
		mNewsTitleView.setLayoutParams(titleLayoutParams);

		LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView splitTextView = new TextView(getContext());
		// Separator between the title and the description, with 3-pixel margins on each side.
		splitTextView.setText("-");
		descriptionLayoutParams.leftMargin = 3;
		descriptionLayoutParams.rightMargin = 3;
		descriptionLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		splitTextView.setLayoutParams(descriptionLayoutParams);

		// A new params object is needed here because the one above is already attached to the
		// separator.
		descriptionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		descriptionLayoutParams.weight = 1;
		descriptionLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mNewsDescriptionView = new AlwaysMarqueeTextView(getContext());
		mNewsDescriptionView.setTextColor(getResources().getColor(findColorIdByName("dormerex_white")));
		mNewsDescriptionView.setLayoutParams(descriptionLayoutParams);
		// Long descriptions scroll rather than being cut off.
		mNewsDescriptionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		newsContentFrame.addView(mNewsTitleView);
		newsContentFrame.addView(splitTextView);
		newsContentFrame.addView(mNewsDescriptionView);

		addView(publishIconFrame);
		addView(newsContentFrame);
		
		setOnClickListener(mNewsOnClickListener);
		// Stays hidden until the first MSG_REFRESH_ADS_NEWS makes it visible.
		setVisibility(View.GONE);
	}
	
	/**
	 * Shows the item at mCurrentNewsIndex and advances the index with wrap-around: with 3 items
	 * the order is 0, 1, 2, 0, and so on. A null or empty list leaves both the display and the
	 * index unchanged.
	 */
	private void showNextNews(){
		List<NewsItem> news = getNewsList();
		if(news != null && news.size() > 0){
			showNewsAt(mCurrentNewsIndex);
			mCurrentNewsIndex ++;
			// If the list shrank since the last call, the index can already be out of range.
			// showNewsAt then skips it and the modulo pulls it back: index 4 with 3 items shows
			// nothing and becomes 5 % 3 = 2.
			mCurrentNewsIndex %= news.size();
		}
	}

	private void showNewsAt(int pos) {
		List<NewsItem> news = getNewsList();
		if (news != null) {
			int size = news.size();
			// Out-of-range positions are ignored, which leaves the previous item on screen.
			if (pos >= 0 && pos < size) {
				NewsItem model = news.get(pos);
				fillNewsData(model);
				handleView(model);
			}
		}
	}

	private void fillNewsData(NewsItem model) {
		TextView title = mNewsTitleView;
		TextView description = mNewsDescriptionView;
		ImageView publisherIcon = mPublisherIcon;
		
		//填充新闻数据
		title.setText(model.getTitle());
		description.setText(model.getDescription());
		
		RemoteAppInfo recommendApp = model.getPromoteApp();
		// type 3: news promoting a recommended app
		if (NewsItem.NEWS_TYPE_CROSS_PROMOTION == model.getType() && recommendApp != null) {
			// An empty icon URL falls back to the same publisher-based icon used for items that
			// are not promotions.
			if (! TextUtils.isEmpty(recommendApp.getIconUrl())) {
				ImageManager imageMgr = ImageManager.getInstance();
				// A cached icon is applied at once. Otherwise a new listener is registered for
				// each call and sets the icon if that item is still shown when the download finishes.
				if (imageMgr.isImageCacheValid(recommendApp.getIconUrl())) {
					Bitmap bitmap = imageMgr.loadBitmapFromUrl(recommendApp.getIconUrl());
					publisherIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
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
		
		//将当前的新闻信息保存到视图的tag中，在点击事件发生时要使用到
		this.setTag(model);
	}
	
	private final class IconDownloadListener implements ImageManager.ImageDownloadListener {

		private final NewsItem mNewsItem;
		public IconDownloadListener(NewsItem newsItem) {
			mNewsItem = newsItem;
		}
		/**
		 * The listener keeps its item to ignore downloads of other items and items no longer shown,
		 * and to choose the fallback icon when the download fails.
		 */
		public void onDownloadCompleted(String url, boolean isSuccess) {
			// The check uses identity, so only the same NewsItem object passes; a later, equal
			// item does not.
			if (DormerexAdsView.this.getTag() != mNewsItem
					|| !mNewsItem.getPromoteApp().getIconUrl().equals(url)) {
				return;
			}
			ImageView publisherIcon = mPublisherIcon;
        	ImageManager imageMgr = ImageManager.getInstance();
			if (isSuccess) {
				// After a successful download the bitmap is read back through loadBitmapFromUrl.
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
	
	
	@Override
	public void onLoadNewsBegin() {
		Log.d(TAG, "start to load ads news...");		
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
			// Success starts the rotation from the first item.
			mHandler.sendEmptyMessage(MSG_SHOW_ADS_VIEW);
		}else{
            // Any other state schedules a reload. MSG_GET_NEWS_AGAIN calls loadNews again, so
            // failures repeat until a load succeeds or dismiss() removes the pending retry.
            mHandler.sendEmptyMessageDelayed(MSG_GET_NEWS_AGAIN, getRetryInterval());
		}
	}

	/**
	 * Only refresh and retry messages are removed; a MSG_SHOW_ADS_VIEW already queued still runs
	 * and restarts the rotation.
	 */
	private void dismiss(){
		setVisibility(View.GONE);
		mHandler.removeMessages(MSG_REFRESH_ADS_NEWS);
		mHandler.removeMessages(MSG_GET_NEWS_AGAIN);
	}
	
	public void show(){
		loadNews(NewsItem.NEWS_DISPLAY_STYLE_ADS);
	}
	
	@Override
	protected void onAttachedToWindow() {
		Log.d(TAG, "Ads View onAttachedToWindow");
		// Each attach starts a new load, so reattaching restarts the whole cycle.
		show();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-rescheduling refresh so the handler no longer updates the bar while it is
		// off screen.
		dismiss();
		super.onDetachedFromWindow();
	}
	
}
