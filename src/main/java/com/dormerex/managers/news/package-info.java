/**
 * Marks the whole news managers package as part of the News SDK module.
 */
@SdkExportModules(SdkModule.News)
package com.dormerex.managers.news;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
