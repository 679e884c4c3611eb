/*
 * Application subclass that sets up the SDK when the process starts, and exposes the same setup
 * statically through initSdk. Setup runs in this order: resolve a custom server URL from manifest
 * meta-data, run the key checks, then initialise logging, the data, image, service, credential,
 * badge and storage managers. Next, register URL click handlers with TaplerMessageParser,
 * initialise the optional modules that ModuleChecker enables, and check for updates. A sign-in
 * listener, installed during setup, submits rest scores and starts notification-bar news after a
 * successful sign-in. Each handler keeps the context passed to initSdk.
 */
package com.dormerex.sdk.game.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dormerex.database.GameDataManager;
import com.dormerex.database.SearchDataManager;
import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.MarketMiniServiceManager;
import com.dormerex.managers.MarketServiceManager;
import com.dormerex.managers.TaplerBadgeManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerMiniServiceManager;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.managers.game.AchievementCenter;
import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.managers.game.StorageCenter;
import com.dormerex.managers.news.NewsCenter;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.ModuleChecker;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.sdk.core.BasicSdkApplication;
import com.dormerex.sdk.game.FriendProfileActivity;
import com.dormerex.sdk.game.UrlSpanHandleService;
import com.dormerex.sdk.game.businese.impl.NotificationBarNewsManager;
import com.dormerex.services.subscription2.SubscriptionManager;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.services.tapler.UrlPerformer;
import com.dormerex.services.update.app.UpdateService;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;
import com.dormerex.util.ReflectUtil;

@SdkExportModules(SdkModule.None)
public class GameApplication extends BasicSdkApplication {

    /**
     * Passed to Log.init in initSdk as the debug switch.
     */
    protected static final boolean DEBUG = false;
    private static final String TAG = GameApplication.class.getSimpleName();
    /**
     * Manifest meta-data key whose value, when non-empty, overrides the server URL.
     */
    private final static String KEY_DORMEREX_SERVER = "DORMEREX_SERVER";

    @Override
    public void onCreate() {
        Log.d(TAG, "Application onCreate");
        // Key and secret come from the BasicSdkApplication accessors; onCreate does no other
        // setup.
        initSdk(this, getAPIKey(), getAPISecret());
    }

    /**
     * Order matters: initServerUrl sets the "dormerex.server" system property before any manager
     * below is initialised. A null context throws before anything is initialised.
     */
    public static void initSdk(Context context, String key, String secret) {
        if (context == null) {
            throw new IllegalArgumentException("Context may not be null.");
        }
        initServerUrl(context);
        String packageName = context.getPackageName();
        validateKey(packageName, key, "com.dormerex.sdk.game", "API_KEY_PLACEHOLDER_1");
        validateKey(packageName, key, "com.dormerex.market.hottest", "API_KEY_PLACEHOLDER_2");
        validateKey(packageName, key, "com.example.android", "API_KEY_PLACEHOLDER_3");
        Log.init(context, DEBUG);
        TaplerDataManager.init(context);
        SearchDataManager.init(context);
        GameDataManager.init(context);
        ImageManager.init(context);
        MarketMiniServiceManager.initMini(context, key, secret);
        TaplerMiniServiceManager.initMini(context, key, secret);
        MarketServiceManager.init(context, key, secret);
        TaplerServiceManager.init(context, key, secret);
        SubscriptionManager.init(context, key, secret);
        // init social module
        TaplerCredentialManager.init(context);
        // Must follow TaplerCredentialManager.init so that getInstance returns the initialised
        // manager to which the handler is attached.
        TaplerCredentialManager.getInstance().setSignInListener(new SigninHandler(context));
        TaplerBadgeManager.init(context);
        StorageCenter.init(context, key, secret);
        //init Tapler url click handle service
        TaplerMessageParser.setTaplerUrlPerformer(new TaplerUrlPerformer(context));
        // Badge links do not open directly: they trigger a badge check, and BadgeDownloadListener
        // opens the detail screen afterwards.
        TaplerMessageParser.setBadgeUrlPerformer(new BadgeUrlPerformer(context));
        TaplerMessageParser.setAppackUrlPerformer(new AppackUrlPerformer(context));
        TaplerMessageParser.setMarketUrlPerformer(new MarketUrlPerformer(context));

        // init available optional module
        initAchievementModule(context, key, secret);
        // Each optional centre is initialised only when its module is enabled; SigninHandler
        // checks the same flags before calling LeaderboardCenter or the news manager.
        initChallengeModule(context, key, secret);
        initNewsModule(context, key, secret);
        initLeaderboardModule(context, key, secret);

        // do check update :)
        UpdateService.checkUpdate(context);
    }

    private static void initLeaderboardModule(Context context,
                                              String key, String secret) {
        if (ModuleChecker.isLeaderboardModuleEnable()) {
            LeaderboardCenter.init(context, key, secret);
        }
    }

    private static void initAchievementModule(Context context, String key,
                                              String secret) {
        if (ModuleChecker.isAchievementModuleEnable()) {
            AchievementCenter.init(context, key, secret);
        }
    }

