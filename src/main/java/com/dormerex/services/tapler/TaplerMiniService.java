/*
 * Joins the mini application, social and user service interfaces and holds shared constants: the
 * service name and version, and the timeline markers used by message queries.
 */
package com.dormerex.services.tapler;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Tapler Mini  Service.
 */
@SdkExportModules(SdkModule.None)
public interface TaplerMiniService extends TaplerApplicationMiniService, TaplerSocialMiniService, TaplerUserService{

	public static final String SERVICE_NAME = "tapler";
	public static final String SERVICE_VERSION_1 = "v1";
	/**
	 * Points at v1, so code that reads this follows whichever version is named here.
	 */
	public static final String SERVICE_VERSION = SERVICE_VERSION_1;
    public static final long TIMELINE_NOW = 0;
    public static final long TIMELINE_REFRESH = -1;

}
