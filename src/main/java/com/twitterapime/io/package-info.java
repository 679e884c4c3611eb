/**
 * Marks the package with the SDK export module None.
 */
@SdkExportModules(SdkModule.None)
package com.twitterapime.io;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
