/**
 * Applies the News SDK export module annotation to this package.
 */
@SdkExportModules(SdkModule.News)
package com.dormerex.services.news;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
