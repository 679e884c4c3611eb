/**
 * Applies the SDK export annotation with SdkModule.None to the package.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.services.sns;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
