/*
 * Activity showing a required-update prompt whose texts come from the ShowInfo passed as the
 * "show_info" extra, with fixed fallbacks. Its layout is built in code the same way as the expired
 * dialog. Before filling it, forceDialog checks the "Show" flag in the "update_service_config"
 * preferences. Only when that flag is false, its default, are texts, icon and click handlers set.
 * The update button opens the download link or a store search, both buttons then call killProcess,
 * and Back is ignored.
 */
package com.dormerex.services.update.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

@SdkExportModules(value = SdkModule.None)
public class ForceDialog extends Activity {
    /**
     * Size shorthands for layout params; FILL_PARENT is the older name of MATCH_PARENT.
     */
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;

    /**
     * Static, so each build overwrites them and every instance of this Activity shares the latest
     * widgets.
     */
    private static ImageView icon;
    private static TextView title;
    private static TextView message;
    private static Button okBtn;
    private static Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowInfo showInfo = (ShowInfo) this.getIntent().getSerializableExtra("show_info");
        // Must precede setContentView, which the framework enforces by throwing.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(forceDialog(this, showInfo));
    }

    private View forceDialog(final Context context, final ShowInfo showInfo) {
        RelativeLayout mainRelativeLayout = new RelativeLayout(getBaseContext());
        LinearLayout IconTitleLinearLayout = new LinearLayout(context);
        LinearLayout BtnLinearLayout = new LinearLayout(context);
        icon = new ImageView(context);
        // Ids are RelativeLayout anchors: 7 for the icon-title row, 3 for the divider, 4 for the
        // message; keep them unique and in step with the addRule calls.
        icon.setId(2);
        title = new TextView(context);
        title.setId(1);
        title.setTextColor(getResources().getColor(android.R.color.white));
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER_VERTICAL);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
        imageView.setId(3);
        message = new TextView(context);
        message.setId(4);
        okBtn = new Button(context);
        okBtn.setId(5);
        okBtn.setGravity(Gravity.CENTER);
        cancelBtn = new Button(context);
        cancelBtn.setId(6);
        cancelBtn.setGravity(Gravity.CENTER);
        IconTitleLinearLayout.setId(7);
        IconTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        IconTitleLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(WC, FP);
        IconTitleLinearLayout.addView(icon, iconlayoutParams);
        LinearLayout.LayoutParams titlelayoutParams = new LinearLayout.LayoutParams(WC, FP);
        IconTitleLinearLayout.addView(title, titlelayoutParams);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FP, WC);
        layoutParams.topMargin = 5;
        mainRelativeLayout.addView(IconTitleLinearLayout, layoutParams);

        RelativeLayout.LayoutParams imagelayoutParams = new RelativeLayout.LayoutParams(FP, WC);
        imagelayoutParams.topMargin = 5;
        imagelayoutParams.addRule(RelativeLayout.BELOW, 7);
        imagelayoutParams.leftMargin = 10;
        imagelayoutParams.rightMargin = 10;
        mainRelativeLayout.addView(imageView, imagelayoutParams);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FP, WC);
        lp.addRule(RelativeLayout.BELOW, 3);
        lp.topMargin = 10;
        message.setPadding(10, 0, 10, 0);
        mainRelativeLayout.addView(message, lp);

        BtnLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        BtnLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Widths and margins are raw pixels, not dp.
        LinearLayout.LayoutParams oklayoutParams = new LinearLayout.LayoutParams(150, WC);
        BtnLinearLayout.addView(okBtn, oklayoutParams);
        LinearLayout.LayoutParams cancellayoutParams = new LinearLayout.LayoutParams(150, WC);
        cancellayoutParams.leftMargin = 10;
        BtnLinearLayout.addView(cancelBtn, cancellayoutParams);
        RelativeLayout.LayoutParams linearlayoutParams = new RelativeLayout.LayoutParams(FP, WC);
        linearlayoutParams.addRule(RelativeLayout.BELOW, 4);
        // The button row gets 20 px on both sides here, unlike the 20 and 10 of the expired
        // dialog.
        linearlayoutParams.setMargins(20, 10, 20, 0);
        mainRelativeLayout.addView(BtnLinearLayout, linearlayoutParams);

        // When "Show" is true the whole block below is skipped: title, message and both buttons
        // stay without text and the buttons get no click handlers.
        SharedPreferences start_sharedPreferences = context.getSharedPreferences("update_service_config", MODE_PRIVATE);
        boolean send_service_handle = start_sharedPreferences.getBoolean("Show", false);
        if (!send_service_handle) {

            // Each of the four texts follows one rule: the ShowInfo value unless
            // StringUtil.isNullOrEmpty flags it, otherwise a fixed default; for example a flagged
            // okText shows "Update".
            if (!StringUtil.isNullOrEmpty(showInfo.title)) {
                title.setText(showInfo.title);
            } else {
                title.setText("Application Update");
            }
            if (!StringUtil.isNullOrEmpty(showInfo.okText)) {
                okBtn.setText(showInfo.okText);
            } else {
                okBtn.setText("Update");
            }
            if (!StringUtil.isNullOrEmpty(showInfo.cancelText)) {
                cancelBtn.setText(showInfo.cancelText);
            } else {
                cancelBtn.setText("Exit");
            }
            if (!StringUtil.isNullOrEmpty(showInfo.content)) {
                message.setText(showInfo.content);
            } else {
                message.setText("You have to update this App,Do you want to update application? Or exit App!");
            }

            try {
                // A failed icon lookup is printed and the dialog shows without an icon.
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = null;
                    // downloadUrl passes through StringUtil.isNullOrEmpty before parsing; when
                    // flagged, the fixed store search URI is opened instead.
                    if (!StringUtil.isNullOrEmpty(showInfo.downloadUrl)) {
                        uri = Uri.parse(showInfo.downloadUrl);
                    } else {
                        uri = Uri.parse("market://search?q=pname:com.AdsSDK");
                    }
                    try {
                        // The cast relies on the context being an Activity, which holds because
                        // onCreate passes this.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        ((Activity) context).startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (showInfo.showModel.equals("0")) {

                        }
                    }
                    // The process is ended whether or not the intent started.
                    killProcess();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showInfo.showModel.equals("0")) {

                    }
                    killProcess();
                }
            });
        }
        return mainRelativeLayout;
    }

    /**
     * Consumes Back so the prompt cannot be dismissed that way; other keys keep default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Passes this app's own package name to ActivityManager.restartPackage; both buttons end here.
     */
    private void killProcess() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());
    }
}
