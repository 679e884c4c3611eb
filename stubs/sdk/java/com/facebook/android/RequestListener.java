// Stand-in for the early Facebook Android SDK's request callback.
package com.facebook.android;

public interface RequestListener {
	void onComplete(String response);
}
