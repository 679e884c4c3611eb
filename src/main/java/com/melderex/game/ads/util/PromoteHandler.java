package com.melderex.game.ads.util;

import android.content.Context;

/**
 * Remembers the apps a house ad sent the user to install: per package its state and the time to
 * look at it again (prefs "promote").
 */
public class PromoteHandler {

	public static void updateItem(Context context, String packageName, int state, long time) {
		if (packageName == null)
			return;
		context.getSharedPreferences("promote", Context.MODE_PRIVATE).edit()
				.putInt(packageName + ".state", state).putLong(packageName + ".time", time).commit();
	}
}
