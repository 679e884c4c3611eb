/*
 * Builds the welcome panel layout and starts an update check when the screen is created. It
 * formats a "powered by" title that embeds the app's label and ends with a clickable name, which
 * opens a market URL through ACTION_VIEW. fillData, which the WelcomeActivity subclass calls after
 * a sign-in attempt, switches between a welcome-back line with the user's nickname and enable tips
 * with the name hidden.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.services.tapler.BaseURLSpan;
import com.dormerex.services.tapler.UrlPerformer;
import com.dormerex.services.update.app.UpdateService;
import com.dormerex.util.Log;

@SdkExportModules(SdkModule.None)
public class WelcomeActivityView extends BaseActivity {
	private final String TAG = WelcomeActivityView.class.getSimpleName();
	public TextView mPowerByTitle;
	public TextView mUserName;
	private TextView mWelcomeTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initContentView looks up its views by name.
		setContentView("dormerex_welcome_panel");

		initContentView();
		UpdateService.checkUpdate(this);
	}

	private void initContentView() {
		mPowerByTitle = (TextView) findViewByName("power_by_title");
		mUserName = (TextView) findViewByName("user_name");
		mWelcomeTips = (TextView) findViewByName("welcome_tips");
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		String template = getText("dormerex_power_by_title").toString();
		SpannableStringBuilder strBuilder = new SpannableStringBuilder();
		// The app label fills the template's format specifier, and a trailing space separates it
		// from the clickable name.
		strBuilder.append(String.format(template, appName) + " ");
		// begin and end bracket only the appended dormerex_app_name text, so only that part of
		// the title is clickable.
		int begin = strBuilder.length();
		strBuilder.append(getText("dormerex_app_name"));
		int end = strBuilder.length();
		BaseURLSpan urlSpan = new BaseURLSpan("market://details?id=com.dormerex.market.hottest",
				new StartMarketPerformer());
		// INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span join the link, while
		// text inserted at its end does not.
		strBuilder.setSpan(urlSpan, begin, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mPowerByTitle.setText(strBuilder);
		mPowerByTitle.setLinkTextColor(getResources().getColor(
				findColorIdByName("dormerex_deep_dark")));
		// Without LinkMovementMethod the TextView does not deliver clicks to the URL span.
		mPowerByTitle.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private class StartMarketPerformer implements UrlPerformer {

		@Override
		public void performOnClick(View widget, String url) {
			startMarket(url);
		}

	}

	/**
	 * If no installed app handles the URL, startActivity throws, and the exception is logged so
	 * the click does not crash the screen.
	 */
	private void startMarket(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, "Could not find Market on device");
		}
	}

	public void fillData(TaplerOwner tapler) {

		// A null or unregistered owner takes the else branch.
		if (tapler != null && tapler.isRegisted()) {
			mWelcomeTips.setVisibility(View.VISIBLE);
			mWelcomeTips.setText(getText("dormerex_welcome_back"));
			mUserName.setText(tapler.getNickName());
			mUserName.setVisibility(View.VISIBLE);
		} else {
			mUserName.setVisibility(View.GONE);
			// The name view gets the "n/a" text even though it is hidden, so it reads that way if
			// it is shown later.
			mUserName.setText(getText("dormerex_n_a"));
			mWelcomeTips.setVisibility(View.VISIBLE);
			mWelcomeTips.setText(getText("dormerex_enable_tips"));
		}

	}

}
