/*
 * Outcome reported with a finished list load: success, no data, or server error.
 */
package com.dormerex.listener;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public enum LoadState {
    Success, NoData, ServerError
}
