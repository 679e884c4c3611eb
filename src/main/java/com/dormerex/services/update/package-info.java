/**
 * Applies the SdkExportModules marker with SdkModule.None to this package.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.services.update;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
