/*
 * Manages achievement data for the running app. Through AchievementManager it pulls achievement
 * definitions from the server into the local GameDataManager store, fetches which achievements a
 * user holds, and uploads newly earned ones. init builds one instance, and its constructor also
 * initializes the static AchievementManager; the static getters go through checkState, while the
 * instance methods call AchievementManager.getInstance() directly. Uploads run in
 * UpdateAchievementTask, first waiting for a default sign-in when none has succeeded yet.
 * CheckAchievementTask refreshes the local definitions when ConfigManager says they are due, then
 * merges the user's achievements into them and reports through LoadListListener.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.os.AsyncTask;

import com.dormerex.database.GameDataManager;
import com.dormerex.database.TaplerDataManager;
import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SdkExportModules(SdkModule.Achievement)
public final class AchievementCenter {

    /**
     * Created by the first init call; nothing in this class resets it.
     */
    private static AchievementCenter sAchievementCenter;

    /**
     * Static so the static getters can reach it; set in the constructor from
     * AchievementManager.init, which returns an existing manager if one was already built.
     */
    private static AchievementManager sAchievementManager;
    /**
     * Supplies the package name sent with each server call and the context given to ConfigManager.
     */
    private final Context sContext;
    /**
     * Read when each CheckAchievementTask callback fires, so a listener set while a task runs
     * still gets the later callbacks; null means they are skipped.
     */
    private LoadListListener<Achievement> mLoadListListener;
    /**
     * Read at each UpdateAchievementTask callback; null means begin, complete and cancel events
     * are dropped.
     */
    private UpdateUserAchievementListener mUpdateUserAchievementListener;

    private AchievementCenter(final Context context, String apiKey, final String apiSecret) {
        sContext = context;
        sAchievementManager = AchievementManager.init(context, apiKey, apiSecret);
    }

    /**
     * Builds the instance on the first call only; later calls return it and ignore their
     * arguments.
     */
    public static AchievementCenter init(Context context, String apiKey, String apkSecret) {
        if (sAchievementCenter == null) {
            sAchievementCenter = new AchievementCenter(context, apiKey, apkSecret);
        }
        return sAchievementCenter;
    }

    /**
     * Throws IllegalStateException until init has run.
     */
    public static AchievementCenter getInstance() {
        if (sAchievementCenter == null) {
            throw new IllegalStateException("LeaderboardCenter is not initialized, please call LeaderboardCenter.init(java.lang.String, java.lang.String) first.");
        }

        return sAchievementCenter;
    }

    /**
     * Guards the static entry points; without it they would dereference a null
     * sAchievementManager.
     */
    private static void checkState() {
        if (sAchievementCenter == null) {
            throw new IllegalStateException("LeaderboardCenter is not initialized, please call LeaderboardCenter.init(java.lang.String, java.lang.String) first.");
        }
    }

    public void setUpdateUserAchievementListener(UpdateUserAchievementListener updateUserAchievementListener) {
        mUpdateUserAchievementListener = updateUserAchievementListener;
    }

    public static Achievement getAchievement(String achievementId) {
        checkState();
        return sAchievementManager.getAchievement(achievementId);
    }

    /**
     * An empty or null packageName is replaced by the app's own package inside AchievementManager.
     */
    public static List<Achievement> getAchievements(String packageName, long timestampLatest) {
        checkState();
        return sAchievementManager.getAchievements(packageName, timestampLatest);
    }

    /**
     * A non-empty result for the same package and user may come from AchievementManager's cache
     * instead of the server.
     */
    public static List<TaplerAchievement> getUserAchievements(String packageName, TaplerUser taplerUser) {
        checkState();
        return sAchievementManager.getUserAchievements(packageName, taplerUser);
    }

    /**
     * Uploads for whoever TaplerCredentialManager reports as current, under this app's package.
     * The server's boolean comes back synchronously, so callers run it off the main thread, as
     * UpdateAchievementTask does.
     */
    protected boolean updateUserAchievements(List<TaplerAchievement> achievementIDs) {
        checkState();
        TaplerOwner taplerOwner = TaplerCredentialManager.getInstance().getCurrentUser();
        String packageName = sContext.getPackageName();

        return sAchievementManager.updateUserAchievements(packageName, taplerOwner, achievementIDs);
    }

    /**
     * Wraps one achievement in a one-element list so it shares the batch upload path.
     */
    protected boolean updateUserAchievement(TaplerAchievement achievementID) {
        checkState();
        List<TaplerAchievement> achievements = new ArrayList<TaplerAchievement>();
        achievements.add(achievementID);

        return updateUserAchievements(achievements);
    }

    /**
     * Returns at once. With no successful sign-in yet, it hands TaplerCredentialManager a
     * SigninListener that starts the upload only after sign-in succeeds, then triggers the default
     * sign-in; a failed or cancelled sign-in means no upload happens.
     */
    public void updateUserAchievementAsync(String achievementId) {
        TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager.getInstance();
        if (taplerCredentialManager.isSigninSuccess()) {
            executeUpdateTask(achievementId);
        } else {
            taplerCredentialManager.setSignInListener(new SigninListener(achievementId));
            taplerCredentialManager.signInWithDefault();
        }
    }

    /**
     * A new task for each call, because an AsyncTask instance can execute only once.
     */
    private void executeUpdateTask(String achievementId) {
        UpdateAchievementTask updateAchievementTask = new UpdateAchievementTask(achievementId);
        updateAchievementTask.execute();
    }

    /**
     * The earn time is the device clock when the background upload runs, not when
     * updateUserAchievementAsync was called, since the task may first wait for sign-in.
     */
    protected boolean updateUserAchievement(String achievementId) {
        TaplerAchievement taplerAchievement = new TaplerAchievement();
        taplerAchievement.setAchievementId(achievementId);
        taplerAchievement.setTimestamp(System.currentTimeMillis());

        return updateUserAchievement(taplerAchievement);
    }

    public void setLoadListener(LoadListListener<Achievement> loadItemListener) {
        mLoadListListener = loadItemListener;
    }

    /**
     * Reads the local GameDataManager store only; no server request.
     */
    public Achievement queryAchievement(String achievementId) {
        GameDataManager gameDataManager = GameDataManager.getInstance();
        return gameDataManager.queryAchievementById(achievementId);
    }

    /**
     * timeStamp is passed to the server as timestampLatest; CheckAchievementTask gives 0 when
     * nothing is stored locally, otherwise the newest local creation date.
     */
    public List<Achievement> downloadAchievement(long timeStamp) {
        List<Achievement> achievementList = new ArrayList<Achievement>();
        AchievementManager achievementManager = AchievementManager.getInstance();
        String packageName = sContext.getPackageName();
        achievementList = achievementManager.getAchievements(packageName, timeStamp);

        return achievementList;
    }

    public Achievement downloadAchievement(String achievementId) {
        AchievementManager achievementManager = AchievementManager.getInstance();

        return achievementManager.getAchievement(achievementId);
    }

    /**
     * Fetches the user's achievements and keeps the local account copy in step. When the server
     * returns a list, it is set on the current owner and the account is saved to
     * TaplerDataManager. When the server returns null, the list last saved locally for the
     * signed-in owner is returned instead; with no owner signed in the result stays null. The
     * fetched user is taplerUser, while the stored copy belongs to the current owner.
     */
    public List<TaplerAchievement> getUserAchievements(TaplerUser taplerUser) {
        AchievementManager achievementManager = AchievementManager.getInstance();
        List<TaplerAchievement> taplerAchievements = achievementManager.getUserAchievements(sContext.getPackageName(), taplerUser);

        // update Tapler account
        TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager.getInstance();
        TaplerOwner taplerOwner = taplerCredentialManager.getCurrentUser();

        if (taplerAchievements != null) {
            TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();

            if (taplerOwner != null) {
                taplerOwner.setAchievementIds(taplerAchievements);
            }
            taplerDataManager.updateTaplerAccount(taplerOwner);
        } else {
            TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();
            if (taplerOwner != null) {
                TaplerOwner tempTaplerOwner = taplerDataManager.queryTaplerAccountByUserId(taplerOwner.getUserId());
                taplerAchievements = tempTaplerOwner.getAchievements();
            }
        }

        return taplerAchievements;
    }

    /**
     * Returns every locally stored definition, marking those the user holds as granted with their
     * earn timestamp as grant date; the entries are changed in place. Example: local [A, B, C] and
     * user [B at 1000] gives B granted with grant date 1000, while A and C stay as loaded.
     */
    public List<Achievement> ensureAchievement(List<TaplerAchievement> taplerAchievements) {
        GameDataManager gameDataManager = GameDataManager.getInstance();
        List<Achievement> achievements = gameDataManager.queryAllAchievements();

        if (taplerAchievements != null && taplerAchievements.size() > 0) {
            int size = taplerAchievements.size();
            for (int i = 0; i < size; i++) {
                TaplerAchievement taplerAchievement = taplerAchievements.get(i);
                findAchievement(achievements, taplerAchievement);
            }

            return achievements;
        } else {
            return achievements;
        }
    }

    /**
     * Linear scan by achievement id that stops at the first match, so at most one local entry per
     * user achievement is marked; an id with no local definition is ignored.
     */
    private void findAchievement(List<Achievement> achievements, TaplerAchievement taplerAchievement) {
        int len = achievements.size();
        for (int i = 0; i < len; i++) {
            Achievement achievementTemp = achievements.get(i);
            if (achievementTemp.getAchievementId().equals(taplerAchievement.getAchievementId())) {
                achievementTemp.setGranted(true);
                achievementTemp.setGrantDate(taplerAchievement.getTimestamp());
                break;
            }
        }
    }

    /**
     * Runs the refresh and merge on a background thread; the result arrives through the listener
     * set by setLoadListener.
     */
    public void checkAchievement(TaplerUser taplerUser) {
        CheckAchievementTask checkAchievementTask = new CheckAchievementTask();
        checkAchievementTask.execute(taplerUser);
    }

    /**
     * AsyncTask delivers these callbacks on the main thread.
     */
    public interface UpdateUserAchievementListener {
        public void onUpdateBegin();

        public void onUpdateComplete(boolean result);

        public void onUpdateCancel();
    }

    /**
     * Carries the achievement id across the sign-in round trip.
     */
    private class SigninListener implements TaplerCredentialManager.TaplerSignInListener {
        private final String mAchievementId;

        public SigninListener(String achievementId) {
            mAchievementId = achievementId;
        }

        @Override
        public void onSigninBegin() {

        }

        @Override
        public void onSigninCancel() {

        }

        @Override
        public void onSigninComplete(TaplerOwner currentTaplerOwner, TaplerOwner preTaplerOwner, boolean success) {
            // Only a successful sign-in starts the upload; the begin and cancel callbacks do
            // nothing.
            if (success) {
                executeUpdateTask(mAchievementId);
            }
        }
    }

    /**
     * Runs one achievement upload and maps its begin, complete and cancel stages onto
     * UpdateUserAchievementListener.
     */
    private class UpdateAchievementTask extends AsyncTask<Void, Void, Boolean> {
        String mAchievementId;

        public UpdateAchievementTask(String achievementId) {
            mAchievementId = achievementId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return updateUserAchievement(mAchievementId);
        }

        @Override
        protected void onCancelled() {
            if (mUpdateUserAchievementListener != null) {
                mUpdateUserAchievementListener.onUpdateCancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mUpdateUserAchievementListener != null) {
                mUpdateUserAchievementListener.onUpdateComplete(result);
            }
        }

        @Override
        protected void onPreExecute() {
            if (mUpdateUserAchievementListener != null) {
                mUpdateUserAchievementListener.onUpdateBegin();
            }
        }
    }

    /**
     * Takes the user as its single execute argument and yields the merged achievement list.
     */
    private class CheckAchievementTask extends AsyncTask<TaplerUser, Achievement, List<Achievement>> {
        @Override
        protected void onPreExecute() {

            if (mLoadListListener != null) {
                mLoadListListener.onLoadBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected List<Achievement> doInBackground(TaplerUser... params) {
            // Only the first argument is read; checkAchievement passes exactly one.
            TaplerUser taplerUser = params[0];
            // check if it is time to download achievement
            ConfigManager configManager = new ConfigManager(sContext);
            // When ConfigManager reports the definitions are not due, the download and store
            // update are skipped and the code goes straight to the user's achievements.
            boolean isOverTime = configManager.isAchievementOverTime();
            if (isOverTime) {        // check achievement by certain timer
                List<Achievement> tempAchievements = new ArrayList<Achievement>();
                GameDataManager gameDataManager = GameDataManager.getInstance();
                Achievement achievement = gameDataManager.queryLatestAchievement();
                // With nothing stored locally, timestamp 0 is sent.
                if (achievement == null) {
                    tempAchievements = downloadAchievement(0);
                } else {
                    // download achievements newer than the latest local one
                    tempAchievements = downloadAchievement(achievement.getCreationDate());
                }

                if (tempAchievements != null && tempAchievements.size() > 0) {
                    int size = tempAchievements.size();
                    for (int i = 0; i < size; i++) {
                        Achievement achievementTemp = tempAchievements.get(i);
                        // Each downloaded definition updates a row that already exists or is
                        // inserted, so downloading it again does not add a second copy.
                        if (gameDataManager.isAchievementExist(achievementTemp)) {
                            gameDataManager.updateAchievement(achievementTemp);
                        } else {
                            gameDataManager.insertAchievement(achievementTemp);
                        }
                    }

                    // The refresh time is stored only when at least one definition came back, so
                    // an empty or null download leaves the stored time as it was.
                    configManager.setAchievementUpdateTime((new Date().getTime()));
                }

            }

            List<Achievement> downAchievements = new ArrayList<Achievement>();
            // Runs on every check, whether or not definitions were refreshed.
            List<TaplerAchievement> achievements = getUserAchievements(taplerUser);
            downAchievements = ensureAchievement(achievements);

            return downAchievements;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so the listener gets onLoadCancel instead of a
            // completion.
            if (mLoadListListener != null) {
                mLoadListListener.onLoadCancel();
            }
        }

        @Override
        protected void onPostExecute(List<Achievement> achievements) {
            // Maps the outcome to a LoadState: a non-empty list is Success, an empty one is
            // NoData, and null is ServerError.
            if (achievements != null && achievements.size() > 0) {
                if (mLoadListListener != null) {
                    mLoadListListener.onLoadComplete(achievements, LoadState.Success);
                }
            } else if (achievements != null && achievements.size() == 0) {
                if (mLoadListListener != null) {
                    mLoadListListener.onLoadComplete(achievements, LoadState.NoData);
                }
            } else if (achievements == null) {
                if (mLoadListListener != null) {
                    mLoadListListener.onLoadComplete(achievements, LoadState.ServerError);
                }
            }
        }
    }
}
