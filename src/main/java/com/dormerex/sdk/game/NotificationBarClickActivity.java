/*
 * Shows one news item, received in the launching intent, as a dialog and ends when the user
 * answers it. Confirming opens the item's link for the two supported link types, marks the item
 * read through NewsCenter and finishes. The cancel button, shown only for news that is not forced,
 * just finishes, and an intent without a news item finishes at once.
 */
package com.dormerex.sdk.game;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.dormerex.conditions.Condition;
import com.dormerex.managers.news.NewsCenter;
import com.dormerex.model.NewsItem;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.util.Log;

@SdkExportModules(SdkModule.News)
public class NotificationBarClickActivity extends BaseActivity {

	private final String TAG = NotificationBarClickActivity.class
			.getSimpleName();

	private NewsItem mNewsItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is added, so this
		// call comes ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mNewsItem = (NewsItem) getIntent().getSerializableExtra("news");
		if (mNewsItem != null) {
			Log.d(TAG, "NewsId=" + mNewsItem.getId() + ";Title="
					+ mNewsItem.getTitle() + ";Description="
					+ mNewsItem.getDescription());
			showDialog(mNewsItem);
		} else {
			finish();
		}
	}

	private void buildDialog(final NewsItem newsItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(newsItem.getTitle());
		builder.setMessage(newsItem.getDescription());
		builder.setPositiveButton(getText("dormerex_confirm"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startMarkerOrBrowser(newsItem);
						markAsRead(newsItem);
						finish();
					}
				});

		// Forced news offers no cancel button
		Condition condition = newsItem.getCondition();
		// Because && binds tighter than ||, the cancel button appears when there is no condition
		// or when the condition is not forced.
		if (condition != null && !condition.isForced() || condition == null) {
			builder.setNegativeButton(getText("dormerex_cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		}
		AlertDialog mDialog = builder.show();
		// Back presses and outside touches cannot close the dialog, so one of its buttons is the
		// only way to finish the activity.
		mDialog.setCancelable(false);
	}

	private void showDialog(final NewsItem newsItem) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buildDialog(newsItem);
			}
		});
	}

	private void markAsRead(NewsItem newsItem) {
		if (newsItem != null) {
			NewsCenter newsCenter = NewsCenter.newInstance();
			newsCenter.markAsRead(newsItem.getId());
		}
	}

	private void startMarkerOrBrowser(NewsItem newsItem) {
		// Only link types 0 and 1 open a link; for any other type the confirm button still marks
		// the item read and finishes.
		if (newsItem.getLinkType() == 0
				|| newsItem.getLinkType() == 1) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(newsItem.getLink()));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
