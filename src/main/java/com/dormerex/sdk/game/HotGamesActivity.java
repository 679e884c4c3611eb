/*
 * An activity group with no code of its own; all behavior comes from BaseActivityGroup.
 */
package com.dormerex.sdk.game;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivityGroup;

@SdkExportModules(SdkModule.None)
public class HotGamesActivity extends BaseActivityGroup {
}
