/**
 * Applies the SdkModule.None export annotation to the whole subscription package.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.services.subscription;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
