package com.dormerex.listener;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * LoadItemListener
 * 
 * @param <T> the type of the loaded item
 */
@SdkExportModules(SdkModule.None)
public interface LoadItemListener<T> {

    /**
     * Item loading begin.
     */
    void onLoadBegin();

    /**
     * Item loading complete.
     * 
     * @param item The item loaded.
     * @param isLocal Use local cache.
     */
    void onLoadComplete(T item, boolean isLocal);

    /**
     * Cancel item loading.
     */
    void onLoadCancel();

    /**
     * Item not found
     */
    void onItemNotFound();
}
