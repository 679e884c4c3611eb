/**
 * Tags the whole managers package with SdkModule.None for SDK export.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.managers;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
