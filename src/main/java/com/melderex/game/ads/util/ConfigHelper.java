package com.melderex.game.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melderex.game.ads.AlpDeviceContext;
import com.melderex.game.ads.AlpSecurityUtil;
import com.melderex.game.ads.PreferencesHelper;
import com.melderex.game.ads.entity.BetaAdPolicyItem;
import com.melderex.game.ads.entity.MainConfigSpec;

public class ConfigHelper {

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
		
		SharedPreferences preferences = PreferencesHelper.getPreferences(context);
		
        String cipherText =  preferences.getString("main_config", null);
        long configKey =  preferences.getLong("key", 0);

        	AlpDeviceContext adContext = new AlpDeviceContext(context);
	        
	        MainConfigSpec configSpec = new MainConfigSpec();
	        // getLong returns 0 for a missing key, so a stored key of 0 is treated as no config
	        // and the result is null.
	        if (configKey != 0 && cipherText != null) {
		        try {
		        	cachedMainConfigSpec = configSpec.parseMainConfig(AlpSecurityUtil.decrypt(cipherText, configKey, adContext.getDeviceId()));	        
		        	cachedPolicyItem = new BetaAdPolicyItem();
		        	cachedPolicyItem = cachedPolicyItem.getCurrentPolicyItem(cachedMainConfigSpec.mDetailAdPolicy);
				} catch (Exception e) {}
				
				// On failure this is null, or the empty item if only the policy lookup threw;
				// either way it stays cached.
				return cachedPolicyItem;
			}
			
			return null;
	}
	
	public static MainConfigSpec getMainConfigSpec() {
		// Null until getConfigInfo has parsed a config.
		return cachedMainConfigSpec;
	}
	
	public static boolean isTestMode(Context context) {
        SharedPreferences sp = PreferencesHelper.getPreferences(context);
        return sp.getBoolean("isTestMode", false);
    }
	
}
