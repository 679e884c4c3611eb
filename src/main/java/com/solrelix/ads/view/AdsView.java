/*
 * A LinearLayout that shows one ad at a time from the AdMob, AdSense and InMobi SDKs, plus local
 * fallback ads. Once it is attached to a window, a policy timer polls the configuration every 1.5
 * s until an AdSpec loads. PolicyTimerTask then calls initAdViews and scheduleTimers(true), which
 * starts a swap timer with a runner that chooses among the network runnables by the spec's rates;
 * showAd advances that runner. Visibility changes flow through messageHandler, and placement flows
 * through ViewAdRunnable posts on uiHandler. As listener and delegate for all three SDKs, it
 * routes fetch failures to the fallback ad.
 */
package com.solrelix.ads.view;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.InterstitialAd;
import com.admob.android.ads.InterstitialAdListener;
import com.solrelix.ads.AdSpec;
import com.melderex.game.ads.view.ExtendedAdSenseSpec;
import com.melderex.game.defaultads.DefaultAdView;
import com.melderex.game.defaultads.DefaultImageAdView;
import com.solrelix.ads.entity.MainConfigSpec;
import com.solrelix.ads.util.LogHelper;
import com.solrelix.ads.util.RandomizedRunner;
import com.dormerex.util.StringUtil;
import com.solrelix.ads.util.ToggleRunner;
import com.google.ads.AdSenseSpec;
import com.google.ads.AdViewListener;
import com.google.ads.GoogleAdView;
import com.inmobi.androidsdk.EducationType;
import com.inmobi.androidsdk.EthnicityType;
import com.inmobi.androidsdk.GenderType;
import com.inmobi.androidsdk.InMobiAdDelegate;
import com.inmobi.androidsdk.impl.InMobiAdView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;

