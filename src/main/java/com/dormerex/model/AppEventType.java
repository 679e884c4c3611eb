package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Kind of an AppEvent, stored by name in app_event.event_type.
 */
@SdkExportModules(SdkModule.None)
public enum AppEventType {
    None
}
