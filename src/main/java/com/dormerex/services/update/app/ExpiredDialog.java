/*
 * Full-screen Activity telling the user the app is out of date and offering only two ways out.
 * onCreate reads the ShowInfo passed as the "show_info" extra, drops the title bar and installs a
 * view tree built in code by expiredDialog. "Update Now" opens the ShowInfo download link, or a
 * fixed store search when that link is empty, and then calls killProcess. "Exit" calls killProcess
 * directly, and Back is swallowed. The widget fields are static and are reassigned each time the
 * layout is built.
 */
package com.dormerex.services.update.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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

@SdkExportModules(value = SdkModule.None)
public class ExpiredDialog extends Activity {
    /**
     * Size shorthands for layout params; FILL_PARENT is the older name of MATCH_PARENT.
     */
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;

    /**
     * Static, so they hold the widgets of the most recently built dialog and are shared by every
     * instance of this Activity.
     */
    private static ImageView icon;
    private static TextView title;
    private static TextView message;
    private static Button okBtn;
    private static Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowInfo item = (ShowInfo) this.getIntent().getSerializableExtra("show_info");
        // requestWindowFeature must run before setContentView, or the framework throws; keep this
        // order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(expiredDialog(this, item));
    }

    private View expiredDialog(final Context context, final ShowInfo item) {
        RelativeLayout mainRelativeLayout = new RelativeLayout(getBaseContext());
        LinearLayout IconTitleLinearLayout = new LinearLayout(context);
        LinearLayout BtnLinearLayout = new LinearLayout(context);
        icon = new ImageView(context);
        // These ids serve as anchors for RelativeLayout.BELOW rules: 7 is the icon-title row, 3
        // the divider, 4 the message. They must stay unique in this layout and match the addRule
        // calls, or views pile up at the top.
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

        // The top row has no rule, so it sits at the top of the root while the divider, message
        // and buttons chain below it.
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
        // Button widths of 150 and all margins here are raw pixels, not dp, so on-screen size
        // varies with screen density.
        LinearLayout.LayoutParams oklayoutParams = new LinearLayout.LayoutParams(150, WC);
        BtnLinearLayout.addView(okBtn, oklayoutParams);
        LinearLayout.LayoutParams cancellayoutParams = new LinearLayout.LayoutParams(150, WC);
        cancellayoutParams.leftMargin = 10;
        BtnLinearLayout.addView(cancelBtn, cancellayoutParams);
        RelativeLayout.LayoutParams linearlayoutParams = new RelativeLayout.LayoutParams(FP, WC);
        linearlayoutParams.addRule(RelativeLayout.BELOW, 4);
        linearlayoutParams.setMargins(20, 20, 10, 0);
        mainRelativeLayout.addView(BtnLinearLayout, linearlayoutParams);

        title.setText("Application Update");
        // Html.fromHtml turns the font tag and the br tags into styled text: yellow, with a blank
        // line between the two sentences.
        message.setText(Html.fromHtml("<font color=\"yellow\">This application is out of date.<br><br>Please press on the button below to be redirected to the market so you can download a new version.</font>"));

        // If the icon lookup fails, the stack trace is printed and the dialog shows without an
        // icon.
        try {
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        okBtn.setText("Update Now");
        cancelBtn.setText("Exit");


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                // An empty downloadUrl falls back to the fixed store search URI; any non-empty
                // value goes to Uri.parse as is.
                if (item.downloadUrl.length() != 0) {
                    uri = Uri.parse(item.downloadUrl);
                } else {
                    uri = Uri.parse("market://search?q=pname:com.example.app");
                }
                // If no app handles the intent, the exception is printed and the process is still
                // ended right after.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ((Activity) context).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                killProcess();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                killProcess();
            }
        });

        return mainRelativeLayout;
    }

    /**
     * Consumes Back so the dialog cannot be dismissed without choosing a button; other keys keep
     * default handling.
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
