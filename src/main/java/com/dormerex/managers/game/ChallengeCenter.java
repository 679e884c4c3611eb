/*
 * Exposes challenge operations (create, list, accept, decline, cancel, update, resend and result
 * submission) in two forms: static methods that check initialization and call the ChallengeManager
 * synchronously, and instance methods that fill in the package name, version code and current user
 * and then start an AsyncTask. Each task's doInBackground calls a static form, and its
 * onPreExecute, onPostExecute and onCancelled report to the matching listener field. init must run
 * first, because it stores the Context and the ChallengeManager in static fields that nearly every
 * path reads. Squares registered through registerChallengeSquare keep their metadata, accept
 * action and result-judging action in static maps keyed by square id. Accepted challenges are
 * cached by challenge id so that a later score submission can find the challenge, judge it with
 * its square's SubmitResultAction and drop it once the server returns a result.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.Challenge;
import com.dormerex.model.ChallengeResult;
import com.dormerex.model.ChallengeSquare;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.ResultOrError;
import com.dormerex.services.WebServiceError;
import com.dormerex.util.Log;
import com.dormerex.view.AutoLoadAdapter;

import java.util.HashMap;
import java.util.List;

@SdkExportModules(SdkModule.Challenge)
public class ChallengeCenter {

    /**
     * Tag passed to Log for the messages this class writes.
     */
    private static final String TAG = ChallengeCenter.class.getSimpleName();
    /**
     * Set only by init. checkState and getInstance test it to decide whether the class is usable.
     */
    private static ChallengeCenter sChallengeCenter;
    /**
     * Assigned by the private constructor. Every static operation forwards to it after checkState
     * passes.
     */
    private static ChallengeManager sChallengeManager;
    /**
     * Assigned by the private constructor. It supplies the package name and PackageManager, and is
     * the context for the Toast messages.
     */
    private static Context sContext;
    /**
     * These three listeners are static, while the listeners below are instance fields; the tasks
     * read either kind when a callback fires, not when the task is created.
     */
    private static CreateChallengeListener sCreateChallengeListener;
    private static AcceptChallengeListener sAcceptChallengeListener;
    private static LoadListListener<Challenge> sLoadChallengeListener;
    /**
     * Instance fields despite the s prefix. The inner task classes reach them through the
     * ChallengeCenter instance that started the task.
     */
    private SubmitChallengeListener sSubmitChallengeListener;
    private LoadListListener<Challenge> sLoadUserChallengeListener;
    private SendChallengeListener sSendChallengeListener;
    private DeclineChallengeListener sDeclineChallengeListener;
    private LoadListListener<Challenge> sLoadHistoryListener;
    private CancelChallengeListener sCancelChallengeListener;
    private UpdateChallengeListener sUpdateChallengeListener;
    /**
     * Display flags, both true by default. This class only stores them and hands them back through
     * their getters.
     */
    private boolean mIsSquareTitleVisible = true;
    private boolean mIsCreatorRankVisible = true;

    /**
     * Square metadata keyed by square id, filled by registerChallengeSquare and emptied only by
     * clearChallengeSquare.
     */
    private static HashMap<String, ChallengeSquare> sSquareCache = new HashMap<String, ChallengeSquare>();
    /**
     * Accept actions keyed by square id. It is kept separate from sSquareCache, so clearing
     * squares leaves these entries in place.
     */
    private static HashMap<String, AcceptChallengeAction> sAcceptActionCache = new HashMap<String, AcceptChallengeAction>();
    /**
     * Result-judging actions keyed by square id. sutmitChallengeResult looks them up through the
     * accepted challenge's getSquareId.
     */
    private static HashMap<String, SubmitResultAction> sSubmitResultActionCache = new HashMap<String, SubmitResultAction>();
    /**
     * Challenges the server returned on a successful accept, keyed by challenge id. An entry is
     * added in AcceptChallengeTask.onPostExecute and removed after a submission succeeds.
     */
    private static HashMap<String, Challenge> sAcceptedChallengeCache = new HashMap<String, Challenge>();

    /**
     * Most recently accepted challenge, used as the default target of submitChallengeResult(long,
     * String). It is cleared only when that same id is removed.
     */
    private static Challenge sCurrentAcceptedChallenge;

    /**
     * Returns null for an id that was never accepted, or whose result was already submitted
     * successfully.
     */
    public static Challenge getAcceptedChallenge(String challengeId) {
	return sAcceptedChallengeCache.get(challengeId);
    }

    /**
     * Makes the challenge current as well as caching it. If A and then B are accepted, B becomes
     * current while A stays reachable by its id.
     */
    public static void addAcceptedChallenge(String challengeId, Challenge acceptedChallenge) {
	sCurrentAcceptedChallenge = acceptedChallenge;
	sAcceptedChallengeCache.put(challengeId, acceptedChallenge);
    }

    /**
     * The current challenge is cleared only if its id matches. Example: accept A, then B, then
     * submit A; A leaves the cache but B stays current, so the next no-id submission still targets
     * B.
     */
    public static void removeAcceptedChallenge(String challengeId) {
	if (sCurrentAcceptedChallenge != null) {
	    if (sCurrentAcceptedChallenge.getChallengeId().equals(challengeId)) {
		sCurrentAcceptedChallenge = null;
	    }
	}
	sAcceptedChallengeCache.remove(challengeId);

    }

    /**
     * Returns the judging action registered for the square, or null if none was registered.
     */
    public static SubmitResultAction getChallengeResultAction(String squareId) {
	return sSubmitResultActionCache.get(squareId);
    }

    /**
     * put replaces any action already registered under the same square id.
     */
    public static void addChallengeResultAction(String squareId, SubmitResultAction submitResultAction) {
	sSubmitResultActionCache.put(squareId, submitResultAction);
    }

    /**
     * @param context Pass in the context object.
     * @param apiKey  Pass in your game's api key.
     * @param apkSecret Pass in your game's api secret.
     * @return An singleton of ChallengeCenter.
     */
    public static ChallengeCenter init(Context context, String apiKey, String apkSecret)
    {
	// Only the first call constructs the instance. Later calls return it unchanged and ignore
	// their context, key and secret.
	if (sChallengeCenter == null) {
	    sChallengeCenter = new ChallengeCenter(context, apiKey, apkSecret);
	}
	return sChallengeCenter;
    }

    /**
     * Writes to static fields, so constructing the instance also configures every static
     * operation.
     */
    private ChallengeCenter(Context context, String apiKey, String apiSecret) {
	sContext = context;
	sChallengeManager = ChallengeManager.init(context, apiKey, apiSecret);
    }

    /**
     * Never creates the instance. Before init it throws rather than returning null.
     */
    public static ChallengeCenter getInstance() {
	if (sChallengeCenter == null) {
	    throw new IllegalStateException(
		    "ChallengeCenter is not initialized, please call ChallengeCenter.init(java.lang.String, java.lang.String) first.");
	} else {
	    return sChallengeCenter;
	}
    }

    /**
     * Only stored here, for code that reads it back through isSquareTitleVisible.
     */
    public void setSquareTitleVisible(boolean visible) {
	mIsSquareTitleVisible = visible;
    }

    public boolean isSquareTitleVisible() {
	return mIsSquareTitleVisible;
    }

    /**
     * Only stored here, for code that reads it back through isCreatorRankVisible.
     */
    public void setCreatorRankVisible(boolean visible) {
	mIsCreatorRankVisible = visible;
    }

    public boolean isCreatorRankVisible() {
	return mIsCreatorRankVisible;
    }

    /**
     * Tasks read the listener when each callback fires, so swapping or nulling it while a task
     * runs changes who hears the rest of that task; with null the task reports nothing.
     */
    public void setCreateChallengeListener(CreateChallengeListener createChallengeListener) {
	ChallengeCenter.sCreateChallengeListener = createChallengeListener;
    }

    public void setAcceptChallengeListener(AcceptChallengeListener acceptChallengeListener) {
	ChallengeCenter.sAcceptChallengeListener = acceptChallengeListener;
    }

    public void setLoadChallengeListener(LoadListListener<Challenge> loadChallengeListener) {
	ChallengeCenter.sLoadChallengeListener = loadChallengeListener;
    }

    /**
     * Stored on this instance. Only tasks started from this instance see it.
     */
    public void setSubmitChallengeListener(SubmitChallengeListener submitChallengeListener) {
	this.sSubmitChallengeListener = submitChallengeListener;
    }

    public void setLoadUserChallengeListener(LoadListListener<Challenge> loadChallengeListener) {
	this.sLoadUserChallengeListener = loadChallengeListener;
    }

    public void setSendChallengeListener(SendChallengeListener sendChallengeListener) {
	this.sSendChallengeListener = sendChallengeListener;
    }

    public void setDeclineChallengeListener(DeclineChallengeListener declineChallengeListener) {
	this.sDeclineChallengeListener = declineChallengeListener;
    }

    public void setLoadHistoryListener(LoadListListener<Challenge> loadHistoryListener) {
	this.sLoadHistoryListener = loadHistoryListener;
    }

    public void setCancelChallengeListener(CancelChallengeListener cancelChallengeListener) {
	this.sCancelChallengeListener = cancelChallengeListener;
    }

    public void setUpdateChallengeListener(UpdateChallengeListener updateChallengeListener) {
	this.sUpdateChallengeListener = updateChallengeListener;
    }

    /**
     * Title and description are not checked and may be empty or null; only the id and both actions
     * are required. Registering the same id again replaces all three entries.
     */
    public static void registerChallengeSquare(String squareId, String squareTitle, String squareDescription,
				     AcceptChallengeAction acceptChallengeAction, SubmitResultAction submitResultAction) {
	if (TextUtils.isEmpty(squareId)) {
	    throw new IllegalArgumentException(
		    "squareId must not be empty,if you did not have square id,please get one from mobosqure site");
	}
	if (acceptChallengeAction == null) {
	    throw new IllegalArgumentException(
		    "acceptChallengeAction must not be null,this action will tell sdk what to do when player accept one challenge");
	}
	if (submitResultAction == null) {
	    throw new IllegalArgumentException(
		    "submitResultAction must not be null,this can judge the result after submit score the one accepted challenge.you can new a class SubmitResultActionHighScoreWin or SubmitResultActionHighScoreLose for convenience");
	}

	// The metadata object is built fresh on each call, so a re-registration does not keep the old
	// title or description.
	ChallengeSquare challengeSquare = new ChallengeSquare();
	challengeSquare.setSquareId(squareId);
	challengeSquare.setSquareDescription(squareDescription);
	challengeSquare.setSquareTitle(squareTitle);

	sSquareCache.put(squareId, challengeSquare);
	// Both actions are stored under the same squareId. A later submission finds its judge through
	// the accepted challenge's square id, so the two ids must match exactly.
	addAcceptChallengeAction(squareId, acceptChallengeAction);
	addChallengeResultAction(squareId, submitResultAction);
    }

    public static AcceptChallengeAction getAcceptChallengeAction(String squareId) {
	return sAcceptActionCache.get(squareId);
    }

    public static void addAcceptChallengeAction(String squareId, AcceptChallengeAction acceptChallengeAction) {
	sAcceptActionCache.put(squareId, acceptChallengeAction);
    }

    /**
     * Removes only the accept action. The square metadata and the result action stay registered.
     */
    public static void removeAcceptChallengeAction(String squareId) {
	if (sAcceptActionCache.containsKey(squareId)) {
	    sAcceptActionCache.remove(squareId);
	}
    }

    public static ChallengeSquare getRegistedChallengeSquare(String squareId) {
	return sSquareCache.get(squareId);
    }

    /**
     * Clears only the metadata. Accept and result actions registered earlier are still returned by
     * their getters.
     */
    public static void clearChallengeSquare() {
	sSquareCache.clear();
    }

    /**
     * Guards the static operations. The instance methods rely on it only where they call it or
     * reach a static method that does.
     */
    private static void checkState() {
	if (sChallengeCenter == null) {
	    throw new IllegalStateException(
		    "ChallengeCenter is not initialized, please call ChallengeCenter.init(java.lang.String, java.lang.String) first.");
	}
    }

    /**
     * Create one challenge.
     * @param packageName Pass in the package name.
     * @param versionCode Pass in the version code of the application app.
     * @param owner Pass in the current user.
     * @param squareId Pass in the challenge square ID
     * @param shout Pass in the challenge shoutMessage.
     * @param stake Pass in the stake score of this challenge.
     * @param scoreAndRank Pass in the current user's score and score data when creating this challenge.
     * @return An object of ResultOrError is returned.
     */
    public static ResultOrError<Challenge> createChallenge(String packageName, int versionCode, TaplerOwner owner,
						    String squareId, String shout, int stake,
						    GameRankingItem scoreAndRank) {
	// Forwards with a trailing null that this overload never fills. The returned object carries
	// either the created challenge or a WebServiceError.
	checkState();
	return sChallengeManager.createChallenge(packageName, versionCode, owner, squareId, shout, stake,
		scoreAndRank,null);
    }

    /**
     * Version code falls back to 0 when the PackageManager cannot find the package; the failure is
     * logged and creation still goes ahead.
     */
    public void createChallenge(String squareId, String shout, int stake, GameRankingItem scoreAndRank) {
	String packageName = sContext.getPackageName();
	int versionCode = 0;
	try {
	    PackageInfo info = sContext.getPackageManager().getPackageInfo(packageName, 0);
	    versionCode = info.versionCode;
	} catch (PackageManager.NameNotFoundException e) {
	    Log.e(TAG, "Fail to get version code");
	}
	// The current user is read on the calling thread at call time, so a later change of user does
	// not affect this task.
	TaplerOwner owner =  TaplerCredentialManager.getInstance().getCurrentUser();


	CreateChallengeTask createChallengeTask = new CreateChallengeTask(packageName, versionCode, owner, squareId, shout,
		stake, scoreAndRank);

	// AsyncTask runs onPreExecute on the calling thread, doInBackground on a worker thread and
	// onPostExecute on the main thread, so execute must be called from the main thread.
	createChallengeTask.execute();

    }

    /**
     * Wraps the raw score and score data in a GameRankingItem with no user set. For example, a
     * score of 1200 with data "lvl3" becomes the creator score of the new challenge.
     */
    public void createChallenge(String squareId, String shout, int stake, long creatorScore, String creatorScoreData) {
	GameRankingItem rankingItem = new GameRankingItem();
	rankingItem.setScore(creatorScore);
	rankingItem.setScoreData(creatorScoreData);
	createChallenge(squareId, shout, stake, rankingItem);
    }

    /**
     * List the challenges of this app.
     * @param squareId Pass in the challenge square ID
     * @param sortOrder Pass in the sort order.
     * @param startIndex Pass in the result start index.
     * @param resultSize Pass in the result size.
     * @return The challenges associated with this app are returned.
     */
    public static List<Challenge> getChallenges(String squareId, String sortOrder,int startIndex,int resultSize) {
	// Passes this app's package name together with the caller's square id, sort order and paging
	// window.
	checkState();
	String packageName = sContext.getPackageName();

	return sChallengeManager.getChallenges(packageName, squareId, sortOrder,startIndex,resultSize);

    }

    /**
     * Passes null in place of a square id. Everything else matches getChallenges.
     */
    public static List<Challenge> getAllChallenges(String sortOrder,int startIndex,int resultSize) {
	checkState();
    	String packageName = sContext.getPackageName();
	return sChallengeManager.getChallenges(packageName, null, sortOrder,startIndex,resultSize);
    }
    
    /**
     * Loads only the first page: start index 0 and AutoLoadAdapter.ITEM_COUNT_PER_PAGE items.
     */
    public void loadAllChallenges( String sortOrder) {
	LoadChallengeTask loadChallengeTask = new LoadChallengeTask(sortOrder);
	loadChallengeTask.execute();
    }

    /**
     * Accept one challenge to compete with others.
     * @param challenge Pass in the challenge.
     * @param currentUser Pass in the current user.
     * @param userrRankingItem Pass in the current user's ranking item.
     * @return An object of ResultOrError is returned.
     */
    public static ResultOrError<Challenge> acceptChallenge(Challenge challenge, TaplerOwner currentUser, GameRankingItem userrRankingItem) {
    	// Unlike cancelChallenge and submitChallengeResult, it does not check its arguments for
    	// null before forwarding.
    	checkState();
	return sChallengeManager.acceptChallenge(challenge, currentUser, userrRankingItem);
    }

    /**
     * Accept one challenge to compete with others.
     *
     * @param challenge       Pass in the challenge.
     * @param userRankingItem Pass in the current user's ranking item.
     */
    public void acceptChallenge(Challenge challenge, GameRankingItem userRankingItem) {
	// Checks state before reading the current user, so an uninitialized class fails here instead
	// of inside the task.
	checkState();
	TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();
	AcceptChallengeTask acceptchallengeTask = new AcceptChallengeTask(challenge, owner,userRankingItem);
	acceptchallengeTask.execute();

    }

    /**
     * Accepts without a ranking item; null is passed through to the manager.
     */
    public void acceptChallenge(Challenge challenge) {
	acceptChallenge(challenge,null);
    }

    /**
     * Forwards without checking its arguments.
     */
    public static ResultOrError<Challenge> declineChallenge(Challenge challenge, TaplerOwner currentUser) {
	checkState();
	return sChallengeManager.declineChallenge(challenge, currentUser);
    }

    /**
     * The current user is captured now. The task's outcome goes to the decline listener.
     */
    public void declineChallenge(Challenge challenge) {
	TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();
	DeclineChallengeTask declineChallengeTask = new DeclineChallengeTask(challenge, owner);
	declineChallengeTask.execute();
    }

    /**
     * get current user's challenges.
     *
     * @param squareId   Pass in the challenge square ID.
     * @param startIndex Pass in the result start index.
     * @param resultSize Pass in the result size.
     * @return An list of Challenge is returned.
     */
    public static List<Challenge> getUserChallenges(String squareId, int startIndex, int resultSize) {
	// Scopes the query by this app's package name and the user signed in at call time.
	checkState();
	String packageName = sContext.getPackageName();
	TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();
	return sChallengeManager.getUserChallenges(packageName, squareId, owner, startIndex, resultSize);

    }

    /**
     * @param startIndex
     * @param resultSize
     * @return An list of Challenge is returned.
     */
    public static List<Challenge> getUserChallenges(int startIndex, int resultSize) {
	// Passes null as the square id.
	return getUserChallenges(null, startIndex, resultSize);
    }

    public void loadUserChallenges(String squareId) {

	LoadUserChallengeTask loadUserChallengeTask = new LoadUserChallengeTask(squareId);
	loadUserChallengeTask.execute();

    }

    public void loadUserChallenges() {
	loadUserChallenges(null);
    }

    /**
     * Get current user's challenge history.
     *
     * @param squareId   Pass in the challenge square ID.
     * @param startIndex Pass in the result start index.
     * @param resultSize Pass in the result size.
     * @return An list of Challenge is returned.
     */
    public static List<Challenge> getUserChallengeHistory(String squareId, int startIndex, int resultSize) {
	checkState();
	String packageName = sContext.getPackageName();
	TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();
	return sChallengeManager.getUserChallengeHistory(packageName, squareId, owner, startIndex, resultSize);

    }
    
    /**
     * checkState runs here and again in the overload it calls; the second check passes whenever
     * the first does.
     */
    public static List<Challenge> getUserChallengeHistory(int startIndex, int resultSize) {

    	checkState();
	return getUserChallengeHistory(null, startIndex, resultSize);

    }

    /**
     * Always the first page of history, with no square filter.
     */
    public void loadUserChallengeHistory() {
	LoadHistoryTask loadHistoryTask = new LoadHistoryTask();
	loadHistoryTask.execute();
    }

    /**
     * Cancel one open user challeng.
     *
     * @param challenge   Pass in the challenge.
     * @param currentUser Pass in the current user.
     * @return An object of ResultOrError is returned.
     */
    public static ResultOrError<Challenge> cancelChallenge(Challenge challenge, TaplerOwner currentUser) {
	// When reached through CancelChallengeTask, these argument exceptions are thrown inside
	// doInBackground rather than being reported to the cancel listener.
	checkState();
	if (challenge == null) {
	    throw new IllegalArgumentException("challenge must not be null.");
	}
	if (currentUser == null) {
	    throw new IllegalArgumentException("currentUser must not be null");
	}
	return sChallengeManager.cancelChallenge(challenge, currentUser);
    }

    /**
     * The current user is captured at call time and checked for null only later, on the worker
     * thread.
     */
    public void cancelChallenge(Challenge challenge) {
	TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();
	CancelChallengeTask cancelChallengeTask = new CancelChallengeTask(challenge, owner);
	cancelChallengeTask.execute();
    }

    /**
     * Interface for updating a challenge
     * @param challengeId Pass in the challenge Id that will be updated.
     * @param packageName Pass in the package name.
     * @param versionCode Pass in the version code of this app.
     * @param owner Pass in the current user.
     * @param squareId Pass in the challenge square ID.
     * @param shout Pass in the new challenge shoutMessage.
     * @param stake Pass in the new stake score.
     * @return An object of ResultOrError is returned.
     */
    public static ResultOrError<Challenge> updateChallenge(String challengeId, String packageName, int versionCode,
						    TaplerOwner owner, String squareId, String shout, int stake) {
	// Forwards with a trailing null, matching the static createChallenge.
	checkState();
	return sChallengeManager.updateChallenge(challengeId, packageName, versionCode, owner, squareId, shout, stake,null);
    }

    /**
     * Derives the package name, version code and current user the same way createChallenge does,
     * including the fallback version code of 0.
     */
    public void updateChallenge(String challengeId, String squareId, String shout, int stake) {
	String packageName = sContext.getPackageName();
	int versionCode = 0;
	try {
	    PackageInfo info = sContext.getPackageManager().getPackageInfo(packageName, 0);
	    versionCode = info.versionCode;
	} catch (PackageManager.NameNotFoundException e) {
	    Log.e(TAG, "Fail to get version code");
	}
	TaplerOwner owner =  TaplerCredentialManager.getInstance().getCurrentUser();

	UpdateChallengeTask updateChallengeTask = new UpdateChallengeTask(challengeId, packageName, versionCode, owner, squareId,
		shout, stake);
	updateChallengeTask.execute();
    }

    /**
     * Interface for submitting the result of a challenge.
     *
     * @param challenge   Pass in the challenge.
     * @param currentUser Pass in the current user.
     * @param result      Pass in the challenge result something like win, lose or draw.
     * @param score       Pass in the current user's score.
     * @return An object of ResultOrError is returned.
     */
    public static ResultOrError<Challenge> submitChallengeResult(Challenge challenge, TaplerOwner currentUser, int result,
							  GameRankingItem score) {
	// Both null checks run on the worker thread when called from SutmitChallengeTask.
	checkState();

	if (challenge == null) {
	    throw new IllegalArgumentException("challenge must not be null.");
	}
	if (currentUser == null) {
	    throw new IllegalArgumentException("currentUser must not be null.");

	}
	return sChallengeManager.submitChallengeResult(challenge, currentUser, result, score);
    }

    /**
     * Submits the score for the most recently accepted challenge.
     */
    public void submitChallengeResult(long score,String scoreData) {
	// With no challenge accepted in this process, the player sees a Toast and nothing is sent to
	// the server.
	if(sCurrentAcceptedChallenge != null){
	    Log.i(TAG, "Going to submit result at challenge :" + sCurrentAcceptedChallenge.getChallengeId());
	    sutmitChallengeResult(sCurrentAcceptedChallenge.getChallengeId(), score, scoreData);
	}else {
	    Toast.makeText(sContext, "Accept a challenge first,or use sutmitChallengeResult(String challengeId,long score,String customScore)",
		    Toast.LENGTH_LONG).show();
	}
    }

    /**
     * Judges the result with the square's SubmitResultAction and submits the receiver's score.
     */
    public void sutmitChallengeResult(String challengeId,long score,String customScore) {
	// Example: the creator scored 500, this player scores 700, and the square registered
	// SubmitResultActionHighScoreWin; the judge returns CREATOR_LOSE, so RESULT_CREATOR_LOSE is
	// sent. If the square has no action, or the challenge has no creator score, the result stays
	// RESULT_UNKNOWN and the score is still submitted.
	Challenge acceptedChallenge = getAcceptedChallenge(challengeId);
	
	TaplerOwner owner =  TaplerCredentialManager.getInstance().getCurrentUser();

	int challengeResult = Challenge.RESULT_UNKNOWN;
	if (acceptedChallenge != null) {
	    // Mutates the cached challenge object itself, so the receiver is set on it even if the
	    // submission later fails.
	    acceptedChallenge.setReceiver(owner);
	    GameRankingItem creatorScore = acceptedChallenge.getCreatorScore();
	    // Looked up by the challenge's own square id, so the square must have been registered in
	    // this process under that exact id.
	    SubmitResultAction submitResultAction = sSubmitResultActionCache.get(acceptedChallenge.getSquareId());
	    if (submitResultAction != null) {
		if (creatorScore != null) {
		    ChallengeResult resultJudgeByDev = submitResultAction.onJudgingResult(creatorScore.getScore(), score,
			    creatorScore.getScoreData(), customScore);
		    // A null or UNKNOWN verdict leaves RESULT_UNKNOWN. The branches below map the three
		    // judged outcomes onto the Challenge result codes.
		    if ((resultJudgeByDev != null) && (resultJudgeByDev != ChallengeResult.UNKNOWN)) {
			if (resultJudgeByDev == ChallengeResult.CREATOR_WIN) {
			    challengeResult = Challenge.RESULT_CREATOR_WIN;
			} else if (resultJudgeByDev == ChallengeResult.CREATOR_LOSE) {
			    challengeResult = Challenge.RESULT_CREATOR_LOSE;
			} else if (resultJudgeByDev == ChallengeResult.DRAW) {
			    challengeResult = Challenge.RESULT_DRAW;
			}
		    } else {
			challengeResult = Challenge.RESULT_UNKNOWN;
		    }
		}
	    }
	    // The result is stored on the challenge before the task starts, and the same value is also
	    // passed to the task separately.
	    acceptedChallenge.setResult(challengeResult);
	    // The receiver's score is tied to the current user, unlike the creator item built by
	    // createChallenge(String, String, int, long, String).
	    GameRankingItem receiverScore = new GameRankingItem();
	    receiverScore.setScore(score);
	    receiverScore.setScoreData(customScore);
	    receiverScore.setUser(owner);

	    SutmitChallengeTask sutmitChallengeTask = new SutmitChallengeTask(acceptedChallenge, owner, challengeResult,
		   receiverScore);

	    // The cache entry stays until SutmitChallengeTask sees a non-null result, so after a
	    // failure the same challenge id can be submitted again.
	    sutmitChallengeTask.execute();
	} else {
	    // Reached when the id was never accepted in this process, or when its result was already
	    // submitted successfully.
	    Toast.makeText(sContext, "Could not found accepted challenge with the specified challenge id.",
		    Toast.LENGTH_LONG).show();
	}
    }

    /**
     * Deletes the expired challenge and creates it again for the current user.
     */
    public void sendChallengeAgain(Challenge challenge) {
	// The current user is captured now and becomes the creator of the new challenge.
	TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();

	SendChallengeTask sendChallengeTask = new SendChallengeTask(challenge, owner);
	sendChallengeTask.execute();
    }

    /**
     * Delete the expired challenges.
     * 
     * @param challenge
     * @param currentUser
     * @return An object of ResultOrError is returned
     */
    public static ResultOrError<Challenge> deleteExpiredChallenge(Challenge challenge, TaplerOwner currentUser) {
	// The returned value carries the deleted challenge or an error.
	checkState();
	return sChallengeManager.deleteExpiredChallenge(challenge, currentUser);
    }

    /**
     * Checks no state itself; the overload it delegates to does.
     */
    public static ResultOrError<Challenge> deleteExpiredChallenge(Challenge challenge) {
	TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();
	return deleteExpiredChallenge(challenge, owner);
    }

    /**
     * Holds the arguments, captured at construction, for one creation request, and reports to the
     * static create listener.
     */
    private class CreateChallengeTask extends AsyncTask<Void, Void, ResultOrError<Challenge>> {

	private final String mPackageName;
	private final int mVersionCode;
	private final TaplerOwner mOwner;
	private final String mSquareId;
	private final String mShout;
	private final int mStake;
	private final GameRankingItem mScoreAndRank;

	private CreateChallengeTask(String packageName, int versionCode, TaplerOwner owner, String squareId, String shout,
							int stake, GameRankingItem scoreAndRank) {
	    this.mPackageName =packageName;
	    this.mVersionCode = versionCode;
	    this.mOwner = owner;
	    this.mSquareId = squareId;
	    this.mShout = shout;
	    this.mStake = stake;
	    this.mScoreAndRank = scoreAndRank;
	}
	@Override
	protected ResultOrError<Challenge> doInBackground(Void... params) {
	    return ChallengeCenter.createChallenge(mPackageName, mVersionCode, mOwner, mSquareId,
		    mShout, mStake, mScoreAndRank);
	}

	@Override
	protected void onPostExecute(ResultOrError<Challenge> result) {
	    if (sCreateChallengeListener != null) {
		if (result != null) {
		    if (result.getResult() != null) {
			sCreateChallengeListener.onCreateSuccess(result.getResult());
		    } else {
			sCreateChallengeListener.onCreateFail(result.getError());
		    }
		} else {
		    sCreateChallengeListener.onNetworkError();
		}
	    }
	}

	@Override
	protected void onPreExecute() {
	    if (sCreateChallengeListener != null) {
		sCreateChallengeListener.onCreateBegin();
	    }
	}

	@Override
	protected void onCancelled() {
	    if (sCreateChallengeListener != null) {
		sCreateChallengeListener.onCreateCancel();
	    }
	}

    }

    /**
     * Runs one accept request. On success it also registers the returned challenge so that its
     * result can be submitted later.
     */
    private class AcceptChallengeTask extends AsyncTask<Void, Void, ResultOrError<Challenge>> {
	private final Challenge mChallenge;
	private final TaplerOwner mCurrentUser;
	private final GameRankingItem mUserRankingItem;

	public AcceptChallengeTask(Challenge challenge, TaplerOwner currentUser, GameRankingItem userRankingItem) {
	    this.mChallenge = challenge;
	    this.mCurrentUser = currentUser;
	    this.mUserRankingItem = userRankingItem;
	}

	@Override
	protected ResultOrError<Challenge> doInBackground(Void... params) {

	    return ChallengeCenter.acceptChallenge(this.mChallenge, this.mCurrentUser,this.mUserRankingItem);

	}

	@Override
	protected void onPreExecute() {
	    if (sAcceptChallengeListener != null) {
		sAcceptChallengeListener.onAcceptBegin();
	    }
	}

	@Override
	protected void onPostExecute(ResultOrError<Challenge> result) {

	    // The cache is filled before the listener is told, so onAcceptSuccess can immediately call
	    // submitChallengeResult(long, String) and find this challenge as the current one.
	    if (result != null && result.getResult() != null) {
		addAcceptedChallenge(result.getResult().getChallengeId(), result.getResult());
	    }
	    if (sAcceptChallengeListener != null) {
		if (result != null) {
		    if (result.getResult() != null) {
			sAcceptChallengeListener.onAcceptSuccess(result.getResult());
		    } else {
			sAcceptChallengeListener.onAcceptFail(result.getError());
		    }
		} else {
		    sAcceptChallengeListener.onNetworkError();
		}
	    }

	}

	@Override
	protected void onCancelled() {
	    if (sAcceptChallengeListener != null) {
		sAcceptChallengeListener.onAcceptCancel();
	    }
	}

    }

    /**
     * Loads the first page of challenges from every square and reports to the static load
     * listener.
     */
    private class LoadChallengeTask extends AsyncTask<Void, Void, List<Challenge>> {
	private final String mSortOrder;
	public LoadChallengeTask(String sortOrder) {
	    this.mSortOrder = sortOrder;
	}
	@Override
	protected List<Challenge> doInBackground(Void... params) {
	    return ChallengeCenter.getAllChallenges(this.mSortOrder,0,AutoLoadAdapter.ITEM_COUNT_PER_PAGE);
	}
	@Override
	protected void onPreExecute() {
	    if (sLoadChallengeListener != null) {
		sLoadChallengeListener.onLoadBegin();
	    }
	}
	@Override
	protected void onPostExecute(List<Challenge> result) {

	    if (sLoadChallengeListener != null) {
		// null maps to ServerError, an empty list to NoData and anything else to Success. The list
		// is handed over as is, even when null.
		if(result == null){
		    sLoadChallengeListener.onLoadComplete(result, LoadState.ServerError);
		}else if(result.size() == 0){
		    sLoadChallengeListener.onLoadComplete(result, LoadState.NoData);
		}else{
		    sLoadChallengeListener.onLoadComplete(result, LoadState.Success);
		}
	    }
	}
	@Override
	protected void onCancelled() {
	    if (sLoadChallengeListener != null) {
		sLoadChallengeListener.onLoadCancel();

	    }
	}

    }

    /**
     * Sends one judged result. On success it removes the challenge from the accepted cache.
     */
    private class SutmitChallengeTask extends AsyncTask<Void, Void, ResultOrError<Challenge>> {

	private final Challenge mChallenge;
	private final TaplerOwner mCurrentUser;
	private final int mResult;
	private final GameRankingItem mScore;

	public SutmitChallengeTask(Challenge challenge, TaplerOwner currentUser, int result, GameRankingItem score) {
	    this.mChallenge = challenge;
	    this.mCurrentUser = currentUser;
	    this.mResult = result;
	    this.mScore = score;
	}

	@Override
	protected ResultOrError<Challenge> doInBackground(Void... params) {
	    return ChallengeCenter.submitChallengeResult(mChallenge, mCurrentUser, mResult, mScore);
	}

	@Override
	protected void onPreExecute() {

	    if (sSubmitChallengeListener != null) {
		sSubmitChallengeListener.onSubmitBegin();
	    }
	}

	@Override
	protected void onPostExecute(ResultOrError<Challenge> result) {

	    if (sSubmitChallengeListener != null) {
		if (result != null) {
		    if (result.getResult() != null) {
			Challenge challenge = result.getResult();
			sSubmitChallengeListener.onSubmitSuccess(challenge);
		    } else {
			sSubmitChallengeListener.onSubmitFail(result.getError());
			
		    }
		} else {
		    sSubmitChallengeListener.onNetworkError();
		}
	    }
	    // Removal happens after the listener is called, so inside onSubmitSuccess the challenge is
	    // still cached and may still be current.
	    if (result != null && result.getResult() != null) {
		removeAcceptedChallenge(result.getResult().getChallengeId());
	    }

	}

	@Override
	protected void onCancelled() {

	    if (sSubmitChallengeListener != null) {
		sSubmitChallengeListener.onSubmitCancel();
	    }
	}

    }

    /**
     * Loads the first page of the current user's challenges, optionally limited to one square.
     */
    private class LoadUserChallengeTask extends AsyncTask<Void, Void, List<Challenge>> {
	private final String mSquareId;

	public LoadUserChallengeTask(String squareId) {
	    this.mSquareId = squareId;
	}

	@Override
	protected List<Challenge> doInBackground(Void... params) {
	    return ChallengeCenter.getUserChallenges(mSquareId, 0, AutoLoadAdapter.ITEM_COUNT_PER_PAGE);
	}

	@Override
	protected void onPreExecute() {
	    if (sLoadUserChallengeListener != null) {
		sLoadUserChallengeListener.onLoadBegin();
	    }
	}

	@Override
	protected void onPostExecute(List<Challenge> result) {

	    if (sLoadUserChallengeListener != null) {
		if (result == null) {
		    sLoadUserChallengeListener.onLoadComplete(result, LoadState.ServerError);
		} else if (result.size() == 0) {
		    sLoadUserChallengeListener.onLoadComplete(result, LoadState.NoData);
		} else {
		    sLoadUserChallengeListener.onLoadComplete(result, LoadState.Success);
		}
	    }
	}

	@Override
	protected void onCancelled() {
	    if (sLoadUserChallengeListener != null) {
		sLoadUserChallengeListener.onLoadCancel();

	    }
	}

    }
    
    /**
     * Runs one update request for an existing challenge id, reporting to this instance's update
     * listener.
     */
    private class UpdateChallengeTask extends AsyncTask<Void, Void, ResultOrError<Challenge>> {

    private final String mChallengeId;
	private final String mPackageName;
	private final int mVersionCode;
	private final TaplerOwner mOwner;
	private final String mSquareId;
	private final String mShout;
	private final int mStake;

	public UpdateChallengeTask(String challengeId, String packageName, int versionCode, TaplerOwner owner,
		String squareId, String shout, int stake) {
		mChallengeId = challengeId;
	    this.mPackageName =packageName;
	    this.mVersionCode = versionCode;
	    this.mOwner = owner;
	    this.mSquareId = squareId;
	    this.mShout = shout;
	    this.mStake = stake;
	}

	@Override
	protected ResultOrError<Challenge> doInBackground(Void... params) {
	    return ChallengeCenter.updateChallenge(mChallengeId, mPackageName, mVersionCode, mOwner, mSquareId, mShout, mStake);
	}

	@Override
	protected void onPostExecute(ResultOrError<Challenge> result) {
	    if (sUpdateChallengeListener != null) {
		if (result != null) {
		    if (result.getResult() != null) {
			sUpdateChallengeListener.onUpdateSuccess(result.getResult());
		    } else {
			sUpdateChallengeListener.onUpdateFail(result.getError());
		    }
		} else {
		    sUpdateChallengeListener.onNetworkError();
		}
	    }
	}

	@Override
	protected void onPreExecute() {
	    if (sUpdateChallengeListener != null) {
		sUpdateChallengeListener.onUpdateBegin();
	    }
	}

	@Override
	protected void onCancelled() {
	    if (sUpdateChallengeListener != null) {
		sUpdateChallengeListener.onUpdateCancel();
	    }
	}

    }

    /**
     * Resends a challenge by deleting the old one and creating a copy for the current user.
     */
    private class SendChallengeTask extends AsyncTask<Void, Void, ResultOrError<Challenge>> {
	private final Challenge mChallenge;
	private final TaplerOwner mCurrentUser;

	public SendChallengeTask(Challenge challenge, TaplerOwner currentUser) {
	    this.mChallenge = challenge;
	    this.mCurrentUser = currentUser;

	}

	@Override
	protected ResultOrError<Challenge> doInBackground(Void... params) {

	    // The delete result is ignored, so creation goes ahead even if the delete failed. The copy
	    // reuses the original's package name, version code, square, shout, stake and creator
	    // score, not the running app's values.
	    deleteExpiredChallenge(mChallenge);
	    return ChallengeCenter.createChallenge(this.mChallenge.getPackageName(), this.mChallenge.getVersionCode(),
		    this.mCurrentUser, this.mChallenge.getSquareId(), this.mChallenge.getShout(),
		    this.mChallenge.getStake(), this.mChallenge.getCreatorScore());

	}

	@Override
	protected void onPostExecute(ResultOrError<Challenge> result) {
	    if (sSendChallengeListener != null) {
		if (result != null) {
		    if (result.getResult() != null) {
			sSendChallengeListener.onSendSuccess(result.getResult());
		    } else {
			sSendChallengeListener.onSendFail(result.getError());
		    }
		} else {
		    sSendChallengeListener.onNetworkError();
		}
	    }
	}

	@Override
	protected void onPreExecute() {
	    if (sSendChallengeListener != null) {
		sSendChallengeListener.onSendBegin();
	    }
	}

	@Override
	protected void onCancelled() {
	    if (sSendChallengeListener != null) {
		sSendChallengeListener.onSendCancel();
	    }

	}

    }

    /**
     * Runs one decline request and reports to this instance's decline listener.
     */
    private class DeclineChallengeTask extends AsyncTask<Void, Void, ResultOrError<Challenge>> {
	private final Challenge mChallenge;
	private final TaplerOwner mCurrentUser;

	public DeclineChallengeTask(Challenge challenge, TaplerOwner currentUser) {
	    this.mChallenge = challenge;
	    this.mCurrentUser = currentUser;

	}

	@Override
	protected ResultOrError<Challenge> doInBackground(Void... params) {
	    return ChallengeCenter.declineChallenge(this.mChallenge, this.mCurrentUser);

	}

	@Override
	protected void onPostExecute(ResultOrError<Challenge> result) {

	    if (sDeclineChallengeListener != null) {
		if (result != null) {
		    if (result.getResult() != null) {
			sDeclineChallengeListener.onDeclineSuccess(result.getResult());
		    } else {
			sDeclineChallengeListener.onDeclineFail(result.getError());
		    }
		} else {
		    sDeclineChallengeListener.onNetworkError();
		}
	    }
	}

	@Override
	protected void onPreExecute() {
	    if (sDeclineChallengeListener != null) {
		sDeclineChallengeListener.onDeclineBegin();
	    }
	}

	@Override
	protected void onCancelled() {
	    if (sDeclineChallengeListener != null) {
		sDeclineChallengeListener.onDeclineCancel();
	    }
	}

    }

    /**
     * Runs one cancel request. Null arguments make the static call throw inside doInBackground.
     */
    private class CancelChallengeTask extends AsyncTask<Void, Void, ResultOrError<Challenge>> {

	private final Challenge mChallenge;
	private final TaplerOwner mCurrentUser;

	public CancelChallengeTask(Challenge challenge, TaplerOwner currentUser) {
	    this.mChallenge = challenge;
	    this.mCurrentUser = currentUser;
	}

	@Override
	protected ResultOrError<Challenge> doInBackground(Void... params) {
	    return ChallengeCenter.cancelChallenge(this.mChallenge, this.mCurrentUser);
	}

	@Override
	protected void onCancelled() {
	    if (sCancelChallengeListener != null) {
		sCancelChallengeListener.onCancelCancel();
	    }
	}

	@Override
	protected void onPostExecute(ResultOrError<Challenge> result) {

	    if (sCancelChallengeListener != null) {
		if (result != null) {
		    if (result.getResult() != null) {
			sCancelChallengeListener.onCancelSuccess(result.getResult());
		    } else {
			sCancelChallengeListener.onCancelFail(result.getError());
		    }
		} else {
		    sCancelChallengeListener.onNetworkError();
		}
	    }
	}

	@Override
	protected void onPreExecute() {
	    if (sCancelChallengeListener != null) {
		sCancelChallengeListener.onCancelBegin();
	    }
	}

    }

    /**
     * Loads the first page of the current user's history across all squares, classified the same
     * way as the other list loads.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Void, List<Challenge>> {

	@Override
	protected List<Challenge> doInBackground(Void... params) {
	    return ChallengeCenter.getUserChallengeHistory(0, AutoLoadAdapter.ITEM_COUNT_PER_PAGE);
	}

	@Override
	protected void onCancelled() {
	    if (sLoadHistoryListener != null) {
		sLoadHistoryListener.onLoadCancel();
	    }
	}

	@Override
	protected void onPostExecute(List<Challenge> result) {

	    if (sLoadHistoryListener != null) {
		if (result == null) {
		    sLoadHistoryListener.onLoadComplete(result, LoadState.ServerError);
		} else if (result.size() == 0) {
		    sLoadHistoryListener.onLoadComplete(result, LoadState.NoData);
		} else {
		    sLoadHistoryListener.onLoadComplete(result, LoadState.Success);
		}
	    }
	}

	@Override
	protected void onPreExecute() {
	    if (sLoadHistoryListener != null) {
		sLoadHistoryListener.onLoadBegin();
	    }
	}

    }

    /**
     * Registered per square and returned by getAcceptChallengeAction; this class stores the action
     * but never calls onAccept itself.
     */
    public interface AcceptChallengeAction {
	void onAccept(String challengeId, Challenge challenge);
    }

    /**
     * Each listener in this class follows the same pattern: Begin comes from onPreExecute, Success
     * when the server returned a challenge, Fail with the server error, Cancel from onCancelled,
     * and NetworkError when no response object came back at all.
     */
    public interface AcceptChallengeListener {
	void onAcceptBegin();

	void onAcceptSuccess(Challenge challengeResultObject);

	void onAcceptFail(WebServiceError error);

	void onAcceptCancel();

	void onNetworkError();
    }


    /**
     * Reported by CancelChallengeTask for cancelChallenge(Challenge).
     */
    public interface CancelChallengeListener {
	void onCancelBegin();

	void onCancelSuccess(Challenge challengeResultObject);

	void onCancelFail(WebServiceError error);

	void onCancelCancel();

	void onNetworkError();
    }

    /**
     * Reported by CreateChallengeTask. Held in a static field, so it is shared across the class.
     */
    public interface CreateChallengeListener {
	void onCreateBegin();

	void onCreateSuccess(Challenge challengeResultObject);

	void onCreateFail(WebServiceError error);

	void onCreateCancel();

	void onNetworkError();
    }

    /**
     * Reported by DeclineChallengeTask for declineChallenge(Challenge).
     */
    public interface DeclineChallengeListener {
	void onDeclineBegin();

	void onDeclineSuccess(Challenge challengeResultObject);

	void onDeclineFail(WebServiceError error);

	void onDeclineCancel();

	void onNetworkError();
    }
    

    /**
     * Reported by SendChallengeTask for sendChallengeAgain; Success carries the newly created
     * copy.
     */
    public interface SendChallengeListener {
	void onSendBegin();

	void onSendSuccess(Challenge challengeResultObject);

	void onSendFail(WebServiceError error);

	void onSendCancel();

	void onNetworkError();
    }

    /**
     * Reported by SutmitChallengeTask. On Success the accepted-cache entry is removed right after
     * this callback returns.
     */
    public interface SubmitChallengeListener {
	void onSubmitBegin();

	void onSubmitSuccess(Challenge challengeResultObject);

	void onSubmitFail(WebServiceError error);

	void onSubmitCancel();

	void onNetworkError();
    }

    /**
     * Gets the creator's score and data from the accepted challenge and the receiver's from the
     * submission. Returning null or UNKNOWN makes the submission carry RESULT_UNKNOWN.
     */
    public interface SubmitResultAction {
	ChallengeResult onJudgingResult(long creatorScore, long receiverScore, String creatorCustomScore,
								String receiverCustomScore);
    }

    /**
     * Reported by UpdateChallengeTask for updateChallenge(String, String, String, int).
     */
    public interface UpdateChallengeListener {
	void onUpdateBegin();

	void onUpdateSuccess(Challenge challengeResultObject);

	void onUpdateFail(WebServiceError error);

	void onUpdateCancel();

	void onNetworkError();
    }

    /**
     * The higher score wins and the custom score strings are ignored. Example: creator 900,
     * receiver 800 gives CREATOR_WIN. As an inner class it needs an instance, e.g.
     * ChallengeCenter.getInstance().new SubmitResultActionHighScoreWin().
     */
    public class SubmitResultActionHighScoreWin implements SubmitResultAction {

	@Override
	public ChallengeResult onJudgingResult(long creatorScore, long receiverScore, String creatorCustomScore, String receiverCustomScore) {
	    ChallengeResult challengeResult = ChallengeResult.UNKNOWN;
	    if (creatorScore > receiverScore) {
		challengeResult = ChallengeResult.CREATOR_WIN;
	    } else if (creatorScore < receiverScore) {
		challengeResult = ChallengeResult.CREATOR_LOSE;
	    } else if (creatorScore == receiverScore) {
		challengeResult = ChallengeResult.DRAW;
	    }
	    return challengeResult;
	}

    }

    /**
     * The lower score wins and the custom strings are ignored. Example: creator 30, receiver 45
     * gives CREATOR_WIN; equal scores give DRAW. It needs an enclosing instance to construct, like
     * the class above.
     */
    public class SubmitResultActionHighScoreLose implements SubmitResultAction {

	@Override
	public ChallengeResult onJudgingResult(long creatorScore, long receiverScore, String creatorCustomScore, String receiverCustomScore) {
	    ChallengeResult challengeResult = ChallengeResult.UNKNOWN;
	    if (creatorScore < receiverScore) {
		challengeResult = ChallengeResult.CREATOR_WIN;
	    } else if (creatorScore > receiverScore) {
		challengeResult = ChallengeResult.CREATOR_LOSE;
	    } else if (creatorScore == receiverScore) {
		challengeResult = ChallengeResult.DRAW;
	    }
	    return challengeResult;
	}

    }
}