    private static void initChallengeModule(Context context, String key,
                                            String secret) {
        if (ModuleChecker.isChallengeModuleEnable()) {
            ChallengeCenter.init(context, key, secret);
        }
    }

    private static void initNewsModule(Context context,
                                       String key, String secret) {
        if (ModuleChecker.isNewsModuleEnable()) {
            NewsCenter.init(context, key, secret);
        }
    }

    /**
     * Thin delegate to ReflectUtil, exposed to subclasses.
     */
    protected static Class<?> classOrNull(String className) {
        return ReflectUtil.classOrNull(className);
    }

    /**
     * Reads the DORMEREX_SERVER meta-data from the manifest. Any failure, including a missing
     * meta-data bundle, is caught and the default is kept. An empty value is also ignored.
     */
    private static final void initServerUrl(Context context) {
        String customUrl = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            customUrl = info.metaData.getString(KEY_DORMEREX_SERVER);
        } catch (Exception e) {
            Log.w(TAG, "Could not find custom server url,use default one");
        }

        if (!TextUtils.isEmpty(customUrl)) {
            System.setProperty("dormerex.server", customUrl);
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this cleanup does
        // not run on real devices.
        NotificationBarNewsManager.getInstance(getApplicationContext()).
                removeAllMessages();
        super.onTerminate();
    }

    /**
     * a simple Tapler url click handle service
     */
    private static class TaplerUrlPerformer implements UrlPerformer {

        /**
         * Each performer keeps the context it was built with for the life of the registration.
         */
        private final Context mContext;

        public TaplerUrlPerformer(Context context) {
            mContext = context;
        }

        @Override
        public void performOnClick(View widget, String url) {
            Intent friendProfileIntent = new Intent(mContext, FriendProfileActivity.class);
            // Carries the clicked URL as intent data; NEW_TASK lets a non-activity context start
            // the activity.
            friendProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            friendProfileIntent.setData(Uri.parse(url));
            mContext.startActivity(friendProfileIntent);
        }

    }

    private static class AppackUrlPerformer implements UrlPerformer {

        private final Context mContext;

        public AppackUrlPerformer(Context context) {
            mContext = context;
        }

        @Override
        public void performOnClick(View widget, String url) {
            // The appack and market handlers behave identically, both sending the URL as data to
            // UrlSpanHandleService; they differ only in the parser slot they fill.
            Intent intent = new Intent(mContext, UrlSpanHandleService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            mContext.startService(intent);
        }

    }

    private static class MarketUrlPerformer implements UrlPerformer {

        private final Context mContext;

        public MarketUrlPerformer(Context context) {
            mContext = context;
        }

        @Override
        public void performOnClick(View widget, String url) {
            Intent intent = new Intent(mContext, UrlSpanHandleService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            mContext.startService(intent);
        }

    }

    /**
     * Package-private rather than private because BadgeDownloadListener reads mContext, mBadgeUrl
     * and findStringIdByName.
     */
    static class BadgeUrlPerformer implements UrlPerformer {

        /**
         * One listener per performer, built from this instance and registered again on every
         * click.
         */
        private final TaplerBadgeManager.DownloadBadgeListener mDownloadBadgeListener = new BadgeDownloadListener(this);

        final Context mContext;
        /**
         * Overwritten on each click, so a completing download opens the most recently clicked URL.
         */
        String mBadgeUrl;

        public BadgeUrlPerformer(Context context) {
            mContext = context;
        }

        /**
         * Returns -1 only when the lookup throws; getIdentifier itself returns 0 for a name it
         * cannot find.
         */
        public int findStringIdByName(String string) {
            int resId = -1;
            try {
                resId = mContext.getResources().getIdentifier(string, "string", mContext.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "String resource '" + string
                        + "' not found,please be sure this string is in strings.xml file");
            }
            return resId;
        }



        @Override
        public void performOnClick(View widget, String url) {
            // Stored before checkBadges so the completion callback can read it.
            this.mBadgeUrl = url;
            TaplerBadgeManager badgeManager = TaplerBadgeManager.getInstance();
            badgeManager.setDownloadListener(mDownloadBadgeListener);
            badgeManager.checkBadges();
        }

    }

    /**
     * signin Handler
     */
    private static class SigninHandler implements TaplerCredentialManager.TaplerSignInListener {

        private final Context mContext;

        public SigninHandler(Context context) {
            mContext = context;
        }

        @Override
        public void onSigninBegin() {

        }

        @Override
        public void onSigninCancel() {

        }

        @Override
        public void onSigninComplete(TaplerOwner currentUser, TaplerOwner previousUser, boolean success) {
            // Begin and cancel are ignored; only a successful completion triggers the follow-up
            // work.
            if (success) {
                Log.d(TAG, "signin success,begin to submit rest score,and get news for notification bar");
                if (ModuleChecker.isLeaderboardModuleEnable()) {
                    // Rest-score submission and news launch each run only if their module is
                    // enabled.
                    LeaderboardCenter.startSubmitRestScore();
                }
                if (ModuleChecker.isNewsModuleEnable()) {
                     NotificationBarNewsManager.getInstance(mContext).launch();
                }

            }
        }

    }
}
