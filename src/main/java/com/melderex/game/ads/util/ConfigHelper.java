package com.melderex.game.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormerex.services.update.MoboDeviceContext;
import com.dormerex.services.update.MoboPreferences;
import com.dormerex.services.update.MoboSecurityUtil;
import com.solrelix.ads.entity.BetaAdPolicyItem;
import com.solrelix.ads.entity.MainConfigSpec;

public class ConfigHelper {

	/** The preferences the ad-config service stores the config in. */
	public static final String PREFERENCES_NAME = "ad_config";

	private static MainConfigSpec cachedMainConfigSpec;
	
	private static BetaAdPolicyItem cachedPolicyItem;
		
	/**
	 * Returns the cached policy item, or decrypts and parses the stored main config on first use.
	 */
	public static BetaAdPolicyItem getConfigInfo(Context context) {
		
		// Once set, the policy item is never re-read, so later changes to "main_config" or "key"
		// apply only after the process restarts.
		if (cachedPolicyItem != null)
			return cachedPolicyItem;
		
		SharedPreferences preferences = MoboPreferences.getPreferences(context, PREFERENCES_NAME);
		
        String cipherText =  preferences.getString("main_config", null);
        long configKey =  preferences.getLong("key", 0);

        	MoboDeviceContext adContext = new MoboDeviceContext(context);
	        
	        MainConfigSpec configSpec = new MainConfigSpec();
	        // getLong returns 0 for a missing key, so a stored key of 0 is treated as no config
	        // and the result is null.
	        if (configKey != 0 && cipherText != null) {
		        try {
		        	cachedMainConfigSpec = configSpec.parseMainConfig(MoboSecurityUtil.decrypt(cipherText, configKey, adContext.getDeviceId()));	        
		        	BetaAdPolicyItem policyItem = new BetaAdPolicyItem();
		        	cachedPolicyItem = policyItem.getCurrentPolicyItem(cachedMainConfigSpec.mDetailAdPolicy);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// On failure this is null, so the stored config is read again on the next call.
				return cachedPolicyItem;
			}
			
			return null;
	}
	
	public static MainConfigSpec getMainConfigSpec() {
		// Null until getConfigInfo has parsed a config.
		return cachedMainConfigSpec;
	}
	
	public static boolean isTestMode(Context context) {
        SharedPreferences sp = MoboPreferences.getPreferences(context, PREFERENCES_NAME);
        return sp.getBoolean("isTestMode", false);
    }
	
}
