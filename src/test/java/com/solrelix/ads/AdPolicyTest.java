/*
 * Stores the encrypted config as the ad-config service does, under a key and a device id, and
 * checks what ConfigHelper reads back. That is the policy item in force, or null when the config
 * was encrypted for another device or no policy is in force.
 */
package com.solrelix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dormerex.SdkTestCase;
import com.dormerex.services.update.MoboDeviceContext;
import com.dormerex.services.update.MoboPreferences;
import com.dormerex.services.update.MoboSecurityUtil;
import com.melderex.game.ads.util.ConfigHelper;
import com.solrelix.ads.entity.BetaAdPolicyItem;
import com.solrelix.ads.entity.MainConfigSpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The stored ad config, as ConfigHelper and PolicyTimerTask read it into an AdSpec. */
public class AdPolicyTest extends SdkTestCase {
	/**
	 * The first policy ended 1000 ms after the epoch; the second starts there with no end, so it
	 * is the one in force.
	 */
	static final String CONFIG = "{open_default_ad:true, image_ad:false,"
			+ " default_ad_content:{Text:'Go pro', Url:'http://pro.example/'}, default_ad_brand:'Studio',"
			+ " detail_ad_policy:[{end:1000, default_policy:{enable:false}},"
			+ " {start:1000, default_policy:{enable:true, swap_interval:5000, admob_rate:2, adsense_rate:1,"
			+ " adsense_ad_type:'TEXT', admob_publisher_id:'test-publisher1'},"
			+ " special_policy:{menu:{admob_rate:0, inmobi_rate:4}}}]}";

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Encrypts the config for the given key and device id, in the form the server sends it.
	 */
	private void store(String config, long key, String deviceId) throws Exception {
		MoboPreferences.getPreferences(context, ConfigHelper.PREFERENCES_NAME).edit()
				.putString("main_config", MoboSecurityUtil.encrypt(config, key, deviceId)).putLong("key", key).commit();
	}

	@Test
	public void storedConfigGivesThePolicyInForceForThePlacement() throws Exception {
		store(CONFIG, 77, new MoboDeviceContext(context).getDeviceId());
		BetaAdPolicyItem item = ConfigHelper.getConfigInfo(context);
		MainConfigSpec config = ConfigHelper.getMainConfigSpec();
		assertTrue(config.mIsOpenDefaultAd);
		assertFalse(config.mIsImageAd);
		assertEquals("Studio", config.mDefaultAdBrand);
		assertEquals("http://pro.example/", new JSONObject(config.mDefaultAdContent).getString("Url"));

		// The menu placement takes AdMob 0 and InMobi 4 from its special policy, and AdSense 1 and
		// the 5000 ms swap from the default policy.
		AdSpec menu = AdSpec.getSpecAdSpec(item.mDefaultPolicy, item.mSpecialPolicy, "menu");
		assertEquals(0, menu.getAdMobRate());
		assertEquals(1, menu.getAdSenseRate());
		assertEquals(4, menu.getInMobiRate());
		assertEquals(5000, menu.getSwapInterval());
	}

	@Test
	public void noConfigForAnotherDeviceOrWithoutAPolicyInForce() throws Exception {
		// Encrypted for another device id, the stored config yields no item.
		store(CONFIG, 77, "another-device");
		assertNull(ConfigHelper.getConfigInfo(context));

		String device = new MoboDeviceContext(context).getDeviceId();
		// The only policy ended at 1000, so none is in force.
		store("{detail_ad_policy:[{end:1000, default_policy:{enable:true}}]}", 78, device);
		assertNull(ConfigHelper.getConfigInfo(context));
		store("{open_default_ad:true}", 79, device); // no policies: read again once a good config is stored
		assertNull(ConfigHelper.getConfigInfo(context));
		store(CONFIG, 77, device);
		assertTrue(ConfigHelper.getConfigInfo(context).mDefaultPolicy != null);
	}
}
