/**
 * Tags the cache package with the SdkExportModules annotation set to SdkModule.None.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.cache;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
