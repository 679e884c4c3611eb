/**
 * Package-level export annotation shared by every type in this package.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.listener;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
