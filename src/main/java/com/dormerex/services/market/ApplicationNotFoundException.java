/*
 * Checked exception carrying the name of an application that could not be found. Its constructor
 * is package-private, so only code in this package can create one, and super() leaves the message
 * null.
 */
package com.dormerex.services.market;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class ApplicationNotFoundException extends Exception {

	private static final long serialVersionUID = -1887765518952389730L;

	private final String appName;

	ApplicationNotFoundException(String appName) {
		super();
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}
}
