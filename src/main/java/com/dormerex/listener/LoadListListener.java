package com.dormerex.listener;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

/**
 * LoadListListener
 * 
 * @param <T> the type of the loaded items
 */
@SdkExportModules(SdkModule.None)
public interface LoadListListener<T> {

    /**
     * List loading begin.
     */
    void onLoadBegin();

    /**
     * List loading complete.
     * 
     * @param list The list loaded.
     * @param loadState The state of the loading.
     */
    void onLoadComplete(List<T> list, LoadState loadState);

    /**
     * Cancel list loading.
     */
    void onLoadCancel();
}
