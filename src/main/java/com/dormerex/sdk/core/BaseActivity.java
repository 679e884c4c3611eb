package com.dormerex.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.dormerex.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's screens: by-name resource lookup, a network check, and one in-process store
 * for objects handed from screen to screen (challenges are not Serializable).
 */
public class BaseActivity extends Activity implements ResourceFinder {

	private static final Map<String, Object> EXTRAS = new HashMap<String, Object>();

	public static void putExtra(String key, Object value) {
		EXTRAS.put(key, value);
	}

	public static Object getExtra(String key) {
		return EXTRAS.get(key);
	}

	/**
	 * True when a network is up; otherwise tells the user so in a dialog.
	 */
	public static boolean checkNetwork(Context context) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			return true;
		}
		new AlertDialog.Builder(context)
				.setTitle(ResourceFinder.findIdByName(context, "dormerex_network_error_title", "string"))
				.setMessage(ResourceFinder.findIdByName(context, "dormerex_network_error_msg", "string"))
				.setPositiveButton(ResourceFinder.findIdByName(context, "dormerex_ok", "string"), null)
				.show();
		return false;
	}

	@Override
	public Context getContext() {
		return this;
	}

	public void setContentView(String layoutName) {
		setContentView(findLayoutIdByName(layoutName));
	}

	public View findViewByName(String name) {
		return findViewById(findViewIdByName(name));
	}

	/**
	 * Background of the n-th row of a list, alternating by parity as the list adapters do.
	 */
	public int getColorIdOnLine(int n) {
		return findDrawableIdByName((n & 1) == 1 ? "dormerex_selector_bg_even_number"
				: "dormerex_selector_bg_odd_number");
	}

	/**
	 * Screens with tabs of their own override this.
	 */
	public void setCurrentTab(int index) {
	}
}
