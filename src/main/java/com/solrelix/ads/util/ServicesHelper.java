package com.solrelix.ads.util;

import android.content.Context;

import com.melderex.game.ads.view.AdService;

/**
 * Starts the services the ads need: the ad-config service, which fetches the ad config and stores
 * it for ConfigHelper.
 */
public class ServicesHelper {

	public static void start(Context context) {
		AdService.startService(context);
	}
}
