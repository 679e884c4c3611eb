package com.dormerex.sdk.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in the host application's package. One implementation serves every
 * screen, view group and adapter of the SDK; BaseAdsView keeps its own.
 */
public interface ResourceFinder {

	Context getContext();

	/**
	 * 0 when the name is unknown.
	 */
	static int findIdByName(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	default int findViewIdByName(String name) {
		return findIdByName(getContext(), name, "id");
	}

	default int findLayoutIdByName(String name) {
		return findIdByName(getContext(), name, "layout");
	}

	default int findDrawableIdByName(String name) {
		return findIdByName(getContext(), name, "drawable");
	}

	default int findStringIdByName(String name) {
		return findIdByName(getContext(), name, "string");
	}

	default int findColorIdByName(String name) {
		return findIdByName(getContext(), name, "color");
	}

	default Drawable getDrawable(String name) {
		return getContext().getResources().getDrawable(findDrawableIdByName(name));
	}

	default int getColor(String name) {
		return getContext().getResources().getColor(findColorIdByName(name));
	}

	default CharSequence getText(String name) {
		return getContext().getText(findStringIdByName(name));
	}

	default String getString(String name) {
		return getContext().getString(findStringIdByName(name));
	}

	default String getString(String name, Object... formatArgs) {
		return String.format(getString(name), formatArgs);
	}
}
