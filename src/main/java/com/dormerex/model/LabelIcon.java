/*
 * Caches a loaded application label and icon per package name in one static map shared across
 * instances; get and put both lock on that map, and get returns null for an uncached package.
 */
package com.dormerex.model;

import android.graphics.drawable.Drawable;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.HashMap;

@SdkExportModules(SdkModule.None)
final class LabelIcon {

	static final HashMap<String, LabelIcon> APPLICATION_LABEL_ICONS = new HashMap<String, LabelIcon>();

	CharSequence label;

	Drawable icon;

	static final LabelIcon get(String packageName) {
		synchronized (APPLICATION_LABEL_ICONS) {
			return APPLICATION_LABEL_ICONS.get(packageName);
		}
	}

	static final void put(String packageName, LabelIcon labelIcon) {
		synchronized (APPLICATION_LABEL_ICONS) {
			APPLICATION_LABEL_ICONS.put(packageName, labelIcon);
		}
	}

}
