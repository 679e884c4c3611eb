/*
 * Hosts up to three child ad views and shows one kind at a time: an AdSense GoogleAdView, a text
 * DefaultAdView and a DefaultImageAdView. While the view is attached, a RefreshTask runs every
 * 1500 ms. loadAdPolicy reads the config into adSpec and mainConfigSpec, cancels that timer once a
 * spec exists, and posts message 8 to the handler when ads are enabled. initDefaultView and
 * initAdSense build the two swap runnables. scheduleTimers pairs them with the AdMob and AdSense
 * rates in a runner that a SwapTask drives through showAd. Detaching cancels both timers.
 */
package com.melderex.game.ads.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdSenseSpec;
import com.google.ads.AdViewListener;
import com.google.ads.GoogleAdView;
import com.melderex.game.ads.AdSpec;
import com.melderex.game.ads.entity.BetaAdPolicyItem;
import com.melderex.game.ads.entity.MainConfigSpec;
import com.melderex.game.ads.util.ConfigHelper;
import com.melderex.game.ads.util.LogHelper;
import com.melderex.game.ads.util.PromotionTrackerHelper;
import com.melderex.game.ads.util.RandomizedRunner;
import com.melderex.game.ads.util.StringUtil;
import com.melderex.game.ads.util.ToggleRunner;
import com.melderex.game.defaultads.DefaultAd;
import com.melderex.game.defaultads.DefaultAdView;
import com.melderex.game.defaultads.DefaultImageAdView;

import java.util.Timer;

public class AdsView extends FrameLayout implements AdViewListener {

	/**
	 * Placement id, read from the adId attribute in the app's own resource namespace or set with
	 * setAdplacement. When it is non-null, loadAdPolicy asks for a placement-specific spec.
	 */
	String adPlacement = null;

	/**
	 * When non-empty, AdSense ads are targeted by this page URL instead of by keywords, unless the
	 * policy asks for keyword targeting.
	 */
	private String webEquivalentUrl = null;

	MainConfigSpec mainConfigSpec;

	AdSpec adSpec;

	AdSenseSpec adSenseSpec;

	Runnable adSenseRunnable;

	Runnable defaultAdRunnable;

	GoogleAdView googleAdView;

	DefaultAdView defaultAdView;

	Timer swapTimer;

	/**
	 * Static, so every AdsView shares one value; loadAdPolicy refreshes it from the config
	 * whenever an enabled spec loads.
	 */
	static boolean testMode = false;

	Context context;

	/**
	 * Built by scheduleTimers. It stays null until both runnables exist with a positive swap
	 * interval and at least one positive rate, and showAd does nothing until then.
	 */
	private RandomizedRunner runner;

	Handler handler = new SwapHandler(this);

	DefaultImageAdView defaultImageAdView;

	/**
	 * Polls every 1500 ms from attach until detach, or until loadAdPolicy obtains a spec.
	 */
	Timer refreshTimer = null;

	private Thread parametersThread;

	// #######################################################################

	public AdsView(Context context) {
		// Passes a theme resource id as the default style; the two shorter constructors both
		// delegate to the three-argument one.
		this(context, null, android.R.style.Theme_Black);
	}

