package com.dormerex.services.tapler;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Tapler Service(Abstract Base).
 */
@SdkExportModules(SdkModule.None)
public interface TaplerService extends TaplerMiniService, TaplerApplicationService,
        TaplerSocialService, TaplerUserService {

}
