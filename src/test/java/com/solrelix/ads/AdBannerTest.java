/*
 * Runs the game screen's banner end to end. The ad-config service fetches the config served for
 * this device, and the banner swaps between the networks the policy allows. It falls back to the
 * house ad when they fail, opens the house ad's link on a click, and hides with its container in
 * some game modes. Each test starts with the config route installed and the service able to start
 * again.
 */
package com.solrelix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dormerex.SdkTestCase;
import com.game.activity.FruitNinjiaGL1Activity;
import com.melderex.game.ads.view.AdService;
import com.melderex.game.defaultads.DefaultAdView;
import com.melsarix.studio.kaka.valentine.R;
import com.solrelix.ads.view.AdsView;

import host.AdConfigServer;
import host.ShadowGL1Lib;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The game screen's ad banner, from the ad-config server stand-in to the house ad's click. */
public class AdBannerTest extends SdkTestCase {
	/**
	 * The house ad's Url, which a click must open.
	 */
	static final String PRO = "market://search?q=com.melsarix.studio.game.Kaka.pro";

	@Before
	public void freshAdState() {
		AdConfigServer.install();
		// resetSdk leaves primitive statics alone, so the service's started flag is cleared here.
		ReflectionHelpers.setStaticField(AdService.class, "started", false);
		// One policy with no start or end, so it is in force at any time. It swaps every 500 ms
		// between AdMob and InMobi at equal rates, with AdSense at rate 0.
		AdConfigServer.setConfig("{open_default_ad:true, default_ad_content:{Text:'Go pro', Url:'" + PRO + "'},"
				+ " detail_ad_policy:[{default_policy:{enable:true, toggle:true, swap_interval:500, admob_rate:1, adsense_rate:0,"
				+ " inmobi_rate:1, admob_publisher_id:'test-publisher1', inmobi_site_id:'test-site'}}]}");
	}

	@After
	public void noAdServer() {
		System.clearProperty("stub.ads.fail");
		System.clearProperty("solrelix.ads.server");
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void bannerRotatesByRatesFallsBackToTheHouseAdAndHidesInPlay() throws Exception {
		ActivityController<FruitNinjiaGL1Activity> controller = Robolectric.buildActivity(FruitNinjiaGL1Activity.class).setup();
		Activity activity = controller.get();
		Intent service;
		do // the ad-config service, after the update check
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!service.getComponent().getClassName().equals(AdService.class.getName()));
		// Running the service by hand makes it fetch and store the config the banner reads.
		Robolectric.buildService(AdService.class, service).create().startCommand(0, 1);
		AdsView ads = activity.findViewById(R.id.layout_adsview);

		Set<String> shown = new HashSet<String>();
		// Collects the ad kinds seen visible as the first child; with AdSense at rate 0, only the
		// other two can show.
		idleUntil(() -> {
			View ad = ads.getChildAt(0);
			if (ad != null && ad.getVisibility() == View.VISIBLE)
				shown.add(ad.getClass().getSimpleName());
			return shown.size() >= 2;
		});
		assertEquals(Set.of("AdView", "InMobiAdView"), shown);

		// With both networks made to fail, the banner falls back to the house ad, which must then
		// stay visible for 1.2 s, over two swaps.
		System.setProperty("stub.ads.fail", "admob,inmobi");
		idleUntil(() -> ads.getChildAt(0) instanceof DefaultAdView);
		long later = System.currentTimeMillis() + 1200;
		idleUntil(() -> {
			View ad = ads.getChildAt(0);
			assertTrue(ad instanceof DefaultAdView && ad.getVisibility() == View.VISIBLE);
			return System.currentTimeMillis() > later;
		});
		View container = ((ViewGroup) ads.getChildAt(0)).getChildAt(0);
		// A down and an up on the house ad's container act as a click: it opens PRO and records
		// the pro package in the promote preferences.
		touch(container, MotionEvent.ACTION_DOWN);
		touch(container, MotionEvent.ACTION_UP);
		Intent click = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals(PRO, click.getDataString());
		assertTrue(activity.getSharedPreferences("promote", Activity.MODE_PRIVATE).contains("com.melsarix.studio.game.Kaka.pro.state"));

		View adContainer = activity.findViewById(R.id.layout_ad);
		View gameView = ((ViewGroup) activity.findViewById(R.id.layout_main)).getChildAt(0);
		// A touch on the game view shows the ad container only in mode 1; modes 3 and 13 hide it.
		for (int mode : new int[] { 3, 13, 1 }) {
			ShadowGL1Lib.set("nativeGetGameMode", mode);
			touch(gameView, MotionEvent.ACTION_DOWN);
			assertEquals("mode " + mode, mode == 1, adContainer.getVisibility() == View.VISIBLE);
		}
		controller.pause().stop().destroy();
	}
}
