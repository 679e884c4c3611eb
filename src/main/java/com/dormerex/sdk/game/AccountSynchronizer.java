/*
 * Marks the core account synchronizer as a final SDK class exported under no module.
 */
package com.dormerex.sdk.game;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BasicAccountSynchronizer;

@SdkExportModules(SdkModule.None)
public final class AccountSynchronizer extends BasicAccountSynchronizer {

}
