package com.dormerex.services.tapler;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Tapler Application Service.
 */
@SdkExportModules(SdkModule.None)
public interface TaplerApplicationMiniService {

}
