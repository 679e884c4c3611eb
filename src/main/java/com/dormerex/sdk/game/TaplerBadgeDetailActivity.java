/*
 * Shows one badge's icon, title and description in a dialog-styled window without a title. When
 * the intent has no data URI, the badge id comes from the EXTRA_BADGE long extra; otherwise it
 * comes from the URI's id or name query parameter. The badge is then looked up in
 * TaplerDataManager. fillData shows the badge or, when none is found, shows a toast and closes the
 * screen; tapping the icon also closes it.
 */
package com.dormerex.sdk.game;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.util.ImageManager;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
public class TaplerBadgeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the badge id as a long; a missing extra reads as 0.
     */
    public static final String EXTRA_BADGE = "badge";

    private long mUserBadgeId;
    private TextView mBadgeDesTextView;
    private TextView mBadgeNameView;
    private ImageView mBadgeIconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("dormerex_tapler_badge_detail");

        Window w = getWindow();
        w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));

        initContentView();
        Uri data = getIntent().getData();
        TaplerBadge taplerBadge;
        if (null == data) {
            mUserBadgeId = getIntent().getLongExtra(EXTRA_BADGE, 0);
            taplerBadge = queryBadgeById(mUserBadgeId);
        } else {
            String badgeName = StringUtil.getQueryParameter(data, "name");
            String badgeId = StringUtil.getQueryParameter(data, "id");
            // The id parameter wins over name, so a URI with id=12 and a name set looks up badge
            // 12. A non-numeric id makes Long.parseLong throw NumberFormatException.
            taplerBadge = badgeId != null ? queryBadgeById(Long.parseLong(badgeId)) : queryBadgeByName(badgeName);
        }
        fillData(taplerBadge);
    }

    private void fillData(TaplerBadge userBadge) {
        ImageManager imageManager = ImageManager.getInstance();
        if (null != userBadge) {
            // A valid cached icon is shown at once; otherwise a download starts and the remote
            // loader is given the default app drawable as its fallback.
            if (imageManager.isImageCacheValid(userBadge.getIconUrl())) {
                mBadgeIconView.setImageBitmap(imageManager.loadBitmapFromUrl(userBadge.getIconUrl()));
            } else {
                imageManager.downloadBitmap(userBadge.getIconUrl());
                imageManager.loadRemoteImageForImageView(userBadge.getIconUrl(), mBadgeIconView,
                        findDrawableIdByName("dormerex_ic_default_app"));
            }
            mBadgeNameView.setText(userBadge.getTitle());
            mBadgeDesTextView.setText(userBadge.getDescription());
        } else {
            Toast.makeText(getBaseContext(), getText("dormerex_not_found_badge_msg"), 500).show();
            finish();
        }
    }

    private void initContentView() {
        mBadgeNameView = (TextView) findViewByName("badge_name");
        mBadgeIconView = (ImageView) findViewByName("badge_icon");
        mBadgeDesTextView = (TextView) findViewByName("badge_des");
        // Only the icon has this click listener, so tapping it is what closes the screen.
        mBadgeIconView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private TaplerBadge queryBadgeById(long id) {
        TaplerDataManager dataManager = TaplerDataManager.getInstance();
        return dataManager.queryBadgeById(id);
    }

    private TaplerBadge queryBadgeByName(String badgeName) {
        TaplerDataManager dataManager = TaplerDataManager.getInstance();
        return dataManager.queryBadgeByName(badgeName);
    }
}
