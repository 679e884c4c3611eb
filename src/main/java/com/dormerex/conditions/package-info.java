/**
 * Tags the conditions package with the SdkExportModules annotation set to SdkModule.News.
 */
@SdkExportModules(SdkModule.News)
package com.dormerex.conditions;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
