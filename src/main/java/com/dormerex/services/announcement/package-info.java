/**
 * Assigns the announcement package to the SdkModule.None export module.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.services.announcement;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
