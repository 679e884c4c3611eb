/*
 * Handles TaplerBadgeManager download events for the badge link that a BadgeUrlPerformer was last
 * asked to open. It shows a toast when the download begins. Once the badge list is complete it
 * opens TaplerBadgeDetailActivity with that performer's stored URL; otherwise it shows a failure
 * toast. It reads the performer's context and mBadgeUrl, so the URL must be stored before the
 * badge check starts.
 */
package com.dormerex.sdk.game.core;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dormerex.managers.TaplerBadgeManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.sdk.game.TaplerBadgeDetailActivity;

import java.util.List;

class BadgeDownloadListener implements TaplerBadgeManager.DownloadBadgeListener {
    final GameApplication.BadgeUrlPerformer performer;

    BadgeDownloadListener(GameApplication.BadgeUrlPerformer performer) {
        this.performer = performer;
    }

    @Override
    public void onDownloadBegin() {
        // The toast text is looked up by resource name in the host app's package at runtime rather
        // than through a compiled R id.
        Toast.makeText(performer.mContext,
                performer.findStringIdByName("dormerex_tips_downloading_badge"),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDownloading(TaplerBadge taplerBadge, int index, int total) {
    }

    @Override
    public void onDownloadComplete(List<TaplerBadge> result,
                                   boolean iscompleteList) {
        if (iscompleteList) {
            Intent badgeDetailIntent = new Intent(performer.mContext,
                    TaplerBadgeDetailActivity.class);
            // NEW_TASK is needed because mContext may be a non-activity context, which cannot
            // start an activity otherwise.
            badgeDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            badgeDetailIntent.setData(Uri.parse(performer.mBadgeUrl));
            performer.mContext.startActivity(badgeDetailIntent);
        } else {
            Toast.makeText(performer.mContext,
                    performer.findStringIdByName("dormerex_tips_download_badge_fail"),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDownloadCancel() {
    }
}