	public AdsView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.style.Theme_Black);
	}

	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Obtains the tracker singleton with this context before any ad work; onDetachedFromWindow
		// dispatches it.
		PromotionTrackerHelper.getInstance(context);

		this.context = context;

		String namespace = "http://schemas.android.com/apk/res/"
				+ context.getPackageName();
		// A view created in code has no attributes, so its placement stays null until
		// setAdplacement is called.
		adPlacement = attrs != null ? attrs.getAttributeValue(namespace,
				"adId") : null;
	}

	/**
	 * Each child view is created lazily, so any of them may still be null here.
	 */
	final void hideAllViews() {
		if (googleAdView != null) {
			googleAdView.setVisibility(View.GONE);
		}
		if (defaultAdView != null) {
			defaultAdView.setVisibility(View.GONE);
		}
		if (defaultImageAdView != null) {
			defaultImageAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the default ad views from the main config.
	 */
	void initDefaultView(MainConfigSpec spec) {
		try {
			if (spec != null) {
				LogHelper.i("AdsView", "initDefaultView");
				LogHelper.i("AdsView", "is open default ad :"
						+ spec.mIsOpenDefaultAd);
				if (spec.mIsOpenDefaultAd) {
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							50.0F, getResources().getDisplayMetrics());
					// Converts 320 dp to pixels at the current density, e.g. 640 px at density
					// 2.0. The child is centered at that width and fills the height.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 320.0F,
							getResources().getDisplayMetrics());
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							width, FrameLayout.LayoutParams.MATCH_PARENT);
					params.gravity = Gravity.CENTER;
					DefaultAd ad = DefaultAd.createAd(context,
							spec.mDefaultRequestUrl);
					LogHelper.i("AdsView", "get default content");
					if (ad != null) {
						LogHelper.i("AdsView", "default ad type:" + ad.type);
						if (ad.type.equals("image")) {
							String imageName = null;
							if (spec.mDefaultAdImage != null) {
								// Keeps the text after the last slash, e.g. "img/ads/b.png" gives
								// "b.png". With no slash, or only a leading one at index 0, the
								// name stays null.
								int lastIndexOf = spec.mDefaultAdImage
										.lastIndexOf("/");
								if (lastIndexOf > 0) {
									imageName = spec.mDefaultAdImage
											.substring(lastIndexOf + 1);
								}
							}
							// Each child is added once; a later call with the view already present
							// adds nothing, even if the config has changed.
							if (defaultImageAdView == null) {
								LogHelper.i("AdsView", "add ImageAdView");
								defaultImageAdView = new DefaultImageAdView(
										context, spec.mDefaultAdImageTarget,
										imageName);
								addView(defaultImageAdView, params);
							}
						} else if (defaultAdView == null) {
							// Any ad type other than image gets the text view, built from the ad
							// together with the config's icon and brand.
							LogHelper.i("AdsView", "add DefaultAdView");
							defaultAdView = new DefaultAdView(context, ad,
									spec.mDefaultAdIcon, spec.mDefaultAdBrand);
							LogHelper.i("AdsView", "default ad view w:"
									+ defaultAdView.getWidth());
							defaultAdView.requestFreshAd();
							addView(defaultAdView, params);
						}
					}
				}
				// Created for every non-null spec, even when default ads are off, so
				// scheduleTimers can still pair it with the AdSense runnable.
				defaultAdRunnable = new DefaultAdRunnable(this);
				if (defaultAdRunnable == null) {
					LogHelper.i("AdsView", "default ad runnable is null");
				} else {
					LogHelper.i("AdsView", "default ad runnable is not null");
				}
			}
		} catch (Exception e) {
			// A failure is logged and leaves in place whatever views were already added.
			Log.e("AdsView", "init defaut ads failed");
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the package info of the given package.
	 */
	void checkPackage(String packageName) {
		if (context != null) {
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void scheduleTimers(boolean active) {
		// Calls from timer threads and the UI thread replace the runner and the swap timer one at
		// a time.
		synchronized (this) {
			// Without a loaded policy nothing changes; even an inactive call does not cancel the
			// swap timer.
			if (adSpec == null) {
				return;
			}

			int swapInterval = adSpec.getSwapInterval();
			if (active && swapInterval > 0) {
				// Weights line up by index with the runnables below: the AdMob rate goes with the
				// default runnable and the AdSense rate with the AdSense runnable.
				int[] rate = new int[] { adSpec.getAdMobRate(),
						adSpec.getAdSenseRate() };
				// Swapping needs at least one positive weight. With both at or below 0 the method
				// returns and leaves any running swap timer in place.
				if (adSpec.getAdMobRate() <= 0 && adSpec.getAdSenseRate() <= 0)

				{
					LogHelper.i("AdsView", "rate all are 0.");
					return;
				} else {
					LogHelper.i("AdsView",
							"scheduleTimers default"
									+ String.valueOf(adSpec.getAdMobRate()));
					LogHelper.i("AdsView",
							"scheduleTimers adSenceRate"
									+ String.valueOf(adSpec.getAdSenseRate()));
					LogHelper.i("AdsView",
							"scheduleTimers defaultAd"
									+ String.valueOf(adSpec.getDefaultAdRate()));
				}

				Runnable[] runnables = new Runnable[] {
						defaultAdRunnable, adSenseRunnable };

				// Both runnables must exist, so initDefaultView (with a non-null spec) and
				// initAdSense must both have run first.
				if (defaultAdRunnable == null || adSenseRunnable == null) {
					LogHelper.i("AdsView", "runnable is null");
					return;
				}

				// Toggle mode uses ToggleRunner; otherwise RandomizedRunner gets the same weights
				// and runnables.
				if (adSpec.isToggle()) {
					runner = new ToggleRunner(rate, runnables);
				} else {
					runner = new RandomizedRunner(rate, runnables);
				}

				// Set runner.
				runner.setView(AdsView.this);
				runner.setRunOnUIThread(true);

				// Any earlier swap timer is cancelled and purged first, so only one SwapTask
				// schedule exists per view.
				if (swapTimer != null) {
					swapTimer.cancel();
					swapTimer.purge();
					swapTimer = null;
				}
				if (swapTimer == null) {
					// The first swap fires at once, then every swapInterval ms; e.g. 30000 gives
					// one swap every 30 s.
					swapTimer = new Timer();
					swapTimer.schedule(new SwapTask(AdsView.this), 0,
							adSpec.getSwapInterval());
				}
			} else if (!active || swapInterval == 0) {
				// Reached when deactivating or when the interval is 0. An active call with a
				// negative interval matches neither branch and keeps the current timer.
				if (swapTimer != null) {
					swapTimer.cancel();
					swapTimer = null;
				}
			}
		}
	}

	final void showDefaultView2() {
		// Starts from all views hidden, then shows whichever default views exist; if both exist,
		// both become visible.
		hideAllViews();
		if (defaultAdView != null) {
			LogHelper.i("AdsView", "showDefaultView():show mDefaultAdView");
			defaultAdView.setVisibility(VISIBLE);
		}
		if (defaultImageAdView != null) {
			LogHelper.i("AdsView", "showDefaultView():show mDefaultImageAdView");
			defaultImageAdView.setVisibility(VISIBLE);

		}

	}

	/**
	 * Leaves the AdSense view as it is, unlike hideAllViews.
	 */
	final void hideDefaultView() {
		if (defaultAdView != null) {
			defaultAdView.setVisibility(View.GONE);
		}
		if (defaultImageAdView != null) {
			defaultImageAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * Show Adsense
	 */
	final void showAdSenseAd() {
		try {
			LogHelper.d("AdsView", "Displaying AdSence Ads.");

			// Each call copies the current policy into the shared spec. A color left empty in the
			// policy keeps the value set by an earlier call.
			adSenseSpec.setAdTestEnabled(testMode);
			// Ad formats
			adSenseSpec.setAdType(adSpec.getAdSenseAdType());

			// Colors
			if (!StringUtil.isNullOrEmpty(adSpec
					.getAdSenseColorBackground())) {
				adSenseSpec.setColorBackground(adSpec
						.getAdSenseColorBackground());
			}

			if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorBorder())) {
				adSenseSpec.setColorBorder(adSpec.getAdSenseColorBorder());
			}
			if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorLink())) {
				adSenseSpec.setColorLink(adSpec.getAdSenseColorLink());
			}
			if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorText())) {
				adSenseSpec.setColorText(adSpec.getAdSenseColorText());
			}
			if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorUrl())) {
				adSenseSpec.setColorUrl(adSpec.getAdSenseColorUrl());
			}
			// Alternate backups

			if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseAlternateColor())) {
				adSenseSpec.setAlternateColor(adSpec
						.getAdSenseAlternateColor());
			}
			if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseAlternateAdUrl())) {
				adSenseSpec.setAlternateAdUrl(adSpec
						.getAdSenseAlternateAdUrl());
			}
			adSenseSpec.setAdFormat(adSpec.getAdsenseAdFormat());

			// Page-URL targeting is used only when a URL is set and the policy does not force
			// keywords; otherwise the policy keywords are used.
			if (!StringUtil.isNullOrEmpty(webEquivalentUrl)
					&& !adSpec.isGetAdsenseByKeyword()) {
				LogHelper.i("AdsView", "Get Adsesnese By mWebEquivalentUrl");
				adSenseSpec.setWebEquivalentUrl(webEquivalentUrl);

			} else {
				LogHelper.i("AdsView", "Get Adsesnese By keywords");
				adSenseSpec.setKeywords(adSpec.getAdSenseKeyword());
			}

			LogHelper.i(
					"AdsView",
					"mAdSpec.getAdSenseColorBackground()"
							+ adSpec.getAdSenseColorBackground());
			LogHelper.i("AdsView",
					"mAdSpec.getAdSenseColorBorder()"
							+ adSpec.getAdSenseColorBorder());
			LogHelper.i("AdsView",
					"mAdSpec.getAdSenseColorLink()"
							+ adSpec.getAdSenseColorLink());
			if (adSpec.getAdSenseColorText() == null) {

				LogHelper.i("AdsView",
						"mAdSpec.getAdSenseColorText()"
								+ adSpec.getAdSenseColorText());
			}
			if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseColorUrl())) {
				LogHelper.i("AdsView",
						"mAdSpec.getAdSenseColorUrl()"
								+ adSpec.getAdSenseColorUrl());
			}
			LogHelper.i("AdsView",
					"mAdSpec.getAdSenseAlternateColor()"
							+ adSpec.getAdSenseAlternateColor());
			LogHelper.i("AdsView",
					"mAdSpec.getAdSenseAlternateAdUrl()"
							+ adSpec.getAdSenseAlternateAdUrl());

			// Everything else is hidden before the AdSense view is shown and filled. If
			// googleAdView is null, all views stay hidden and the exception is caught below.
			hideAllViews();
			googleAdView.setVisibility(VISIBLE);
			googleAdView.showAds(adSenseSpec);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void showGoogleAdView() {
		// Shows the AdSense view without requesting new ads; if it is null, every view ends up
		// hidden.
		hideAllViews();
		if (googleAdView != null) {
			googleAdView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Creates the AdSense runnable and spec, then schedules the timers.
	 */
	void initAdSense() {
		// The runnable is made even when AdSense ids are missing, so swapping can still be
		// scheduled. adSpec must already be set, because it is read outside the try.
		adSenseRunnable = new AdSenseRunnable(this);
		// All four ids must be non-empty to build a spec. Otherwise adSenseSpec keeps its earlier
		// value, possibly null, and refresh skips while it is null.
		if (!StringUtil.isNullOrEmpty(adSpec.getAdSenseClientId())
				&& !StringUtil.isNullOrEmpty(adSpec.getAdSenseCompanyName())
				&& !StringUtil.isNullOrEmpty(adSpec.getAdSenseAppName())
				&& !StringUtil.isNullOrEmpty(adSpec.getAdSenseChannelId())) {
			try {
				String contents = null;
				if (!StringUtil.isNullOrEmpty(contents)
						&& adSpec.isGetAdsenseByContents()) {
					adSenseSpec = new ExtendedAdSenseSpec(
							adSpec.getAdSenseClientId()).setContents(contents)
							.setCompanyName(adSpec.getAdSenseCompanyName())
							.setAppName(adSpec.getAdSenseAppName())
							.setChannel(adSpec.getAdSenseChannelId());
				} else {
					adSenseSpec = new ExtendedAdSenseSpec(
							adSpec.getAdSenseClientId())
							.setCompanyName(adSpec.getAdSenseCompanyName())
							.setAppName(adSpec.getAdSenseAppName())
							.setChannel(adSpec.getAdSenseChannelId());
				}
				// The static test flag set by loadAdPolicy turns on test ads in the new spec.
				if (isInTestMode()) {
					adSenseSpec.setAdTestEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Starts swapping right away, which needs defaultAdRunnable from initDefaultView to be set
		// already.
		scheduleTimers(true);
	}

	void refreshDefaultAdView() {
		// Only the text view is refreshed; when only an image view exists, this posts message 8
		// instead.
		if (defaultAdView != null) {
			showDefaultView2();
			LogHelper.e("AdsView", " re fresh Default Ad View w: "
					+ defaultAdView.getWidth());
			defaultAdView.refreshAd();
			LogHelper.e("AdsView", "refresh Default Ad View");
		} else {
			handler.sendEmptyMessage(8);
			LogHelper.i("AdsView", "default ads view is null");
		}
	}

	public static boolean isInTestMode() {
		return testMode;
	}

	/**
	 * True when any network reports CONNECTED. A missing ConnectivityManager or network list
	 * counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Loads the ad policy from the config and updates the ad spec.
	 */
	void loadAdPolicy() {
		LogHelper.i("AdsView", "Get Ad Policy");
		// A null config leaves the spec, the test flag and the views unchanged.
		BetaAdPolicyItem configInfo = ConfigHelper.getConfigInfo(context);
		if (configInfo != null) {
			mainConfigSpec = ConfigHelper.getMainConfigSpec();
			String specialPolicy = configInfo.mSpecialPolicy;
			String defaultPolicy = configInfo.mDefaultPolicy;
			if (defaultPolicy != null) {
				try {
					// With a placement id, the spec is looked up for that placement; otherwise it
					// is built from the two policies alone.
					if (adPlacement != null) {
						adSpec = AdSpec.getSpecAdSpec(defaultPolicy,
								specialPolicy, adPlacement);
					} else {
						adSpec = AdSpec.getAdSpec(defaultPolicy, specialPolicy);
					}
				} catch (Exception e) {
					// A parse failure keeps the previous adSpec, which then still goes through the
					// checks below.
					e.printStackTrace();
				}
			}
			if (adSpec != null) {
				// Once any spec exists the 1500 ms refresh timer stops; it restarts only after a
				// detach and a reattach.
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
				// An enabled spec refreshes the static test flag and posts message 8. A disabled
				// or missing spec hides only the default views.
				if (adSpec.isEnable()) {
					testMode = ConfigHelper.isTestMode(context);
					handler.sendEmptyMessage(8);
				} else {
					hideDefaultView();
				}
			} else {
				hideDefaultView();
			}
		}
	}

	@Override
	public void onAdFetchFailure() {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only one refresh timer runs at a time; it fires at once and repeats every 1500 ms.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new RefreshTask(this), 0, 1500);
		}
	}

	@Override
	public void onClickAd() {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops swapping and policy polling while detached.
		scheduleTimers(false);
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		PromotionTrackerHelper.disPatch();
	}

	@Override
	public void onFinishFetchAd() {

	}

	@Override
	protected void onFinishInflate() {
		LogHelper.i("AdsView", "onFinishInflate start..");
		super.onFinishInflate();

		getChildCount();

	}

	@Override
	public void onStartFetchAd() {

	}

	/**
	 * Re-shows AdSense only after initAdSense has built a spec; any error is ignored.
	 */
	public void refresh() {
		if (adSenseSpec != null) {
			try {
				showAdSenseAd();
			} catch (Exception e) {
			}
		}

	}

	public synchronized void requestAdParameters() {
		parametersThread = new Thread((Runnable) null);
		parametersThread.start();
	}

	/**
	 * Takes effect at the next loadAdPolicy.
	 */
	public void setAdplacement(String adplacement) {
		adPlacement = adplacement;
	}

	/**
	 * Read at the next showAdSenseAd.
	 */
	public void setWebEquivalentUrl(String webEquivalentUrl) {
		this.webEquivalentUrl = webEquivalentUrl;
	}

	public void showAd() {
		LogHelper.d("AdsView", "Swaping ads.");
		if (runner != null) {
			// Without a connection no task runs and message 2 goes to the handler. Without a
			// runner, only a warning is logged.
			if (isNetworkAvailable(context)) {
				runner.runNextTask();
			} else {
				handler.sendEmptyMessage(2);
				LogHelper.w("AdsView", "network is unavailable...");
			}
		} else {
			LogHelper.w("AdsView", "Runner unavailable...");
		}
	}

}
