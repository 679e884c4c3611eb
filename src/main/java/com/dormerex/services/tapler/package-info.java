/**
 * Marks the whole package with SdkExportModules(SdkModule.None), the value each type here carries.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.services.tapler;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