public class AdsView extends LinearLayout implements AdListener,
		InterstitialAdListener, AdViewListener, InMobiAdDelegate {

	/**
	 * Static, so shared by every AdsView: PolicyTimerTask sets it from the configuration, and
	 * displayAdSenseAds and initAdViews copy it into the AdSense request.
	 */
	static boolean testModeEnabled = false;

	private static final String TAG = "AdsView";

	// Ad Variables
	AdView adMobView;
	/**
	 * Null until PolicyTimerTask loads a policy; initAdViews and the network runnables read it
	 * without null checks, so they must run only after it is set.
	 */
	AdSpec adSpec;
	AdSenseSpec adSenseSpec;
	GoogleAdView adSenseView;

	// For Local Ads
	DefaultAdView defaultAdView;
	DefaultImageAdView imageAdView;
	/**
	 * Placement id taken from the adId XML attribute or from setAdplacement; when set,
	 * PolicyTimerTask asks for a placement-specific spec.
	 */
	String adPlacement;
	InMobiAdView inMobiView;

	// Timer
	Timer policyTimer = null;
	/**
	 * Created and replaced only in scheduleTimers. policyTimer, by contrast, is created on attach
	 * and cancelled on detach or once a spec loads.
	 */
	private Timer swapTimer;
	// Policy data
	MainConfigSpec mainConfigSpec=null;
	
	// Context
	Context context;
	private WeakReference weakSelf;
	/**
	 * Runnables posted to uiHandler receive the view through weakView and keep only a weak
	 * reference to it, so queued placements do nothing once the view is collected.
	 */
	WeakReference weakView;
	private Thread adParamsThread;
	/**
	 * Both handlers are created during field initialisation, so they bind to the looper of the
	 * thread constructing the view, normally the UI thread.
	 */
	Handler uiHandler = new Handler();
	Handler messageHandler = new AdsMessageHandler(this);
	private Runnable adMobRunnable;
	private Runnable adSenseRunnable;
	private Runnable inMobiRunnable;
	/**
	 * Set in scheduleTimers; while it is null, showAd only logs a warning.
	 */
	private RandomizedRunner runner;

	String webEquivalentUrl;

	private String contents;

	public AdsView(Context context) {
		this(context, null, android.R.style.Theme_Black);
	}

	public AdsView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.style.Theme_Black);
	}

	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		new LayoutMessageHandler(this);
		this.context = context;

		if (attrs != null) {
			// The adId attribute is looked up in a namespace built from the app's package name, so
			// layouts must declare it under the app's own resource namespace.
			this.adPlacement = attrs
					.getAttributeValue("http://schemas.android.com/apk/res/"+context.getPackageName(), "adId");
		}

		weakSelf = new WeakReference(this);
		weakView = new WeakReference(this);
	}

	public static boolean isInTestMode() {
		return testModeEnabled;
	}

	/**
	 * Message 11 hides every ad view first; the InMobi view is placed only later, when
	 * adRequestCompleted posts it.
	 */
	static void displayInMobiAds(AdsView view) {
		LogHelper.d(TAG, "Displaying InMobi Ads.");
		view.messageHandler.sendEmptyMessage(11);
		if (view.inMobiView != null) {
			view.inMobiView.loadNewAd();
		}
	}

	/**
	 * Copies the AdSpec's AdSense settings into adSenseSpec. Each colour and alternate setting is
	 * applied only when non-empty, so the request otherwise keeps its own defaults. It then queues
	 * the view for placement and requests ads. Any exception is only printed, including the one
	 * raised when adSenseSpec is null because initAdViews found an identifier missing.
	 */
	static void displayAdSenseAds(AdsView view) {
		try {
			LogHelper.d(TAG, "Displaying AdSence Ads.");
			view.adSenseSpec.setKeywords(view.adSpec.getAdSenseKeyword());
			view.adSenseSpec.setAdTestEnabled(testModeEnabled);
			view.adSenseSpec.setAdType(view.adSpec.getAdSenseAdType());
			if (!StringUtil.isNullOrEmpty(view.adSpec.getAdSenseColorBackground())) {
				view.adSenseSpec.setColorBackground(view.adSpec.getAdSenseColorBackground());
			}
			if (!StringUtil.isNullOrEmpty(view.adSpec.getAdSenseColorBorder())) {
				view.adSenseSpec.setColorBorder(view.adSpec.getAdSenseColorBorder());
			}
			if (!StringUtil.isNullOrEmpty(view.adSpec.getAdSenseColorLink())) {
				view.adSenseSpec.setColorLink(view.adSpec.getAdSenseColorLink());
			}
			if (!StringUtil.isNullOrEmpty(view.adSpec.getAdSenseColorText())) {
				view.adSenseSpec.setColorText(view.adSpec.getAdSenseColorText());
			}
			if (!StringUtil.isNullOrEmpty(view.adSpec.getAdSenseColorUrl())) {
				view.adSenseSpec.setColorUrl(view.adSpec.getAdSenseColorUrl());
			}
			if (!StringUtil.isNullOrEmpty(view.adSpec.getAdSenseAlternateColor())) {
				view.adSenseSpec.setAlternateColor(view.adSpec.getAdSenseAlternateColor());
			}
			if (!StringUtil.isNullOrEmpty(view.adSpec.getAdSenseAlternateAdUrl())) {
				view.adSenseSpec.setAlternateAdUrl(view.adSpec.getAdSenseAlternateAdUrl());
			}
			view.adSenseSpec.setAdFormat(view.adSpec.getAdsenseAdFormat());
			if (!StringUtil.isNullOrEmpty(view.webEquivalentUrl)) {
				view.adSenseSpec.setWebEquivalentUrl(view.webEquivalentUrl);
			}
			LogHelper.i(TAG, "mAdSpec.getAdSenseColorBackground()" + view.adSpec.getAdSenseColorBackground());
			LogHelper.i(TAG, "mAdSpec.getAdSenseColorBorder()" + view.adSpec.getAdSenseColorBorder());
			LogHelper.i(TAG, "mAdSpec.getAdSenseColorLink()" + view.adSpec.getAdSenseColorLink());
			if (view.adSpec.getAdSenseColorText() == null) {
				LogHelper.i(TAG, "mAdSpec.getAdSenseColorText()" + view.adSpec.getAdSenseColorText());
			}
			if (!StringUtil.isNullOrEmpty(view.adSpec.getAdSenseColorUrl())) {
				LogHelper.i(TAG, "mAdSpec.getAdSenseColorUrl()" + view.adSpec.getAdSenseColorUrl());
			}
			LogHelper.i(TAG, "mAdSpec.getAdSenseAlternateColor()" + view.adSpec.getAdSenseAlternateColor());
			LogHelper.i(TAG, "mAdSpec.getAdSenseAlternateAdUrl()" + view.adSpec.getAdSenseAlternateAdUrl());
			view.uiHandler.post(new ViewAdRunnable((AdsView) view.weakView.get(), view.adSenseView));
			view.adSenseView.showAds(view.adSenseSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the per-network runnables that the swap runner chooses between. When all four AdSense
	 * identifiers are present, it also builds the AdSense request spec. PolicyTimerTask calls it
	 * after adSpec is set, and it dereferences adSpec directly.
	 */
	public void initAdViews() {

		// Admob view
		try {
			this.adMobRunnable = new AdMobSetupRunnable(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// adsense view
		this.adSenseRunnable = new AdSenseRunnable(this);

		// Google Ads
		if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseClientId())
				&& !StringUtil.isNullOrEmpty(adSpec.getAdSenseCompanyName())
				&& !StringUtil.isNullOrEmpty(adSpec.getAdSenseAppName())
				&& !StringUtil.isNullOrEmpty(adSpec.getAdSenseChannelId())) {
			try {
				// Page contents go into the request only when setContents supplied some and the
				// spec enables contents-based ads; otherwise only the identifiers are sent.
				if (StringUtil.isNullOrEmpty(contents)
						|| adSpec.isGetAdsenseByContents() == false) {
					adSenseSpec = new ExtendedAdSenseSpec(
							adSpec.getAdSenseClientId())
							.setCompanyName(adSpec.getAdSenseCompanyName())
							.setAppName(adSpec.getAdSenseAppName())
							.setChannel(adSpec.getAdSenseChannelId());
				} else{
					adSenseSpec = new ExtendedAdSenseSpec(
							adSpec.getAdSenseClientId())
							.setContents(contents)
							.setCompanyName(adSpec.getAdSenseCompanyName())
							.setAppName(adSpec.getAdSenseAppName())
							.setChannel(adSpec.getAdSenseChannelId());
				}
				if (isInTestMode()) {
					adSenseSpec.setAdTestEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// inmobi view
		LogHelper.i(TAG, "initInmobiView Start...");
		try {
			inMobiRunnable = new InMobiRunnable(this);
			LogHelper.i(TAG, "inmobi runnable is null" + (inMobiRunnable == null));
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "init inmobi view error...");
		}
	}

	/**
	 * Replaces every child of this layout with the given ad view, so only one ad is placed at a
	 * time. A visible view gets a fixed 320 x 48 dip box, for example 640 x 96 px at density 2.0;
	 * a GONE view gets WRAP_CONTENT in both directions. Callers reach it through ViewAdRunnable
	 * posted on uiHandler.
	 */
	public void pushSubView(ViewGroup view) {
		LinearLayout layoutView = (LinearLayout) weakSelf.get();
		if (null == layoutView)
			return;
		layoutView.removeAllViews();
		layoutView.removeAllViewsInLayout();
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				48.0f, getResources().getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				320.0f, getResources().getDisplayMetrics());
		if (view.getVisibility() == View.GONE) {
			width = height = LayoutParams.WRAP_CONTENT;
		}
		
		layoutView.addView(view, new LayoutParams(width, height));

		Log.d(TAG, "Added subview");
	}

	protected void onFinishInflate() {
		LogHelper.i(TAG, "onFinishInflate start..");
		super.onFinishInflate();
		int count=this.getChildCount();
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The policy timer first fires immediately and then every 1500 ms. The null check keeps a
		// repeated attach from starting a second timer while the first is still live.
		if(policyTimer==null){
			policyTimer = new Timer();
			policyTimer.schedule(new PolicyTimerTask(this), 0, 1500);
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing false stops ad swapping. The policy timer is cancelled and restarts on reattach.
		scheduleTimers(false);
		if (policyTimer != null) {
			policyTimer.cancel();
			policyTimer = null;
		}
	}

	public synchronized void requestAdParameters() {
		this.adParamsThread = new Thread((Runnable) null);
		this.adParamsThread.start();
	}

	final void hideAllViews() {
		if (adMobView != null)
			adMobView.setVisibility(View.GONE);
		if (adSenseView != null) {
			adSenseView.setVisibility(View.GONE);
		}
		if (defaultAdView != null) {
			defaultAdView.setVisibility(View.GONE);
		}
		if (imageAdView != null) {
			imageAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * When background is true and the swap interval is positive, builds a runner over the AdMob,
	 * AdSense and InMobi runnables and their rates, then restarts the swap timer at that interval.
	 * When background is false or the interval is 0, it stops any swap timer. A negative interval
	 * with background true matches neither branch and leaves a running swap timer as it is. It
	 * does nothing while adSpec is null. The default ad rate is only logged and gets no slot;
	 * fallback ads appear only through failure messages.
	 */
	final void scheduleTimers(boolean background) {
		synchronized (this) {
			if (this.adSpec != null) {
				int interval = this.adSpec.getSwapInterval();
				if (background && interval > 0) {
					int rates[] = new int[3];
					Runnable tasks[] = new Runnable[3];
					rates[0] = this.adSpec.getAdMobRate();
					tasks[0] = this.adMobRunnable;
					rates[1] = this.adSpec.getAdSenseRate();
					tasks[1] = this.adSenseRunnable;
					rates[2] = this.adSpec.getInMobiRate();
					tasks[2] = this.inMobiRunnable;
					LogHelper.i(TAG, "scheduleTimers adMobRate"
							+ adSpec.getAdMobRate());
					LogHelper.i(TAG, "scheduleTimers adSenceRate"
							+ adSpec.getAdSenseRate());
					LogHelper.i(TAG, "scheduleTimers defaultAd"
							+ adSpec.getDefaultAdRate());
					LogHelper.i(TAG, "scheduleTimers inmobirate"+adSpec.getInMobiRate());
					LogHelper.i(TAG, "inmobi runnable is null:"+(inMobiRunnable == null));
					// The spec's toggle flag selects a ToggleRunner; otherwise a RandomizedRunner
					// is used with the same rates and tasks.
					if(adSpec.isToggle()){
						this.runner=new ToggleRunner(rates,tasks);
					}else{
						this.runner = new RandomizedRunner(rates, tasks);
					}
					this.runner.setView(this);
					this.runner.setRunOnUIThread(true);

					// Any earlier swap timer is cancelled and purged first, so repeated calls,
					// serialised by the lock above, never leave two swap timers firing.
					if (swapTimer != null) {
						swapTimer.cancel();
						swapTimer.purge();
						swapTimer = null;
					}
					if (swapTimer == null) {
						swapTimer = new Timer();

						// The first swap fires immediately, then every getSwapInterval()
						// milliseconds; for example, 30000 swaps ads every 30 s.
						swapTimer.schedule(new SwapTimerTask(this), 0,this.adSpec.getSwapInterval());
					}
				} else if ((background == false || interval == 0)
						&& swapTimer != null) {
					swapTimer.cancel();
					swapTimer = null;
				}
			}
		}

	}

	/**
	 * Advances the runner to its next network runnable; scheduleTimers configured the runner with
	 * setRunOnUIThread(true).
	 */
	public void showAd() {
		LogHelper.d(TAG, "Swaping ads.");
		if (runner != null) {
			LogHelper.i(TAG, "runner is not null");
			runner.runNextTask();
		} else {
			LogHelper.w(TAG, "Runner unavailabe...");
		}
	}

	public void setWebEquivalentUrl(String webUrl) {
		this.webEquivalentUrl = webUrl;
	}

	public void setAdplacement(String adplacement) {
		this.adPlacement = adplacement;
	}

	public void setContents(String contents) {
		this.contents = contents;

	}

	/**
	 * AdSense fetch failure. Like the AdMob and InMobi failure callbacks below, it sends message 8
	 * with the latest policy so AdsMessageHandler can build the local fallback ad. If
	 * mainConfigSpec is still null, the message has no effect.
	 */
	public void onAdFetchFailure() {
		LogHelper.i(TAG, "google onAdFetchFailure");
		Message message=new Message();
		message.obj=mainConfigSpec;
		message.what=8;
		messageHandler.sendMessage(message);
	}

	public void onClickAd() {
		LogHelper.i(TAG, "gooogle onClickAd");
	}

	public void onFailedToReceiveInterstitial(InterstitialAd ad) {
	}

	public void onFailedToReceiveRefreshedAd(AdView view) {
		LogHelper.i(TAG, "admob onFailedToReceiveRefreshedAd");
		Message message=new Message();
		message.obj=mainConfigSpec;
		message.what=8;
		messageHandler.sendMessage(message);
		
	}

	public void onFinishFetchAd() {
		LogHelper.e(TAG, "++++++++++gooogle onFinishFetchAd");
	}

	public void onReceiveAd(AdView view) {
	}

	public void onReceiveInterstitial(InterstitialAd ad) {
	}

	public void onReceiveRefreshedAd(AdView view) {
	}

	public void onStartFetchAd() {
		LogHelper.i(TAG, "gooogle onStartFetchAd");
	}

	public void onFailedToReceiveAd(AdView view) {
		LogHelper.i(TAG, "admob onFailedToReceiveAd");
		Message message=new Message();
		message.obj=mainConfigSpec;
		message.what=8;
		this.messageHandler.sendMessage(message);	
	}

	/**
	 * Hides only the local fallback views through message 1, then posts the InMobi view to become
	 * the layout's sole child.
	 */
	@Override
	public void adRequestCompleted(InMobiAdView view) {
		LogHelper.i(TAG, "inmobi adRequestCompleted");
		messageHandler.sendEmptyMessage(1);
		uiHandler.post(new ViewAdRunnable((AdsView) weakView.get(), inMobiView));
	}

	@Override
	public void adRequestFailed(InMobiAdView view) {
		LogHelper.i(TAG, "inmobi adRequestFailed");
		Message message=new Message();
		message.obj=mainConfigSpec;
		message.what=8;
		messageHandler.sendMessage(message);
	}

	/**
	 * InMobi targeting callbacks: only keywords and siteId carry values, both taken from adSpec.
	 * The rest report no data, and location inquiry is disallowed.
	 */
	@Override
	public int age() {
		return 0;
	}

	@Override
	public String areaCode() {
		return null;
	}

	@Override
	public Location currentLocation() {
		return null;
	}

	@Override
	public Date dateOfBirth() {
		return null;
	}

	@Override
	public EducationType education() {
		return null;
	}

	@Override
	public EthnicityType ethnicity() {
		return null;
	}

	@Override
	public GenderType gender() {
		return null;
	}

	@Override
	public int income() {
		return 0;
	}

	@Override
	public String interests() {
		return null;
	}

	@Override
	public boolean isLocationInquiryAllowed() {
		return false;
	}

	@Override
	public boolean isPublisherProvidingLocation() {
		return false;
	}

	@Override
	public String keywords() {
		return this.adSpec != null ? this.adSpec.getInMobiKeyword() : null;
	}

	@Override
	public String postalCode() {
		return null;
	}

	@Override
	public String searchString() {
		return null;
	}

	/**
	 * Returns null while no spec is loaded, so the SDK then receives no site id.
	 */
	@Override
	public String siteId() {
		String siteId = null;
		if (this.adSpec != null) {
			LogHelper.i(TAG, "inmobi siteid:"+adSpec.getInMobiSiteId());
			siteId = this.adSpec.getInMobiSiteId();
		} else
			LogHelper.i(TAG, "mAdspec is null");
		return siteId;
	}

	/**
	 * Reports live mode to InMobi regardless of testModeEnabled.
	 */
	@Override
	public boolean testMode() {

		return false;
	}
	
	/**
	 * Deferred placement of an ad view. It holds the container weakly and the ad view strongly.
	 * When run, it makes the ad view the container's only child, and does nothing if the container
	 * has been collected or the ad view is null.
	 */
	public static class ViewAdRunnable implements Runnable {
		
		private ViewGroup viewGroup;
		private WeakReference viewRef;

		public ViewAdRunnable(AdsView container, ViewGroup view){
			viewRef = new WeakReference(container);
			viewGroup = view;
		}

		public void run() {
			AdsView view = (AdsView)viewRef.get();
			if (view != null && viewGroup != null)
				view.pushSubView(viewGroup);
		}
	}
}
