/*
 * Declares callbacks for a list view to report network connectivity changes and to show or hide
 * its loading and retry views.
 */
package com.dormerex.view;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(value = SdkModule.None)
public interface ListViewStateListener {
	
	/**
	 * Call back when the network connection state changes
	 */
	public void onNetworkStateChange(boolean isNetworkConnected);

	public void showLoadingView();

	public void hideLoadingView();

	public void showRetryView();

	public void hideRetryView();
}
