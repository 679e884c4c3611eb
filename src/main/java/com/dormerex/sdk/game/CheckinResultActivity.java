/*
 * Shows a check-in award in a window sized from the screen: the credits just awarded, the user's
 * total credit and name, plus three tappable text links. The award comes from the "taplerAward"
 * intent extra. fillData runs in onResume and reads the current user each time, so returning from
 * the sign-up or switch-account screens refreshes the values. Each link is a BaseURLSpan covering
 * its whole text, and its UrlPerformer either opens the URL with ACTION_VIEW or starts
 * SignupActivity or SwitchAccountActivity.
 */
package com.dormerex.sdk.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BaseActivity;
import com.dormerex.services.tapler.BaseURLSpan;
import com.dormerex.services.tapler.UrlPerformer;
import com.dormerex.util.Log;

@SdkExportModules(SdkModule.None)
public class CheckinResultActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = CheckinResultActivity.class.getSimpleName();
    private TextView mUserName;
    private TextView mIncreaseCredit;

    private TextView mTotalCredit;
    private TaplerAward mTaplerAward;
    private TextView mDownloadTextView;
    private TextView mSignupTextView;
    private TextView mSwitchAccountTextView;
    
    private View mSignupArea;
    private View mSwitchAccountArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("dormerex_checkin_result");
        // A missing extra gives null, which fillData shows as not-available text.
        mTaplerAward = (TaplerAward) getIntent().getSerializableExtra("taplerAward");
        this.initContentView();
        Window w = this.getWindow();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The window is the screen less 60 pixels across and 30 down, so a 1080 by 1920 screen
        // gives a 1020 by 1890 window.
        w.setLayout(metrics.widthPixels - 60, metrics.heightPixels - 30);
        w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_checkin_result"));
        
    }

    

    /**
     * Any exception from starting the activity, such as no app handling the URL, is logged and the
     * screen stays open.
     */
    private void startMarket(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            this.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "Could not find Market on device");
        }
    }
    
    /**
     * Adapts span clicks to startMarket, which receives the span's URL.
     */
    private class StartMarketPerformer implements UrlPerformer{

        @Override
        public void performOnClick(View widget, String url) {
           startMarket(url);
            
        }
        
    }

    private void initContentView() {
        mUserName = (TextView) findViewByName("user_name");
        mIncreaseCredit = (TextView) findViewByName("increase_credit");

        mTotalCredit = (TextView) findViewByName("total_credit");

        String downText = getText("dormerex_download_dormerex").toString();
        mDownloadTextView = (TextView) findViewByName("download_dormerex");
        SpannableStringBuilder downSpanStringBuilder = new SpannableStringBuilder();
        downSpanStringBuilder.append(downText);
        BaseURLSpan downSpan = new BaseURLSpan("market://details?id=com.dormerex.market.hottest",
                new StartMarketPerformer());
        // The span covers the text from 0 to its length, so every character of the label is
        // clickable.
        downSpanStringBuilder.setSpan(downSpan, 0, downSpanStringBuilder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mDownloadTextView.setText(downSpanStringBuilder);
        mDownloadTextView.setLinkTextColor(getColor("dormerex_link_color"));
        // LinkMovementMethod routes taps to the clickable span; without it the text would only be
        // drawn in link colour.
        mDownloadTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mSignupTextView = (TextView) findViewByName("sign_up");
        SpannableStringBuilder signupSpanStringBuilder = new SpannableStringBuilder();
        signupSpanStringBuilder.append(getText("dormerex_sign_up"));
        // This URL is not opened; the performer set here ignores it and starts the sign-up
        // activity directly.
        BaseURLSpan signupSpan = new BaseURLSpan("game://signup");
        signupSpan.setUrlPerformer(mSignupUrlPerformer);
        
        signupSpanStringBuilder.setSpan(signupSpan, 0, signupSpanStringBuilder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mSignupTextView.setText(signupSpanStringBuilder);
        mSignupTextView.setLinkTextColor(getColor("dormerex_link_color"));
        mSignupTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mSwitchAccountTextView = (TextView) findViewByName("switch_account");
        SpannableStringBuilder switchaccountSpanStringBuilder = new SpannableStringBuilder();
        switchaccountSpanStringBuilder.append(getText("dormerex_switch_account"));
        BaseURLSpan switchaccountSpan = new BaseURLSpan("game://switchaccount");
        switchaccountSpan.setUrlPerformer(mSwitchPerformer);
        
        switchaccountSpanStringBuilder.setSpan(switchaccountSpan, 0, switchaccountSpanStringBuilder
                .length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mSwitchAccountTextView.setText(switchaccountSpanStringBuilder);
        Resources resources = this.getResources();
        mSwitchAccountTextView.setLinkTextColor(resources.getColor(findColorIdByName("dormerex_link_color")));

        mSwitchAccountTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mSignupArea = findViewByName("signup_area");
        mSwitchAccountArea = findViewByName("switch_account_area");
       
    }

    /**
     * Field initialisers run when the activity object is built, so both performers are non-null
     * when onCreate calls initContentView.
     */
    private final UrlPerformer mSignupUrlPerformer = new UrlPerformer() {

        @Override
        public void performOnClick(View widget, String url) {
            Intent intent = new Intent(CheckinResultActivity.this, SignupActivity.class);
            CheckinResultActivity.this.startActivity(intent);
        }

    };
    private final UrlPerformer mSwitchPerformer = new UrlPerformer() {

        @Override
        public void performOnClick(View widget, String url) {
            Intent intent = new Intent(CheckinResultActivity.this, SwitchAccountActivity.class);
            CheckinResultActivity.this.startActivity(intent);
        }

    };

    @Override
    protected void onResume() {
        // Filling on every resume picks up a changed current user or credit total after a return
        // from another screen.
        this.fillData(mTaplerAward);
        super.onResume();
    }

    private void fillData(TaplerAward taplerAward) {
    	TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
    	TaplerOwner user = manager.getCurrentUser();
        if (taplerAward != null) {
            // The awarded credits get a plus sign, so an award of 5 reads "+5".
            mIncreaseCredit.setText("+" + String.valueOf(taplerAward.getCredits()));
            if (user!=null) {
                // The total comes from the current user, not from the award.
                mTotalCredit.setText(String.valueOf(user.getCredit()));    
            }else{
                mTotalCredit.setText(getText("dormerex_n_a"));
            }
        } else {
            mIncreaseCredit.setText(getText("dormerex_n_a"));
            mTotalCredit.setText(getText("dormerex_n_a"));
        }
        // With no user, the sign-up and switch-account areas keep whatever visibility they already
        // had.
        if (user!=null) {
            mUserName.setText(user.getNickName());
            boolean isregisted = user.isRegisted();
            // Registered users see neither link area, and unregistered users see both.
            if (isregisted) {
                mSignupArea.setVisibility(View.GONE);
                mSwitchAccountArea.setVisibility(View.GONE);
            
            }else{
                mSignupArea.setVisibility(View.VISIBLE);
                mSwitchAccountArea.setVisibility(View.VISIBLE);
            }
        }else{
            mUserName.setText(getText("dormerex_n_a"));
        }
        
    }
    

    @Override
    public void onClick(View v) {
        // Only a click on the view named btn_ok finishes the screen.
        int okBtnId = findViewIdByName("btn_ok");
        if (v.getId() == okBtnId) {
            this.finish();
        }
        
    }

}
