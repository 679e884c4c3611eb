// Stand-in for the legacy AdMob SDK's banner view (com.admob.android.ads): a plain view that fetches nothing.
package com.admob.android.ads;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Each time it is attached it "receives" an ad (a text with its keywords) and
 * tells its listener, or reports a failure when stub.ads.fail names admob. The first report is
 * onReceiveAd / onFailedToReceiveAd, later ones the refreshed variants.
 */
public class AdView extends FrameLayout {
	private AdListener listener;
	private String keywords;
	private boolean reported;
	private final TextView text;

	public AdView(Activity activity) {
		super(activity);
		text = new TextView(activity);
		addView(text);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setSearchQuery(String query) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				boolean refreshed = reported;
				reported = true;
				boolean failed = AdManager.fails("admob");
				text.setText(failed ? "" : "AdMob ad" + (keywords == null ? "" : ": " + keywords));
				if (listener == null)
					return;
				if (failed && refreshed)
					listener.onFailedToReceiveRefreshedAd(AdView.this);
				else if (failed)
					listener.onFailedToReceiveAd(AdView.this);
				else if (refreshed)
					listener.onReceiveRefreshedAd(AdView.this);
				else
					listener.onReceiveAd(AdView.this);
			}
		});
	}
}
