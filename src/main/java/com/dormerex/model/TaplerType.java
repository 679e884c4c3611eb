/*
 * Names a user's registration state and parses it leniently from text.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum TaplerType {
	
	/**none*/
    None,
    
    /** Unregister User */
    UnRegistered,
    
    /** Registered User */
    Registered;
    
    /**
     * Tries the constant name (case-sensitive), then a decimal ordinal, then the default:
     * "Registered" or "2" give Registered, while "registered", "3" or "-1" fall back, the last two
     * through the out-of-bounds index.
     */
    public static TaplerType valueOf(String name, TaplerType defaultValue) {
    	TaplerType result = null;
    	if(TextUtils.isEmpty(name) == true){
    		result = defaultValue;
    	}else{
    		try{
    			result = TaplerType.valueOf(name);
    		}catch(IllegalArgumentException e){
    			try{
    				int value = Integer.valueOf(name);
        			TaplerType[] values = TaplerType.values();
        			result = values[value];
    			}catch(NumberFormatException | ArrayIndexOutOfBoundsException e2){
    				result = defaultValue;
    			}
    		}
    	}
    	return result;
    }
    
    public static TaplerType parse(String name, TaplerType defaultValue) {
        return TaplerType.valueOf(name, defaultValue);
    } 

    public static TaplerType parse(String name) {
        return TaplerType.valueOf(name, None);
    }
}
