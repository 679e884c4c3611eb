/*
 * Keeps the account signed in for this app through one process-wide instance. It signs in, signs
 * up, signs out, refreshes and updates the profile, checks in, posts messages and comments,
 * follows and unfollows, and reads or changes the subscription state. Each asynchronous operation
 * starts an AsyncTask. Its doInBackground calls TaplerServiceManager or SubscriptionServiceClient,
 * and its callbacks on the main thread report to the single listener set for that operation. Most
 * tasks share mCurrentUser: sign-in, sign-up and refresh replace it and store it through
 * TaplerDataManager, sign-out clears it, and the other tasks read it as the acting user. Account
 * changes go out as sign-in and sign-out broadcasts limited by permission, and as an unrestricted
 * "intent.action.user.update" broadcast that ProfileUpdateBroadcastReciver listens for.
 */
package com.dormerex.managers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.subscription.SubscriptionServiceClient;
import com.dormerex.services.tapler.TaplerNotFoundException;
import com.dormerex.util.ArrayUtils;
import com.dormerex.util.Log;
import com.dormerex.util.SecurityUtil;
import com.dormerex.util.StringUtil;

import java.util.List;

/**
 * Extends ContextWrapper so that getSystemService, sendBroadcast, getPackageName and
 * getBaseContext, used throughout the tasks, go to the context given to init().
 */
@SdkExportModules(SdkModule.None)
public class TaplerCredentialManager extends ContextWrapper {
    private static final String TAG = TaplerCredentialManager.class.getSimpleName();

    /**
     * Created once by init() and never reset, so every later init() call returns this same object
     * and ignores its context argument.
     */
    private static TaplerCredentialManager sInstance = null;

    /**
     * Upper bound on attempts in signUpWithDeviceId. With 3, a null result from the first and
     * second calls leads to a third call, and a null from the third is returned as failure.
     */
    private static final int RETRY_TIME_SIGN_UP = 3;

    /** Only apps that hold it, those signed with the SDK's key, receive the account broadcasts. */
    private static final String PERMISSION_ACCOUNT = "com.dormerex.permission.ACCOUNT";

    /**
     * Shared by every task below. It is written only from onPostExecute and the public setters,
     * but several doInBackground methods read it from a worker thread. It may therefore change
     * between a task's start and its completion.
     */
    private TaplerOwner mCurrentUser;

    /**
     * One listener per operation kind. A setter replaces the previous one, and null means that
     * operation reports to no one. Tasks read these fields when each callback fires, not when the
     * task starts, so a listener swapped in mid-task gets that task's later callbacks.
     */
    private TaplerSignInListener mSigninListener;
    private TaplerSignoutListener mSignoutListener;
    private TaplerGetSubscriptionListener mGetSubscriptionListener;
    private TaplerUpdateSubscriptionListener mUpdateSubscriptionListener;
    private TaplerSignUpListener mSignUpListener;
    private TaplerPostMessageListener mPostMessageListener;
    private TaplerPostCommentListener mPostCommentListener;
    private TaplerUpdateListener mUpdateListener;
    private TaplerCheckinListener mCheckInListener;
    private TaplerRefreshListener mRefreshListener;
    private CheckEmailListener mCheckEmailListener;
    private CheckUserNameListener mCheckUserNameListener;
    private TaplerFollowListener mFollowListener;
    private TaplerUnfollowListener mUnfollowListener;
    /**
     * True from SignInTask.onPreExecute until its onPostExecute, which lets callers see that a
     * sign-in is in flight.
     */
    private boolean isSigning = false;

