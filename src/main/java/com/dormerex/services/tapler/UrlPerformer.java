package com.dormerex.services.tapler;

import android.view.View;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Callback that acts on a URL when a view is clicked. The view supplies context for that URL.
 */
@SdkExportModules(SdkModule.None)
public interface UrlPerformer {

	/**
	 * @param v
	 *            the view provide the url parameter.
	 * @param url
	 *            url to perform.
	 */
	public void performOnClick(View v, String url);
}
