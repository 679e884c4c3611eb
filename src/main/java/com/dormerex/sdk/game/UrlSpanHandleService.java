package com.dormerex.sdk.game;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.Log;

/**
 * Opens an app link of a message or list row (market://details?id=, mobotap://market/details?pname=
 * or name=, mobotap://apppack/details?id=) in the market, or as it is, then stops.
 */
@SdkExportModules(SdkModule.None)
public class UrlSpanHandleService extends Service {

	private final String TAG = UrlSpanHandleService.class.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Uri link = intent.getData();
		Intent view = new Intent(Intent.ACTION_VIEW, toMarketUri(link));
		view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(view);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No activity opens " + link);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * A market link by package or by name becomes the market's own link; others stay as they are.
	 */
	private static Uri toMarketUri(Uri link) {
		if ("mobotap".equals(link.getScheme()) && "market".equals(link.getHost())) {
			String packageName = link.getQueryParameter(TaplerMessageParser.QUERY_KEY_PACKAGE_NAME);
			if (packageName != null) {
				return Uri.parse("market://details?id=" + packageName);
			}
			return Uri.parse("market://search?q="
					+ Uri.encode(link.getQueryParameter(TaplerMessageParser.QUERY_KEY_NAME)));
		}
		return link;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
