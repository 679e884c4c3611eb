/**
 * Package-level export annotation shared by every type in this package.
 */
@SdkExportModules(SdkModule.None)
package com.dormerex.database;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