    /**
     * Throws IllegalArgumentException until init() has created the instance. Everything that
     * reaches the manager, including ProfileUpdateBroadcastReciver.onReceive, depends on init()
     * running first.
     */
    public static synchronized TaplerCredentialManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("You must call init() method before get instance");
        }
        return sInstance;
    }

    /**
     * Creates the instance lazily on first call. The context is kept as the wrapper's base context
     * for the life of the process.
     */
    public static TaplerCredentialManager init(Context context) {
        if (sInstance == null) {
            sInstance = new TaplerCredentialManager(context);
        }

        return sInstance;
    }

    private TaplerCredentialManager(Context newBase) {
        super(newBase);
    }

    public void setUpdateSubscriptionListener(
            TaplerUpdateSubscriptionListener enableSubscriptionListener) {
        this.mUpdateSubscriptionListener = enableSubscriptionListener;
    }

    public void setGetSubscriptionListener(
            TaplerGetSubscriptionListener getSubscriptionListener) {
        this.mGetSubscriptionListener = getSubscriptionListener;
    }

    public void setSignInListener(TaplerSignInListener verifyListener) {
        this.mSigninListener = verifyListener;
    }

    /**
     * The sign-in bookkeeping in SignInTask still runs afterwards; only the callbacks are skipped.
     */
    public void unregisterSignInListener() {
        this.mSigninListener = null;
    }

    public void setSignUpListener(TaplerSignUpListener signUpListener) {
        this.mSignUpListener = signUpListener;
    }

    /**
     * You can receive post result from TaplerPostMessageListener
     * 
     * @see TaplerPostMessageListener
     * @see TaplerCredentialManager#setPostMessageListener
     */
    public void setPostMessageListener(TaplerPostMessageListener postMessageListener) {
        this.mPostMessageListener = postMessageListener;
    }

    /**
     * You can receive update result from TaplerUpdateListener
     * 
     * @see TaplerUpdateListener
     * @see TaplerCredentialManager#setUpdateListener
     */
    public void setUpdateListener(TaplerUpdateListener updateListener) {
        this.mUpdateListener = updateListener;
    }

    /**
     * You can receive update result from TaplerCheckinListener
     * 
     * @see TaplerCheckinListener
     * @see TaplerCredentialManager#setCheckInListener
     */
    public void setCheckInListener(TaplerCheckinListener checkinListener) {
        this.mCheckInListener = checkinListener;
    }

    /**
     * You can receive update result from TaplerPostCommentListener
     * 
     * @see com.dormerex.managers.TaplerCredentialManager.TaplerPostCommentListener#onPostComplete
     */
    public void setPostCommentListener(TaplerPostCommentListener postCommentListener) {
        this.mPostCommentListener = postCommentListener;
    }

    /**
     * You can receive update result from TaplerSignoutListener
     * 
     * @see com.dormerex.managers.TaplerCredentialManager.TaplerSignoutListener#onSignoutComplete
     */
    public void setSignoutListener(TaplerSignoutListener signoutListener) {
        this.mSignoutListener = signoutListener;
    }

    /**
     * You can receive update result from TaplerRefreshListener
     * 
     * @see com.dormerex.managers.TaplerCredentialManager.TaplerRefreshListener#onRefreshComplete
     */
    public void setRefreshListener(TaplerRefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    public void signInWithDefault() {
        // If the stored default account comes back null, SignInTask treats it as an unbound device
        // and signs up by device ID, reusing the account bound to the device since createNew is
        // false.
        final TaplerDataManager dataManager = TaplerDataManager.getInstance();
        final TaplerOwner taplerAccount = dataManager.queryDefaultTaplerAccount();
        signIn(taplerAccount);
    }

    public void signIn(final TaplerOwner taplerAccount) {
        // The account that is current now is passed as the one to sign out. SignInTask signs it
        // out only when it must contact the server, that is when the new account has no auth
        // token.
        final SignInTask signInTask = new SignInTask(taplerAccount, this.mCurrentUser, false);
        signInTask.execute();
    }

    public boolean isSigninSuccess() {
        // Signed in means a current user with a non-empty user ID and a non-empty auth token. The
        // credential is dereferenced without a null check, so a user that has an ID is expected to
        // carry a credential.
        boolean isLogin = this.mCurrentUser != null
                && !TextUtils.isEmpty(this.mCurrentUser.getUserId())
                && !TextUtils.isEmpty(this.mCurrentUser.getCredential().getAuthToken());
        return isLogin;
    }

    public TaplerOwner getCurrentUser() {
        return this.mCurrentUser;
    }

    public void clearCurrentUser() {
        // Forgets the in-memory user only; the stored accounts and their default flags are left as
        // they are.
        this.mCurrentUser = null;
    }

    public void setCurrentUser(final TaplerOwner currentUser) {
        this.mCurrentUser = currentUser;
    }

    /**
     * Blocking network call, made only from doInBackground methods. It returns the first non-null
     * account from up to RETRY_TIME_SIGN_UP attempts, or null if all fail.
     */
    private TaplerOwner signUpWithDeviceId(final boolean createNew) {
        TaplerOwner signUpedUser = null;
        int retryTime = 0;
        while (signUpedUser == null && retryTime < RETRY_TIME_SIGN_UP) {
            final TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
            // The device ID is read again on each attempt and handed to the server together with
            // createNew, which asks for a new account instead of the one bound to the device.
            final String newDeviceId = SecurityUtil.getSystemDeviceID(getBaseContext());
            signUpedUser = serviceManager.signUp(newDeviceId, createNew);
            retryTime++;
        }
        return signUpedUser;
    }

    public void signIn(final String email, final String password) {
        // The account built here has a credential with device ID, email and password but no user
        // ID and no auth token. SignInTask therefore takes its email and password branch, or, if
        // either string is empty, falls through to a device sign-up.
        final TaplerOwner newUser = new TaplerOwner();
        final TaplerCredential credential = new TaplerCredential();
        credential.setDeviceId(SecurityUtil.getSystemDeviceID(getBaseContext()));
        credential.setEmail(email);
        credential.setPassword(password);
        newUser.setCredential(credential);
        newUser.setEmail(email);

        signIn(newUser);
    }

    public void generateNewAccount() {
        // A null account sends SignInTask down the unbound-device branch with createNew true, so
        // the current user is signed out and a fresh account is created for this device.
        final SignInTask signInTask = new SignInTask(null, this.mCurrentUser, true);
        signInTask.execute();
    }

    public void updateSubscriptionState(boolean enable) {
        // The flag travels as the task's single parameter: true subscribes and false unsubscribes
        // the current user's email for this package.
        final UpdateSubscriptionTask subscriptionTask = new UpdateSubscriptionTask();
        subscriptionTask.execute(enable);
    }

    public void getSubscriptionState() {
        final GetSubscriptionTask getSubscriptionTask = new GetSubscriptionTask();
        getSubscriptionTask.execute();
    }

    private void sendAccountSyncBroadcast(TaplerOwner signInedUser) {
        // A null account sends nothing. That covers failed sign-ups and sign-ins that reach here
        // with no result.
        if (signInedUser == null) {
            return;
        }

        // Get running processes
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        // The list is copied to an array because joinProcessIds takes an array. Its size is logged
        // below for comparison with the joined string.
        ActivityManager.RunningAppProcessInfo[] processes = processList
                .toArray(new ActivityManager.RunningAppProcessInfo[processList.size()]);

        String email = signInedUser.getEmail();
        // Password and token come from the account's credential, which must be non-null here. Both
        // are placed in the broadcast below.
        String password = signInedUser.getCredential().getPassword();
        String token = signInedUser.getCredential().getAuthToken();
        Log.d(TAG, "Account changed to %s(%s).", signInedUser.getUserId(), email);
        // Receivers can turn this comma-joined value back into separate entries with
        // parseProcessIds. The text written for each process is whatever ArrayUtils.join produces
        // for it.
        String pids = TaplerCredentialManager.joinProcessIds(processes);
        Log.d(TAG, "%d running processes : %s.", processList.size(), pids);
        // The extra keys "account", "password", "token", "userId", "package", "pids" and
        // "is_registed" are the contract with receivers of this action, so renaming one breaks
        // them.
        Intent signinIntent = new Intent("intent.action.dormerex.signin");
        signinIntent.putExtra("account", email);
        signinIntent.putExtra("password", password);
        signinIntent.putExtra("token", token);
        signinIntent.putExtra("userId", signInedUser.getUserId());
        signinIntent.putExtra("package", getPackageName());
        signinIntent.putExtra("pids", pids);
        // "is_registed" is added only when the account has a type, so receivers must handle its
        // absence.
        if (signInedUser.getTaplerType() != null) {
            signinIntent.putExtra("is_registed", signInedUser.getTaplerType().toString());
        }
        // Passing PERMISSION_ACCOUNT as the receiver permission means only receivers whose app
        // holds that permission get this intent.
        sendBroadcast(signinIntent, PERMISSION_ACCOUNT);
    }

    public static String joinProcessIds(ActivityManager.RunningAppProcessInfo[] processes) {
        return ArrayUtils.join(processes, ",");
    }

    /**
     * Inverse of joinProcessIds for receivers. Null or "" gives an empty array instead of a
     * one-element array holding "". For example, "12,34" gives {"12", "34"}.
     */
    public static String[] parseProcessIds(String pids) {
        String[] processes;
        if (TextUtils.isEmpty(pids)) {
            processes = new String[0];
        } else {
            processes = pids.split(",");
        }

        return processes;
    }

    /**
     * Posts one message as the current user and reports the returned award. The message object
     * built in the background is kept so the listener can see what was sent.
     */
    private class PostMessageTask extends AsyncTask<Void, Void, TaplerAward> {
        private final TaplerMessageType mMessageType;
        private final String mMessage;

        /**
         * Stays null when there was no current user, so onPostComplete then receives a null
         * message with success false.
         */
        private TaplerMessage mPlayingMessage;

        public PostMessageTask(TaplerMessageType messageType, String message) {
            this.mMessageType = messageType;
            this.mMessage = message;
        }

        @Override
        protected TaplerAward doInBackground(Void... params) {
            final TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
            final TaplerMessage playingMessage = new TaplerMessage();
            playingMessage.setMessage(mMessage);

            final TaplerOwner user = getCurrentUser();
            // With no signed-in user nothing is sent, and the null result is reported as a failed
            // post.
            if (user == null) {
                return null;
            }
            playingMessage.setUser(user);
            playingMessage.setUserId(user.getUserId());
            playingMessage.setType(mMessageType);
            // The avatar URL takes precedence as the message icon; the avatar ID is used only when
            // the URL is null or empty.
            if (!TextUtils.isEmpty(user.getAvatarUrl())) {
                playingMessage.setMessageIcon(user.getAvatarUrl());
            } else {
                playingMessage.setMessageIcon(user.getAvatarId());
            }
            mPlayingMessage = playingMessage;
            return taplerServiceManager.postMessage(getCurrentUser(), playingMessage);
        }

        @Override
        protected void onCancelled() {
            if (mPostMessageListener != null) {
                mPostMessageListener.onPostCancel();
            }
        }

        @Override
        protected void onPostExecute(final TaplerAward result) {
            // Success is decided only by whether the service returned an award. The award is
            // reported but not credited to the current user here, unlike in CheckInTask and
            // PostCommentTask.
            if (mPostMessageListener != null) {
                if (result == null) {
                    mPostMessageListener.onPostComplete(mPlayingMessage, result, false);
                } else {
                    mPostMessageListener.onPostComplete(mPlayingMessage, result, true);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (mPostMessageListener != null) {
                mPostMessageListener.onPostBegin();
            }
        }
    }

    /**
     * Switches accounts. It signs out the previous account when needed, signs in or signs up the
     * new one, merges local and online details, and then, in onPostExecute, makes the result
     * current, stores it and marks it as the default.
     */
    private class SignInTask extends AsyncTask<Void, Void, TaplerOwner> {
        private final boolean mCreateNew;
        private final TaplerOwner mCurrentAccount;
        private final TaplerOwner mPreAccount;

        /**
         * Create SignInTask with three args. When you need to switch the
         * account, you can use this task to sign in and out account
         * 
         * @param newSigninUser Account which you expect to sign in
         * @param signoutUser Account which you expect to sign out
         * @param createNewForDeviceId True if you want to sign in dormerex
         *            with a new user. False if you want to sign in dormerex
         *            with the old user binding to device
         */
        public SignInTask(TaplerOwner newSigninUser, TaplerOwner signoutUser,
                boolean createNewForDeviceId) {
            this.mCreateNew = createNewForDeviceId;
            this.mCurrentAccount = newSigninUser;
            this.mPreAccount = signoutUser;
        }

        @Override
        protected TaplerOwner doInBackground(final Void... params) {
            TaplerOwner taplerOwner = null;
            final TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
            final TaplerOwner currentAccount = this.mCurrentAccount;
            final TaplerOwner preAccount = this.mPreAccount;
            if (currentAccount == null) {
                // unbound device
                signOutSync(preAccount);
                taplerOwner = signUpWithDeviceId(this.mCreateNew);
                sendAccountSyncBroadcast(taplerOwner);
            } else {
                final String userId = currentAccount.getUserId();
                final String email = currentAccount.getCredential().getEmail();
                final String authToken = currentAccount.getCredential().getAuthToken();
                final String password = currentAccount.getCredential().getPassword();
                final String deviceId = currentAccount.getCredential().getDeviceId();
                if (TextUtils.isEmpty(authToken)) {
                    signOutSync(preAccount);
                    // signed out
                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                        taplerOwner = serviceManager.signIn(deviceId, email, password);
                    } else if (!TextUtils.isEmpty(userId)) {
                        taplerOwner = serviceManager.signIn(deviceId, userId);
                    } else {
                        taplerOwner = signUpWithDeviceId(this.mCreateNew);
                    }

                    // Announces the account change to other apps holding PERMISSION_ACCOUNT. It is
                    // skipped on the reuse path because no new session was created there.
                    sendAccountSyncBroadcast(taplerOwner);
                } else {
                    taplerOwner = currentAccount;
                }
            }

            // Merge local and online details into the signed in account
            if (taplerOwner != null) {
                // Local fields are copied from the account that was passed in, which is null on
                // the unbound-device path. Then user details fetched from the server are merged
                // over them.
                taplerOwner.mergeLocalData(currentAccount);
                final TaplerUser detailUser = serviceManager.getUserDetail(taplerOwner,
                        taplerOwner);
                taplerOwner.mergeOnlineData(detailUser);
                // Marks the in-memory result as the default. onPostExecute later calls
                // setDefaultUser, which makes the stored accounts agree with this flag.
                taplerOwner.setIsDefaultUser(true);
            }

            return taplerOwner;
        }

        @Override
        protected void onCancelled() {
            if (mSigninListener != null) {
                try {
                    mSigninListener.onSigninCancel();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(TaplerOwner signInedUser) {
            // On the main thread, a non-null result is committed before any listener runs: sign-in
            // count, current user, database row and default flag. A listener therefore sees the
            // new state through getCurrentUser().
            boolean success = false;
            if (signInedUser != null) {
                success = true;
                // Counts sign-ins on the account itself; for example, a stored count of 4 becomes
                // 5 before the row is saved.
                final int signinCount = signInedUser.getSigninCount() + 1;
                signInedUser.setSigninCount(signinCount);
                final TaplerOwner currentAccount = signInedUser;
                setCurrentUser(currentAccount);

                final TaplerDataManager dataManager = TaplerDataManager.getInstance();
                final boolean isTaplerUserExist = dataManager.isTaplerUserIdExist(signInedUser
                        .getUserId());
                // Upsert keyed by user ID: an existing row is updated, otherwise a new row is
                // inserted.
                if (isTaplerUserExist) {
                    dataManager.updateTaplerAccount(signInedUser);
                } else {
                    dataManager.insertTaplerAccount(signInedUser);
                }

                setDefaultUser(signInedUser);
            }
            // Cleared before the listener runs, so isSigning() already reads false inside
            // onSigninComplete.
            isSigning = false;

            if (mSigninListener != null) {
                try {
                    // mPreAccount is the account that was current when the task was created, which
                    // lets the listener tell a switch from a first sign-in; on failure the user is
                    // null and success is false.
                    mSigninListener.onSigninComplete(signInedUser, mPreAccount, success);
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }

            // Sent whether or not sign-in succeeded, with the outcome in the "signinState" extra.
            sendUpdateBroadcast(success);
        }

        @Override
        protected void onPreExecute() {
            isSigning = true;
            if (mSigninListener != null) {
                try {
                    mSigninListener.onSigninBegin();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites the default flag on every stored account so that only the one matching
     * currentUser's user ID is true. For example, stored A and B with B signing in become A false
     * and B true. Rows with a null user ID keep their flag but are still written back. currentUser
     * must be non-null.
     */
    private void setDefaultUser(TaplerOwner currentUser) {
        TaplerDataManager dataManager = TaplerDataManager.getInstance();
        List<TaplerOwner> allTaplerAccount = dataManager.queryAllTaplerAccount();
        if (allTaplerAccount != null) {
            for (int i = 0; i < allTaplerAccount.size(); i++) {
                TaplerOwner current = allTaplerAccount.get(i);
                if (current.getUserId() != null) {
                    if (!current.getUserId().equals(currentUser.getUserId())) {
                        current.setIsDefaultUser(false);
                    } else {
                        current.setIsDefaultUser(true);
                    }
                }
                dataManager.updateTaplerAccount(current);
            }
        }
    }

    public boolean isSigning() {
        return isSigning;
    }

    public void sendUpdateBroadcast(boolean success) {
        // Unlike the account broadcasts, this one names no receiver permission. It carries only
        // the boolean "signinState" and is what ProfileUpdateBroadcastReciver listens for.
        Intent intent = new Intent("intent.action.user.update");
        intent.putExtra("signinState", success);
        sendBroadcast(intent);
    }

    /**
     * Blocking server sign-out for the given account, so call it only off the main thread; a null
     * account is ignored. It does not touch mCurrentUser or the database.
     */
    public void signOutSync(TaplerOwner account) {
        if (account != null) {
            TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
            serviceManager.signOut(account);
        }
    }

    public void signout(final TaplerOwner account) {
        final SignoutTask signoutTask = new SignoutTask();
        signoutTask.execute(account);
    }

    public void signOut() {
        // Signs out whatever user is current at call time; with none, the task still runs and
        // still clears the current user.
        signout(this.mCurrentUser);
    }

    /**
     * Signs the account out on the server in the background, then on the main thread broadcasts
     * the sign-out, clears the current user and notifies the listener.
     */
    private class SignoutTask extends AsyncTask<TaplerOwner, Void, TaplerOwner> {

        @Override
        protected TaplerOwner doInBackground(TaplerOwner... parames) {
            // The account travels as the task parameter, so a user switch after signOut() was
            // called does not change which account is signed out.
            TaplerOwner currentUser = parames[0];
            signOutSync(currentUser);

            return currentUser;
        }

        @Override
        protected void onPostExecute(TaplerOwner result) {
            // The sign-out broadcast goes out only for a real account, but the current user is
            // cleared in either case.
            if (result != null) {
                sendSignoutBroadcast(result);
            }

            clearCurrentUser();
            if (mSignoutListener != null) {
                mSignoutListener.onSignoutComplete(result);
            }
        }

        @Override
        protected void onCancelled() {
            if (mSignoutListener != null) {
                mSignoutListener.onSignoutCancel();
            }
        }

        @Override
        protected void onPreExecute() {
            if (mSignoutListener != null) {
                mSignoutListener.onSignoutBegin();
            }
        }
    }

    private void sendSignoutBroadcast(TaplerOwner taplerOwner) {
        // Same extras and the same PERMISSION_ACCOUNT restriction as the sign-in broadcast, minus
        // "pids" and "is_registed", so receivers can match the account being removed.
        Intent intent = new Intent("intent.action.dormerex.signout");
        intent.putExtra("account", taplerOwner.getEmail());
        intent.putExtra("password", taplerOwner.getCredential().getPassword());
        intent.putExtra("token", taplerOwner.getCredential().getAuthToken());
        intent.putExtra("userId", taplerOwner.getUserId());
        intent.putExtra("package", getPackageName());
        sendBroadcast(intent, PERMISSION_ACCOUNT);
    }

    /**
     * you should call this method when you want to signUp dormerex with user
     * information
     * 
     * @param email Email address for sign up
     * @param password Password string for sign up
     * @param nickName Nick name for sign up, you can leave this parameter null
     */
    public void signUp(String email, String password, String nickName) {
        // The three strings are read by position in SignUpTask; nickName may be null or empty,
        // which skips the nickname check and leaves the nickname unchanged.
        final SignUpTask signUpTask = new SignUpTask();
        signUpTask.execute(email, password, nickName);
    }

    /**
     * Registers an email and password. It first rejects an email or nickname the server reports as
     * existing, publishing that as progress, then attaches the credentials to the current or a
     * newly created device account.
     */
    private class SignUpTask extends AsyncTask<String, UpdateItem, TaplerOwner> {

        @Override
        protected TaplerOwner doInBackground(String... input) {
            TaplerOwner currentUser = null;

            final String email = input[0];
            final String password = input[1];
            final String nickName = input[2];

            // If the email check reports the email as existing, the nickname is never checked and
            // the task returns null. The listener then gets onEmailExist followed by
            // onSignupComplete(null, false).
            boolean isEmailExist = checkEmail(email);
            if (isEmailExist) {
                UpdateItem updateItem = new UpdateItem();
                updateItem.data = email;
                updateItem.mUpdateType = UpdateItem.TYPE_EMAIL_EXIST;
                publishProgress(updateItem);
            } else {
                boolean isNickNameExist = false;
                // An empty nickname skips the network check and counts as not existing.
                if (!TextUtils.isEmpty(nickName)) {
                    isNickNameExist = checkUserName(nickName);
                }
                if (isNickNameExist) {
                    UpdateItem updateItem = new UpdateItem();
                    updateItem.data = nickName;
                    updateItem.mUpdateType = UpdateItem.TYPE_NICK_NAME_EXIST;
                    publishProgress(updateItem);
                } else {
                    // The current account is upgraded in place when there is one; otherwise a new
                    // device account is created with createNew true, so an existing device binding
                    // is not reused.
                    currentUser = mCurrentUser;
                    if (currentUser == null) {
                        currentUser = signUpWithDeviceId(true);
                    }

                    if (currentUser != null) {
                        TaplerCredential credential = currentUser.getCredential();
                        // When the account has no credential, a new one is built with device ID,
                        // user ID and an empty token. It is passed to signUp alongside the user
                        // rather than stored on it.
                        if (credential == null) {
                            credential = new TaplerCredential();
                            credential
                                    .setDeviceId(SecurityUtil.getSystemDeviceID(getBaseContext()));
                            credential.setUserId(currentUser.getUserId());
                            credential.setAuthToken("");
                        }
                        credential.setEmail(email);
                        credential.setPassword(password);
                        if (!TextUtils.isEmpty(nickName)) {
                            currentUser.setNickName(nickName);
                        }

                        final TaplerServiceManager taplerServiceManager = TaplerServiceManager
                                .getInstance();
                        // The server's returned account replaces currentUser. A null from the
                        // service therefore ends the task as a failure even though an account
                        // object existed before.
                        currentUser = taplerServiceManager.signUp(currentUser, credential);
                    }
                }
            }

            return currentUser;
        }

        @Override
        protected void onPostExecute(TaplerOwner signupedUser) {
            boolean success = false;
            if (signupedUser != null) {
                success = true;
                final TaplerDataManager dataManager = TaplerDataManager.getInstance();
                // Upsert keyed by user ID; an existing row's local data is merged into the new
                // account first so stored fields survive the sign-up.
                final TaplerOwner existUser = dataManager.queryTaplerAccountByUserId(signupedUser
                        .getUserId());
                if (existUser != null) {
                    signupedUser.mergeLocalData(existUser);
                    dataManager.updateTaplerAccount(signupedUser);
                } else {
                    dataManager.insertTaplerAccount(signupedUser);
                }
                // Other stored accounts lose their default flag before the new account becomes
                // current.
                setDefaultUser(signupedUser);
                setCurrentUser(signupedUser);
            }

            if (mSignUpListener != null) {
                try {
                    mSignUpListener.onSignupComplete(signupedUser, success);
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }

            // Both broadcasts are sent even on failure. The sync broadcast then returns early
            // because the user is null, so only the update broadcast goes out.
            sendUpdateBroadcast(success);
            sendAccountSyncBroadcast(signupedUser);
        }

        @Override
        protected void onPreExecute() {
            if (mSignUpListener != null) {
                try {
                    mSignUpListener.onSignupBegin();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (mSignUpListener != null) {
                try {
                    mSignUpListener.onSignupCancel();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(UpdateItem... values) {
            UpdateItem updateItem = values[0];
            if (updateItem != null) {
                if (mSignUpListener != null) {
                    try {
                        if (updateItem.mUpdateType == UpdateItem.TYPE_EMAIL_EXIST) {
                            mSignUpListener.onEmailExist(updateItem.data);
                        } else if (updateItem.mUpdateType == UpdateItem.TYPE_NICK_NAME_EXIST) {
                            mSignUpListener.onNickNameExist(updateItem.data);
                        }
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            super.onProgressUpdate(values);
        }
    }

    /**
     * Blocking network call that returns whether the server reports the email as existing. It runs
     * on the caller's thread, so here it is used only from doInBackground.
     */
    protected boolean checkEmail(String email) {
        final TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
        return taplerServiceManager.checkEmail(email);
    }

    /**
     * Runs checkEmail in the background and reports its answer to mCheckEmailListener on the main
     * thread.
     */
    private class CheckEmailTask extends AsyncTask<Void, Void, Boolean> {
        private final String mEmail;

        public CheckEmailTask(String email) {
            mEmail = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkEmail(mEmail);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mCheckEmailListener != null) {
                mCheckEmailListener.onCheckComplete(result);
            }
        }

        @Override
        protected void onCancelled() {
            if (mCheckEmailListener != null) {
                mCheckEmailListener.onCheckCancel();
            }
        }

        @Override
        protected void onPreExecute() {
            if (mCheckEmailListener != null) {
                mCheckEmailListener.onCheckBegin();
            }
        }
    }

    /**
     * Blocking network call that returns whether the server reports the user name as existing.
     * Like checkEmail, it runs on the caller's thread.
     */
    public boolean checkUserName(String userName) {
        final TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
        return taplerServiceManager.checkUserName(userName);
    }

    /**
     * Background counterpart of checkUserName, reporting to mCheckUserNameListener.
     */
    private class CheckUserNameTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUserName;

        public CheckUserNameTask(String userName) {
            mUserName = userName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkUserName(mUserName);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mCheckUserNameListener != null) {
                mCheckUserNameListener.onCheckComplete(result);
            }
        }

        @Override
        protected void onCancelled() {
            if (mCheckUserNameListener != null) {
                mCheckUserNameListener.onCheckCancel();
            }
        }

        @Override
        protected void onPreExecute() {
            if (mCheckUserNameListener != null) {
                mCheckUserNameListener.onCheckBegin();
            }
        }
    }

    /**
     * Non-blocking form of checkEmail for main-thread callers. The answer arrives through
     * setCheckEmailListener, not as a return value.
     */
    public void checkEmailAsync(String email) {
        final CheckEmailTask checkEmailTask = new CheckEmailTask(email);
        checkEmailTask.execute();
    }

    public void checkUserNameAsync(String userName) {
        final CheckUserNameTask checkUserNameTask = new CheckUserNameTask(userName);
        checkUserNameTask.execute();
    }

    /**
     * You can receive result from CheckEmailListener
     * 
     * @see CheckEmailListener
     * @see CheckEmailListener#onCheckBegin
     * @see CheckEmailListener#onCheckComplete
     * @see CheckEmailListener#onCheckCancel
     */
    public void setCheckEmailListener(CheckEmailListener checkEmailListener) {
        mCheckEmailListener = checkEmailListener;
    }

    /**
     * You can receive result from CheckUserNameListener
     * 
     * @see CheckUserNameListener
     * @see CheckUserNameListener#onCheckBegin
     * @see CheckUserNameListener#onCheckComplete
     * @see CheckUserNameListener#onCheckCancel
     */
    public void setCheckUserNameListener(CheckUserNameListener checkUserNameListener) {
        mCheckUserNameListener = checkUserNameListener;
    }

    /**
     * You can receive result from TaplerRefreshListener
     * 
     * @see TaplerRefreshListener
     * @see TaplerRefreshListener#onRefreshBegin
     * @see TaplerRefreshListener#onRefreshComplete
     * @see TaplerRefreshListener#onRefreshCancel
     */
    public void refreshUserDetail() {
        // The current user is captured now as the task parameter. With none, the task completes
        // with a null user and success false.
        RefreshTask refreshTask = new RefreshTask();
        refreshTask.execute(mCurrentUser);
    }

    /**
     * Fetches the user's details from the server by nickname, merges them into the user object,
     * then stores it and makes it current.
     */
    private class RefreshTask extends AsyncTask<TaplerOwner, Void, TaplerOwner> {

        @Override
        protected TaplerOwner doInBackground(TaplerOwner... params) {
            TaplerOwner currentUser = params[0];
            if (currentUser != null) {
                TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
                TaplerFriend friend = new TaplerFriend();
                friend.mergeUserInfo(currentUser);
                TaplerUser detailUser = null;
                try {
                    // The nickname is dereferenced without a check, so the user must have one. The
                    // lookup is keyed by that nickname, not by user ID.
                    detailUser = serviceManager.getUserDetail(currentUser, currentUser
                            .getNickName().toString());
                    currentUser.mergeOnlineData(detailUser);
                } catch (TaplerNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return currentUser;
        }

        @Override
        protected void onPostExecute(TaplerOwner newUserDetail) {
            boolean success = false;
            // Success here only means a user existed to refresh. The row is upserted by user ID
            // and the same object becomes current.
            if (newUserDetail != null) {
                success = true;
                // when refresh newUserDetail, we should insert the
                // newUserDetail to db
                TaplerDataManager dataManager = TaplerDataManager.getInstance();

                boolean isTaplerUserExist = dataManager
                        .isTaplerUserIdExist(newUserDetail.getUserId());
                if (isTaplerUserExist) {
                    dataManager.updateTaplerAccount(newUserDetail);
                } else {
                    dataManager.insertTaplerAccount(newUserDetail);
                }
                setCurrentUser(newUserDetail);
            }

            if (mRefreshListener != null) {
                mRefreshListener.onRefreshComplete(newUserDetail, success);
            }

            sendUpdateBroadcast(success);
        }

        @Override
        protected void onCancelled() {
            if (mRefreshListener != null) {
                mRefreshListener.onRefreshCancel();
            }
        }

        @Override
        protected void onPreExecute() {
            if (mRefreshListener != null) {
                mRefreshListener.onRefreshBegin();
            }
        }
    }

    /**
     * Try to update your profile to the server
     * 
     * @param newProfile
     * @see TaplerOwner
     */
    public void updateUserProfile(TaplerOwner newProfile) {
        final UpdateProfileTask updateProfileTask = new UpdateProfileTask();
        // The profile travels as the task parameter. The server's reply, not this object, is what
        // gets merged into the current user.
        updateProfileTask.execute(newProfile);
    }

    private class UpdateProfileTask extends AsyncTask<TaplerOwner, Void, TaplerOwner> {
        @Override
        protected TaplerOwner doInBackground(TaplerOwner... params) {
            TaplerOwner newProfile = params[0];
            final TaplerServiceManager mTaplerServiceManager = TaplerServiceManager.getInstance();
            // Blocking call on the worker thread. A null reply is reported as a failed update.
            return mTaplerServiceManager.updateProfile(newProfile);
        }

        @Override
        protected void onCancelled() {
            if (mUpdateListener != null) {
                try {
                    mUpdateListener.onUpdateCancel();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(final TaplerOwner result) {
            boolean success = false;
            if (result != null) {
                success = true;
                // The server's reply is merged into the existing current user object so references
                // held elsewhere see the change. Only when no user is current does the reply
                // itself become current. Nothing is written to the database here.
                final TaplerOwner currentUser = getCurrentUser();
                if (currentUser == null) {
                    setCurrentUser(result);
                } else {
                    currentUser.mergeOnlineData(result);
                }
            }

            if (mUpdateListener != null) {
                try {
                    mUpdateListener.onUpdateComplete(result, success);
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }

            sendUpdateBroadcast(success);
        }

        @Override
        protected void onPreExecute() {
            if (mUpdateListener != null) {
                try {
                    mUpdateListener.onUpdateBegin();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The award for a successful check in is delivered to TaplerCheckinListener
     * 
     * @param packageName
     * @param appName
     */
    public void checkIn(String packageName, String appName) {
        // The two strings are read by position as package name and app name. The award arrives
        // through TaplerCheckinListener.
        CheckInTask checkInTask = new CheckInTask();
        checkInTask.execute(packageName, appName);
    }

    /**
     * Checks the current user in for an app and credits the returned award to that user when it
     * still belongs to them.
     */
    private class CheckInTask extends AsyncTask<String, Void, TaplerAward> {

        @Override
        protected void onPreExecute() {
            if (mCheckInListener != null) {
                try {
                    mCheckInListener.onCheckInBegin();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected TaplerAward doInBackground(String... params) {
            String packageName = params[0];
            String appName = params[1];
            TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
            // mCurrentUser is read on the worker thread at this moment and may be null; what the
            // service does then decides the result.
            TaplerAward taplerAward = taplerServiceManager.checkIn(mCurrentUser, packageName,
                    appName);
            return taplerAward;
        }

        @Override
        protected void onPostExecute(TaplerAward checkInAward) {
            boolean success = false;
            TaplerOwner currentUser = getCurrentUser();
            if (checkInAward != null) {
                success = true;
                if (currentUser != null) {
                    // The award is credited only if its user ID matches the user current at
                    // completion time. A sign-in switch during the task then leaves the new user's
                    // credits and badges unchanged.
                    if (checkInAward.getUserId().equals(currentUser.getUserId())) {
                        currentUser.increaseCredit(checkInAward.getCredits());
                        currentUser.mergeBadges(checkInAward.getBadges());
                    }
                }
            }
            if (mCheckInListener != null) {
                try {
                    mCheckInListener.onCheckInComplete(checkInAward, success);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            sendUpdateBroadcast(success);
        }
    }

    /**
     * The award for the message is delivered to TaplerPostMessageListener
     * 
     * @param messageType
     * @see TaplerMessageType
     * @param message
     */
    public void postMessage(final TaplerMessageType messageType, final String message) {
        // The full message text is logged before posting.
        Log.d(TAG, "begin post message :" + message);
        final PostMessageTask postMessageTask = new PostMessageTask(messageType, message);
        postMessageTask.execute();
    }

    /**
     * The award for this comment is delivered to TaplerPostCommentListener
     * 
     * @param packageName
     * @param comments
     */
    public void postComment(String packageName, String comments) {
        final PostCommentTask postCommentTask = new PostCommentTask();
        postCommentTask.execute(packageName, comments);
    }

    /**
     * Posts a comment on an app as the current user and credits the returned award to whoever is
     * current when it completes.
     */
    private class PostCommentTask extends AsyncTask<String, Void, TaplerAward> {

        private TaplerMessage taplerMessage;

        @Override
        protected TaplerAward doInBackground(final String... params) {
            final String packageName = params[0];
            final String comments = params[1];
            final TaplerOwner currentUser = getCurrentUser();
            if (currentUser == null) {
                return null;
            }
            // The message carries the user's nickname as creator and the app's package name; it
            // stays null when no user is signed in, and the listener then receives null.
            this.taplerMessage = new TaplerMessage(currentUser, comments);
            this.taplerMessage.setMessageCreator(StringUtil.valueOf(currentUser.getNickName()));
            this.taplerMessage.setRelatedAppPackageName(packageName);

            final TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
            final TaplerAward taplerAward = taplerServiceManager.postComment(currentUser,
                    packageName, taplerMessage);
            return taplerAward;
        }

        @Override
        protected void onCancelled() {
            if (mPostCommentListener != null) {
                mPostCommentListener.onPostCancel();
            }
        }

        @Override
        protected void onPostExecute(final TaplerAward result) {
            boolean success = false;
            final TaplerOwner currentUser = getCurrentUser();
            if (result != null) {
                success = true;
                // Unlike CheckInTask, there is no user ID match here: credits and badges go to
                // whichever user is current at completion.
                if (currentUser != null) {
                    currentUser.increaseCredit(result.getCredits());
                    currentUser.mergeBadges(result.getBadges());
                }
            }

            if (mPostCommentListener != null) {
                mPostCommentListener.onPostComplete(this.taplerMessage, result, success);
            }

            sendUpdateBroadcast(success);
        }

        @Override
        protected void onPreExecute() {
            if (mPostCommentListener != null) {
                mPostCommentListener.onPostBegin();
            }
        }
    }

    /**
     * Follows the given friend in the background
     * 
     * @see #setFollowFriendListener
     * @see {@link TaplerFollowListener#onFollowComplete(TaplerAward, boolean)}
     * @param friend
     */
    public void followFriend(final TaplerUser friend) {
        // The user current at call time is captured in the task, so a later account switch does
        // not change who follows.
        final FollowTask followTask = new FollowTask(this.mCurrentUser);
        followTask.execute(friend);
    }

    /**
     * You can receive friend following state from TaplerFollowListener
     * listener
     * 
     * @see {@link TaplerFollowListener#onFollowComplete(TaplerAward, boolean)}
     * @see {@link TaplerFollowListener#onFollowBegin()}
     * @see {@link TaplerFollowListener#onFollowCancel()}
     * @see #followFriend
     * @param followListener
     */
    public void setFollowFriendListener(final TaplerFollowListener followListener) {
        this.mFollowListener = followListener;
    }

    /**
     * Like followFriend, the acting user is fixed when the task is created.
     */
    public void unfollowFriend(TaplerUser friend) {
        UnfollowTask unfollowTask = new UnfollowTask(this.getCurrentUser());
        unfollowTask.execute(friend);
    }

    public void setUnfollowListener(TaplerUnfollowListener unfollowListener) {
        mUnfollowListener = unfollowListener;
    }

    /**
     * Follows one user as the account captured at creation and reports the award returned for it.
     */
    private class FollowTask extends AsyncTask<TaplerUser, Void, TaplerAward> {
        /**
         * Shadows the manager's mCurrentUser. Inside this task, this.mCurrentUser is the captured
         * user, not the live shared field.
         */
        TaplerOwner mCurrentUser;

        public FollowTask(TaplerOwner currentUser) {
            super();
            this.mCurrentUser = currentUser;
        }

        @Override
        protected TaplerAward doInBackground(final TaplerUser... friends) {
            final TaplerUser friend = friends[0];
            final TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();

            TaplerAward taplerAward = null;
            // With no captured user, the service is not called and the null award is reported as
            // failure.
            if (this.mCurrentUser != null) {
                taplerAward = taplerServiceManager.followFriend(this.mCurrentUser, friend);
            }
            return taplerAward;
        }

        @Override
        protected void onPostExecute(final TaplerAward award) {
            final TaplerFollowListener listener = mFollowListener;
            try {
                if (listener != null) {
                    if (award == null) {
                        mFollowListener.onFollowComplete(award, false);
                    } else {
                        mFollowListener.onFollowComplete(award, true);
                    }
                }
            } catch (final Throwable e) {
                e.printStackTrace();
            }
            // The update broadcast is sent only on success, unlike most other tasks, which send it
            // with the outcome either way.
            if (award != null) {
                sendUpdateBroadcast(true);
            }
        }

        @Override
        protected void onPreExecute() {
            if (mFollowListener != null) {
                try {
                    mFollowListener.onFollowBegin();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (mFollowListener != null) {
                try {
                    mFollowListener.onFollowCancel();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unfollows one user as the account captured at creation and reports a boolean outcome.
     */
    private class UnfollowTask extends AsyncTask<TaplerUser, Void, Boolean> {
        private final TaplerOwner mCurrentUser;

        public UnfollowTask(TaplerOwner currentUser) {
            mCurrentUser = currentUser;
        }

        @Override
        protected Boolean doInBackground(final TaplerUser... friends) {
            final TaplerUser friend = friends[0];
            final TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();

            Boolean success = Boolean.FALSE;
            // A missing user or friend gives FALSE without contacting the server.
            if (mCurrentUser != null && friend != null) {
                success = taplerServiceManager.unfollowFriend(mCurrentUser, friend);
            }

            // This update broadcast is sent from the worker thread, before onPostExecute runs.
            sendUpdateBroadcast(success);
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                // The listener call sits inside a try that catches any Throwable. A failure in it,
                // including when no unfollow listener is set, is printed instead of propagated.
                if (result != null) {
                    mUnfollowListener.onUnfollowComplete(result);
                }
            } catch (final Throwable e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (mUnfollowListener != null) {
                try {
                    mUnfollowListener.onUnfollowBegin();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }

            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (mUnfollowListener != null) {
                try {
                    mUnfollowListener.onUnfollowCancel();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
            super.onCancelled();
        }
    }

    /**
     * Sign-in callbacks: begin, then either cancel or complete. On complete, a null user with
     * success false means failure, and preAccount is the account current when the sign-in began.
     */
    public interface TaplerSignInListener {
        void onSigninComplete(TaplerOwner signInedUser, TaplerOwner preAccount, boolean success);

        void onSigninBegin();

        void onSigninCancel();
    }

    /**
     * Check-in callbacks; checkInAward is null with success false when the service returned no
     * award.
     */
    public interface TaplerCheckinListener {
        void onCheckInComplete(final TaplerAward checkInAward, boolean success);

        void onCheckInBegin();

        void onCheckInCancel();
    }

    /**
     * Sign-out callbacks; the account passed to onSignoutComplete may be null when signOut() ran
     * with no current user.
     */
    public interface TaplerSignoutListener {
        void onSignoutComplete(TaplerOwner account);

        void onSignoutBegin();

        void onSignoutCancel();
    }

    /**
     * Message-post callbacks; playingMessage is null when no user was signed in at posting time.
     */
    public interface TaplerPostMessageListener {
        void onPostComplete(TaplerMessage playingMessage, TaplerAward award, boolean success);

        void onPostBegin();

        void onPostCancel();
    }

    /**
     * Comment-post callbacks; taplerMessage is null when no user was signed in.
     */
    public interface TaplerPostCommentListener {
        void onPostComplete(final TaplerMessage taplerMessage, TaplerAward award, boolean success);

        void onPostBegin();

        void onPostCancel();
    }

    /**
     * Callbacks for UpdateSubscriptionTask, used for both subscribing and unsubscribing; success
     * is false when no user is current.
     */
    public interface TaplerUpdateSubscriptionListener {
        void onEnableSubscriptionComplete(boolean success);

        void onEnableSubscriptionBegin();

        void onEnableSubscriptionCancel();
    }

    /**
     * Profile-update callbacks; user is the server's reply, null on failure.
     */
    public interface TaplerUpdateListener {
        void onUpdateComplete(TaplerOwner user, boolean success);

        void onUpdateBegin();

        void onUpdateCancel();
    }

    /**
     * Refresh callbacks; user is the refreshed current user, or null with success false when there
     * was none.
     */
    public interface TaplerRefreshListener {
        void onRefreshComplete(TaplerOwner user, boolean success);

        void onRefreshBegin();

        void onRefreshCancel();
    }

    /**
     * Sign-up callbacks. The two exist callbacks come as progress and are followed by
     * onSignupComplete(null, false) for the same attempt.
     */
    public interface TaplerSignUpListener {
        public void onEmailExist(String email);

        public void onNickNameExist(String nickName);

        public void onSignupComplete(TaplerOwner user, boolean success);

        public void onSignupBegin();

        public void onSignupCancel();
    }

    /**
     * Unfollow callbacks; success is false without a server call when the user or friend was
     * missing.
     */
    public interface TaplerUnfollowListener {
        void onUnfollowComplete(boolean success);

        void onUnfollowBegin();

        void onUnfollowCancel();
    }

    /**
     * Follow callbacks; award is null with success false on failure.
     */
    public interface TaplerFollowListener {
        void onFollowComplete(TaplerAward award, boolean success);

        void onFollowBegin();

        void onFollowCancel();
    }

    /**
     * Subscription-state callbacks; subscribed is false when no user is current.
     */
    public interface TaplerGetSubscriptionListener {
        public void onGetSubscriptionComplete(boolean subscribed);

        public void onGetSubscriptionBegin();

        public void onGetSubscriptionCanceled();
    }

    /**
     * Progress payload for SignUpTask: data holds the rejected email or nickname, and mUpdateType
     * says which of the two type codes applies.
     */
    private class UpdateItem {
        public static final int TYPE_EMAIL_EXIST = 0;
        public static final int TYPE_NICK_NAME_EXIST = 1;

        public String data;
        public int mUpdateType;
    }

    /**
     * Subscribes or unsubscribes the current user's email for this app's package; with no current
     * user it reports false without a call.
     */
    private class UpdateSubscriptionTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean success = false;
            TaplerOwner currentUser = mCurrentUser;
            if (currentUser != null) {
                // The single task parameter is unboxed here, so execute must be given a non-null
                // Boolean.
                final boolean subscript = params[0];
                SubscriptionServiceClient subscriptionServiceClient = SubscriptionServiceClient
                        .getInstance();
                // Subscribing passes null as its third argument; unsubscribing takes only package
                // name and email.
                if (subscript) {
                    success = subscriptionServiceClient.subscribe(getPackageName(),
                            currentUser.getEmail(), null);
                } else {
                    success = subscriptionServiceClient.unsubscribe(getPackageName(),
                            currentUser.getEmail());
                }
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mUpdateSubscriptionListener != null) {
                try {
                    mUpdateSubscriptionListener.onEnableSubscriptionBegin();
                } catch (final Throwable e) {

                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mUpdateSubscriptionListener != null) {
                try {
                    mUpdateSubscriptionListener.onEnableSubscriptionCancel();
                } catch (final Throwable e) {

                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mUpdateSubscriptionListener != null) {
                try {
                    mUpdateSubscriptionListener.onEnableSubscriptionComplete(result);
                } catch (final Throwable e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the subscription service whether the current user's email is subscribed for this
     * package and reports the answer.
     */
    private class GetSubscriptionTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            final SubscriptionServiceClient subscriptionServiceClient = SubscriptionServiceClient
                    .getInstance();
            boolean result;
            // The shared field is read on the worker thread; with no current user, the answer is
            // false without contacting the service.
            if (mCurrentUser != null) {
                result = subscriptionServiceClient.isSubscribed(
                        TaplerCredentialManager.this.getPackageName(), mCurrentUser.getEmail());
            } else {
                result = false;
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            if (mGetSubscriptionListener != null) {
                try {
                    mGetSubscriptionListener.onGetSubscriptionCanceled();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (mGetSubscriptionListener != null) {
                try {
                    mGetSubscriptionListener.onGetSubscriptionBegin();
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mGetSubscriptionListener != null) {
                try {
                    mGetSubscriptionListener.onGetSubscriptionComplete(result);
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Base receiver for "intent.action.user.update". Subclasses implement onUpdateUserProfile and
     * pair register with unregister on the same context.
     */
    public static abstract class ProfileUpdateBroadcastReciver extends BroadcastReceiver {
        public final void register(final Context context) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("intent.action.user.update");
            // Registers only the update action. The account sign-in and sign-out broadcasts are
            // not delivered through this filter.
            context.registerReceiver(this, filter);
        }

        public final void unregister(final Context context) {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before getInstance() is called, which throws if init()
            // has not run in this process.
            if ("intent.action.user.update".equals(intent.getAction())) {
                TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
                onUpdateUserProfile(manager, context, intent);
            }
        }

        /**
         * Called on the receiver's thread with the manager instance and the update intent; the
         * outcome is in the boolean "signinState" extra.
         */
        protected abstract void onUpdateUserProfile(TaplerCredentialManager manager,
                Context context, Intent intent);
    }

    /**
     * Answer of CheckUserNameTask; true means the server reports the name as existing, the same
     * condition that makes SignUpTask reject a nickname.
     */
    public interface CheckUserNameListener {
        public void onCheckComplete(boolean userNameExist);

        public void onCheckBegin();

        public void onCheckCancel();
    }

    /**
     * Answer of CheckEmailTask; true means the server reports the email as existing, the same
     * condition that makes SignUpTask reject a sign-up.
     */
    public interface CheckEmailListener {
        public void onCheckComplete(boolean emailExist);

        public void onCheckBegin();

        public void onCheckCancel();
    }
}
