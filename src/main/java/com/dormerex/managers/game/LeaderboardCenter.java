/*
 * Central static entry point for leaderboards: once init builds the single instance, static
 * methods send local reads and writes to LocalLeaderboardManager and online ones to
 * LeaderboardManager, and keep per-leaderboard sort orders and score formatters in maps that fall
 * back to DESC and SimpleScoreFormatter. Asynchronous submission runs from submitScore into a
 * shared queue, then through sign-in to one SubmitScoreTask that drains it via submitScoreSync.
 * submitScoreSync compares against the user's stored best, sends online, stores failed sends as
 * ScoreTask rows and records the score locally. SubmitRestTask later resends stored rows through
 * ensureSubmitTask, and instance methods run AsyncTasks that report loads to listeners set on the
 * instance.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dormerex.database.GameDataManager;
import com.dormerex.database.TaplerDataManager;
import com.dormerex.listener.LoadItemListener;
import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.ScoreTask;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SdkExportModules(value = { SdkModule.Leaderboard })
public final class LeaderboardCenter {

  // Throws IllegalStateException until init has run; it never creates the instance itself.
  public static LeaderboardCenter getInstance() {

    checkState();
    return sIntance;
  }

  private static void checkState() {

    if (sIntance == null) {

      throw new IllegalStateException("LeaderboardCenter is not initialized, " +
          "please call LeaderboardCenter.init(java.lang.String, java.lang.String) first.");
    }
  }

  // Synchronized so concurrent first calls build one instance; later calls return the existing one
  // and ignore their context, key and secret.
  public static final synchronized LeaderboardCenter init(Context context, String apikey,
      String secret) {

    if (sIntance == null) {

      sIntance = new LeaderboardCenter(context, apikey, secret);
    }

    return sIntance;
  }

  public static final void deleteLocalLeaderboard(String name) {

    checkState();

    sLocalLeaderboardManager.deleteLeaderboard(name);
  }

  // Neither registration overload checks init, so orders can be set before init; they live in one
  // static map shared by every caller.
  public static final void registerSortOrder(final GameLeaderboard learderboard,
      SortOrder sortOrder) {

    if (learderboard == null) {

      throw new IllegalArgumentException("leaderboard can not be null.");
    }

    registerSortOrder(learderboard.getLeaderboardId(), sortOrder);
  }
  
  // A null order removes the entry, so getSortOrder falls back to DESC for that id; an empty or
  // null id throws.
  public static final void registerSortOrder(final String id, SortOrder sortOrder) {

    if (TextUtils.isEmpty(id)) {

      throw new IllegalArgumentException("name of the leaderboard can not be null.");
    }

    if (sortOrder == null) {

      unregisterSortOrder(id);
    } else {

      sSortOrders.put(id, sortOrder);
    }

  }
  
  // An empty or null id is ignored rather than rejected.
  public static void unregisterSortOrder(final String id) {

    if (!TextUtils.isEmpty(id)) {

      sSortOrders.remove(id);
    }
  }
  
  // An id never registered yields DESC, so submitScoreSync then treats a higher score as better.
  public static SortOrder getSortOrder(String id ) {
     
    checkState();
    
    SortOrder sortOrder = null;
    
    if (TextUtils.isEmpty(id)) {

      throw new IllegalArgumentException("id of the leaderboard can not be null.");
    }
    
    if (sSortOrders.containsKey(id)){
      
      sortOrder = sSortOrders.get(id);
      
    } else {
      
      sortOrder = SortOrder.DESC;
    }
    
    return sortOrder;
    
  }

  // The order is registered before the local board is created, so later score checks use it;
  // passing null unregisters it, making DESC the lookup default while the local manager still
  // receives null.
  public static final GameLeaderboard ensureLocalLeaderboard(String leaderboardId, String displayName,
      SortOrder sortOrder) {

    checkState();

    registerSortOrder(leaderboardId, sortOrder);
    
    return  sLocalLeaderboardManager.ensureLeaderboard(leaderboardId, displayName, sortOrder);
  }

  public static final List<GameLeaderboard> getLocalLeaderboards() {

    checkState();
    
    return sLocalLeaderboardManager.getLeaderboards();
  }

  public static final List<GameRankingItem> getLocalRankings(String leaderboardId) {

    checkState();
    
    return sLocalLeaderboardManager.getRankings(leaderboardId);
  }

  // Wraps the name in a TaplerOwner with only the nickname set, so the local manager matches the
  // player by nickname; null is passed as the last argument.
  public static final GameRankingItem getLocalUserRank(String leaderboardId, String userName) {

    checkState();
    
    TaplerOwner owner = new TaplerOwner();

    owner.setNickName(userName);

    return sLocalLeaderboardManager.getUserRank(owner, leaderboardId, null);

  }

  public static final GameRankingItem getLocalUserRank(String leaderboardId, TaplerOwner user) {

    checkState();
    
    return sLocalLeaderboardManager.getUserRank(user, leaderboardId, null);

  }

  public static final boolean clearRankItems(String leaderboardID) {

    checkState();
    
    return sLocalLeaderboardManager.clearRankItems(leaderboardID);
  }

  public static final List<GameLeaderboard> getOnlineLeaderboards() {

    checkState();
    
    return sOnlineLeaderboardManager.getLeaderboards();
  }

  public static final List<GameLeaderboard> getOnlineLeaderboards(String packageName) {

    checkState();
    
    return sOnlineLeaderboardManager.getLeaderboards(packageName);
  }

  // Returns at once; the score is sent later on a background thread. With no sign-in running and
  // none done, a default sign-in starts and its listener starts the task; when already signed in,
  // the task starts now.
  public static final void submitScore(String playerName, String leaderboardID, long score) {

    checkState();
    
    ScoreTask taskItem = new ScoreTask();
    
    taskItem.setLeaderboardId(leaderboardID);
    taskItem.setScore(score);
    taskItem.setPlayerName(playerName);
    taskItem.setRetryCount(0);
    
    // The score is queued before the sign-in check, so SubmitScoreTask can drain it after sign-in
    // completes. While another sign-in is already in progress nothing is started here. The score
    // then goes once that sign-in succeeds (the user-update receiver set up in the constructor).
    sTaskQueue.add(taskItem);
    
    TaplerCredentialManager credentialmManager = TaplerCredentialManager.getInstance();
    if (!credentialmManager.isSigninSuccess() && !credentialmManager.isSigning()) {

      credentialmManager.setSignInListener(mSignInListener);
      credentialmManager.signInWithDefault();
    }
    else if (credentialmManager.isSigninSuccess()) {
      
      executeSubmitTask();
    }
    
  }

  // A null player name makes submitScoreSync record the local entry under the signed-in user
  // instead.
  public static final void submitScore(String leaderboardID, long score) {

    submitScore(null, leaderboardID, score);
  }

  private static void executeSubmitTask() {

    // At most one SubmitScoreTask runs at a time. It polls the queue until it is empty; a score
    // queued after its last poll is sent by the task onPostExecute starts. The field is cleared
    // in onPostExecute and onCancelled.
    if (mSubmitScoreTask == null) {

      mSubmitScoreTask = new SubmitScoreTask();
      mSubmitScoreTask.execute();
    }
  }

  // Uses whoever is signed in at this moment, which may be null; with no user nothing goes online
  // and the result is false.
  public static final boolean submitScoreSync(String playerName, String leaderboardID, long score) {

    checkState();

    TaplerOwner user = TaplerCredentialManager.getInstance().getCurrentUser();

    return submitScoreSync(user, playerName, leaderboardID, score);
  }
  
  // Blocking; SubmitScoreTask calls it from doInBackground. Returns true only when an online
  // submit was made and succeeded, so false also covers a score that does not beat the stored best
  // and a null user.
  public static final boolean submitScoreSync(TaplerOwner user, String playerName,
      String leaderboardID, long score) {

    checkState();
    
    boolean isSuccess = false;
    // Country code of the default locale, sent with both the online and local submits and kept in
    // any retry row.
    String location = Locale.getDefault().getCountry();
    SortOrder sortOrder = getSortOrder(leaderboardID);
    
   
    GameDataManager gameDataManager =  GameDataManager.getInstance();
    // The best stored entry is looked up by the user's nickname under the board's order; when no
    // row is found top stays null and any score counts as new.
    GameRankingItem top = user == null ? null
        : gameDataManager.queryTopRankItem(leaderboardID, user.getNickName().toString(), sortOrder);
    
    // Only submit online when the score beats the user's best stored score.
    boolean isValidate = true;    
    
    if( top != null) {
      
      // With DESC and a best of 500, a score of 600 passes while 500 and 400 do not, so ties are
      // never resubmitted; any other order flips the test, so 400 passes and 600 does not.
      if (SortOrder.DESC == sortOrder){
        
        if (score > top.getScore())  
          isValidate = true;
        else
          isValidate = false;
      }
      else {
        
        if (score < top.getScore())
          isValidate = true;
        else
          isValidate = false;
      }
    }
    
    
    if (isValidate && user != null) {
      
      isSuccess = sOnlineLeaderboardManager.submitScore(user, leaderboardID, score, location);
  
      
     
      // A failed send is stored with retry count 0 and the user's id so ensureSubmitTask can
      // resend it later with the same location.
      if (!isSuccess ) {
  
        ScoreTask scoreTask = new ScoreTask();
        scoreTask.setLeaderboardId(leaderboardID);
        scoreTask.setLocation(location);
        scoreTask.setPlayerName(playerName);
        scoreTask.setRetryCount(0);
        scoreTask.setScore(score);
        scoreTask.setUserId(user.getUserId());
        
  
        gameDataManager.insertScoreTask(scoreTask);
        
  
      }
    }
    
   

    // The local entry goes under the given player name when one is set, otherwise under the online
    // user, which may be null.
    if (!TextUtils.isEmpty(playerName)) {

      TaplerOwner localPlayer = new TaplerOwner();

      localPlayer.setNickName(playerName);

      Log.d(TAG, "submit to local leaderboard:" + leaderboardID + " score=" + score);
      
      sLocalLeaderboardManager.submitScore(localPlayer, leaderboardID, score, location);
    }
    else {
      
      Log.d(TAG, "submit to local leaderboard:" + leaderboardID + " score=" + score);
      
      sLocalLeaderboardManager.submitScore(user, leaderboardID, score, location);
    }

    
    return isSuccess;
  }

  public static final boolean submitScoreSync( String leaderboardID, long score) {


    return submitScoreSync( null,leaderboardID, score);
    
 
  }

  // Runs on the SubmitRestTask background thread. The retry count is raised before each send, so
  // the limit check includes this attempt; success or a count above LIMITED_RETRY_COUNT deletes
  // the row, otherwise the new count is saved. Rows whose user id matches no stored account are
  // skipped and keep their old count.
  private static void ensureSubmitTask() {

    GameDataManager gameDataManager = GameDataManager.getInstance();
    TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();

    List<ScoreTask> scoreTasks = gameDataManager.queryAllScoreTask();

    final int size = scoreTasks.size();

    for (int i = 0; i < size; i++) {

      ScoreTask scoreTask = scoreTasks.get(i);
      scoreTask.increaseRetryCount();

      TaplerOwner user = taplerDataManager.queryTaplerAccountByUserId(scoreTask.getUserId());

      if (user != null) {

        boolean success = sOnlineLeaderboardManager.submitScore(user, scoreTask.getLeaderboardId(),
            scoreTask.getScore(), scoreTask.getLocation());

        if (success) {

          gameDataManager.deleteScoreTask(scoreTask);
        }
        else if (scoreTask.getRetryCount() > ScoreTask.LIMITED_RETRY_COUNT) {

          gameDataManager.deleteScoreTask(scoreTask);
        }
        else {

          gameDataManager.updateScoreTask(scoreTask);
        }
      }
    }

  }

  // A single static slot: setting replaces any previous listener. SubmitScoreTask calls begin and
  // cancel on the main thread but fail and complete from its background thread.
  public static void setLeaderboardListener(LeaderboardListener leaderboardListener) {

    sLeaderboardListener = leaderboardListener;
  }
  
  public static void clearLeaderboardListener() {

    sLeaderboardListener = null;
  }

  // At most one SubmitRestTask runs; calls while it runs do nothing, and the field is reset when
  // it finishes or is cancelled.
  public static void startSubmitRestScore() {

    if (mSubmitTask == null) {

      mSubmitTask = new SubmitRestTask();
      mSubmitTask.execute();
    }
  }
  
  public static final void registerScoreFormatter(final GameLeaderboard learderboard,
      ScoreFormatter formater) {
    
    if (learderboard == null) {

      throw new IllegalArgumentException("leaderboard can not be null.");
    }

    registerScoreFormatter(learderboard.getLeaderboardId(), formater);
  }


  // A null formatter removes the entry so getScoreFormatter falls back to SimpleScoreFormatter; an
  // empty or null id throws, and init is not required.
  public static final void registerScoreFormatter(final String id,
      ScoreFormatter formater) {

    if (TextUtils.isEmpty(id)) {

      throw new IllegalArgumentException("name of the leaderboard can not be null.");
    }

    if (formater == null) {

      unregisterScoreFormatter(id);
    } else {

      sFormatters.put(id, formater);
    }

  }
  
  public static void unregisterScoreFormatter(final GameLeaderboard learderboard) {

    if (learderboard != null) {

      unregisterScoreFormatter(learderboard.getLeaderboardId());
    }
  }

  public static void unregisterScoreFormatter(final String id) {

    if (!TextUtils.isEmpty(id)) {

      sFormatters.remove(id);
    }
  }

  public static ScoreFormatter getScoreFormatter(final GameLeaderboard learderboard) {

    checkState();
    
    if (learderboard == null) {

      throw new IllegalArgumentException("leaderboard can not be null.");
    }

    return getScoreFormatter(learderboard.getLeaderboardId());
  }

  // An id with no registered formatter gets the shared SimpleScoreFormatter instance, so the
  // result is never null.
  public static ScoreFormatter getScoreFormatter(String id) {

    checkState();
    
    ScoreFormatter formatter = null;
    
    if (TextUtils.isEmpty(id)) {

      throw new IllegalArgumentException("id of the leaderboard can not be null.");
    }
    
    if (sFormatters.containsKey(id)){
      
      formatter = sFormatters.get(id);
      
    } else {
      
      formatter = SimpleScoreFormatter.getInstance();
    }
    
    return formatter;
    
  }

  // Passes the current user, possibly null, straight to the online manager.
  public static final List<GameRankingItem> getOnlineRankings(String leaderboardId, String period,
      int start, int resultCount) {

    checkState();
    
    TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();

    return sOnlineLeaderboardManager.getRankings(owner, leaderboardId, period, start, resultCount);
  }

  // Returns null without asking the online manager when nobody is signed in.
  public static final GameRankingItem getUserRank(String leaderboardId, String period) {

    checkState();
    
    TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrentUser();

    if (owner == null) {
      return null;
    }

    return sOnlineLeaderboardManager.getUserRank(owner, leaderboardId, period);

  }


  // Callbacks for the queued submit flow driven by SubmitScoreTask.
  public interface LeaderboardListener {

    void onSubmitScoreBegin();

    void onSubmitScoreComplete();
    
    void onSutmitScoreCancel();
    
    /**
     * Receives each queued score whose submitScoreSync returned false, which includes scores that
     * did not beat the user's best.
     */
    void onSubmitScoreFail(long score);
  }

  private static final String TAG = LeaderboardCenter.class.getSimpleName();

  private static LeaderboardManager sOnlineLeaderboardManager;

  private static LocalLeaderboardManager sLocalLeaderboardManager;

  private static Context sContext;

  private static SubmitScoreTask mSubmitScoreTask = null;
  
  private static SubmitRestTask mSubmitTask = null;

  private static LeaderboardListener sLeaderboardListener;
  
  // Concurrent because submitScore adds from callers' threads while SubmitScoreTask polls on its
  // background thread.
  private static Queue<ScoreTask> sTaskQueue = new ConcurrentLinkedQueue<ScoreTask>();
  
  public static LeaderboardCenter sIntance = null;
  
  private static Map<String, ScoreFormatter> sFormatters = new HashMap<String, ScoreFormatter>();
  
  private static Map<String, SortOrder> sSortOrders = new HashMap<String, SortOrder>();


  // Set on the credential manager only when submitScore starts a sign-in. Success starts the
  // submit task; failure shows a toast with the init context and leaves the queued scores in the
  // queue.
  private static TaplerCredentialManager.TaplerSignInListener mSignInListener =
      new TaplerCredentialManager.TaplerSignInListener() {

    @Override
    public void onSigninBegin() {}
    
    @Override
    public void onSigninComplete(TaplerOwner user, TaplerOwner preUser, boolean isSuccess) {
      
      if (isSuccess)  {
        
         executeSubmitTask();
      }
      else{
        
        Toast.makeText(sContext, "Sign in not success,Fail to submit score",Toast.LENGTH_LONG).show();
      }
      
    }

    @Override
    public void onSigninCancel() {}
  };

  
  private LoadListListener<GameLeaderboard> mOnlineLoadListListener;

  // Requires the instance from init; the result goes to the listener set on this instance, not to
  // a static one.
  public void loadOnlineLeaderboards(String packageName) {

    OnlineDownloadTask task = new OnlineDownloadTask();
    
    task.execute(packageName);
  }

  public void setOnlineLoadListListener(LoadListListener<GameLeaderboard> loadListListener) {

    mOnlineLoadListListener = loadListListener;
  }

  

  private LoadItemListener<GameRankingItem> mLoadRankingListener;

  
  // Loads the signed-in user's rank for the "Everybody" period.
  public void loadUserRanking(final String leaderboardId) {

    LoadUserRankingTask task = new LoadUserRankingTask(leaderboardId);

    task.execute();
  }

  public void setLoadRankingListenr(LoadItemListener<GameRankingItem> loadRankingListener) {

    mLoadRankingListener = loadRankingListener;
  }


  private LoadListListener<GameLeaderboard> mLocalLoadListListener;

  public void loadLocalLeaderboards() {

    DownloadTask task = new DownloadTask();

    task.execute();
  }

  public void setLocalLoadListListener(LoadListListener<GameLeaderboard> loadListListener) {

    mLocalLoadListListener = loadListListener;
  }

  // Private, so only init calls it; it fills the static manager and context fields that every
  // later static call relies on.
  private LeaderboardCenter(Context context, String apikey, String secret) {

    sContext = context;

    sOnlineLeaderboardManager = LeaderboardManager.init(context, apikey, secret);
    sLocalLeaderboardManager = LocalLeaderboardManager.getInstance();
    
    // Queued scores go once a sign-in succeeds, even when a screen has replaced the sign-in
    // listener that submitScore set.
    new TaplerCredentialManager.ProfileUpdateBroadcastReciver() {
      @Override
      protected void onUpdateUserProfile(TaplerCredentialManager manager, Context c, Intent intent) {
        // Restarts sending only when scores are waiting; executeSubmitTask does nothing if a task
        // is already running.
        if (manager.isSigninSuccess() && !sTaskQueue.isEmpty())
          executeSubmitTask();
      }
    }.register(context);
  }



  // Background wrapper around ensureSubmitTask; clearing the field on finish or cancel lets
  // startSubmitRestScore start another.
  private static class SubmitRestTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {

      ensureSubmitTask();
      
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      mSubmitTask = null;
    }

    @Override
    protected void onCancelled() {

      mSubmitTask = null;
    }
  }
  
  // Drains sTaskQueue off the main thread; executeSubmitTask and the post-execute restart keep at
  // most one running.
  private static class SubmitScoreTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      
      if (sLeaderboardListener != null ) {
        
       sLeaderboardListener.onSubmitScoreBegin();
      }
      
      super.onPreExecute();
    }
    
    @Override
    protected Void doInBackground(Void... params) {

      
      // Keeps polling until the queue is empty, so scores added during the loop are sent in the
      // same run, one at a time.
      while (!sTaskQueue.isEmpty()) {
        
        ScoreTask taskItem =  sTaskQueue.poll();
        boolean isSuccess = submitScoreSync(taskItem.getPlayerName(), taskItem.getLeaderboardId(), taskItem.getScore());
      
        
        if (!isSuccess  && sLeaderboardListener != null )  {
          
          sLeaderboardListener.onSubmitScoreFail(taskItem.getScore());
        }
      }
      
      
      // Runs on the background thread before onPostExecute clears the task field.
      if (sLeaderboardListener != null ) {
        
       sLeaderboardListener.onSubmitScoreComplete();
      }
    
  
        
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      mSubmitScoreTask = null;

      // Catches a score queued after the last poll but before the field was cleared, when
      // executeSubmitTask saw a running task and returned without starting one.
      if (!sTaskQueue.isEmpty() && TaplerCredentialManager.getInstance().isSigninSuccess()) {

        executeSubmitTask();
      }
    }

    @Override
    protected void onCancelled() {

     // Clears the field so a later submit can start a new task; scores not yet polled stay in the
     // queue.
     mSubmitScoreTask = null;
      
     if (sLeaderboardListener != null) {
       
       sLeaderboardListener.onSutmitScoreCancel();
     }
      super.onCancelled();
    }
    
    
    
  }

  // Reads local leaderboards in the background and reports begin, cancel and result to the local
  // listener.
  private class DownloadTask extends AsyncTask<Void, Void, List<GameLeaderboard>> {

    @Override
    protected List<GameLeaderboard> doInBackground(Void... params) {
      
      return getLocalLeaderboards();
    }

    @Override
    protected void onPreExecute() {

      if (mLocalLoadListListener != null) {

        mLocalLoadListListener.onLoadBegin();
      }
    }

    @Override
    protected void onCancelled() {

      if (mLocalLoadListListener != null) {

        mLocalLoadListListener.onLoadCancel();
      }
    }

    @Override
    protected void onPostExecute(List<GameLeaderboard> result) {

      if (mLocalLoadListListener != null) {

        // Null is reported as ServerError, an empty list as NoData and anything else as Success;
        // OnlineDownloadTask uses the same mapping.
        if (result == null) {

          mLocalLoadListListener.onLoadComplete(result, LoadState.ServerError);
        }
        else {

          if (result.size() == 0) {

            mLocalLoadListListener.onLoadComplete(result, LoadState.NoData);
          }
          else {

            mLocalLoadListListener.onLoadComplete(result, LoadState.Success);
          }
        }
      }
    }
  }

  private class OnlineDownloadTask extends AsyncTask<String, Void, List<GameLeaderboard>> {

    @Override
    protected List<GameLeaderboard> doInBackground(String... params) {

      // Only the first argument is read; loadOnlineLeaderboards passes exactly one.
      String packageName = params[0];

      return getOnlineLeaderboards(packageName);
    }

    @Override
    protected void onPreExecute() {

      if (mOnlineLoadListListener != null) {

        mOnlineLoadListListener.onLoadBegin();
      }
      super.onPreExecute();
    }

    @Override
    protected void onCancelled() {

      if (mOnlineLoadListListener != null) {

        mOnlineLoadListListener.onLoadCancel();
      }
      super.onCancelled();
    }

    @Override
    protected void onPostExecute(List<GameLeaderboard> result) {

      if (mOnlineLoadListListener != null) {

        if (result == null) {

          mOnlineLoadListListener.onLoadComplete(result, LoadState.ServerError);
        }
        else {

          if (result.size() == 0) {

            mOnlineLoadListListener.onLoadComplete(result, LoadState.NoData);
          }
          else {

            mOnlineLoadListListener.onLoadComplete(result, LoadState.Success);
          }
        }

      }
    }
  }

  // Fetches one rank in the background for the leaderboard given at construction.
  private class LoadUserRankingTask extends AsyncTask<Void, Void, GameRankingItem> {

    public LoadUserRankingTask(String leaderboardId) {

      mLeaderboardId = leaderboardId;
    }

    private final String mLeaderboardId;

    @Override
    protected GameRankingItem doInBackground(Void... params) {

      return getUserRank(mLeaderboardId, "Everybody");
    }

    @Override
    protected void onCancelled() {

      if (mLoadRankingListener != null) {

        mLoadRankingListener.onLoadCancel();
      }
    }

    @Override
    protected void onPostExecute(GameRankingItem result) {

      if (mLoadRankingListener != null) {

        // Null, including the case where nobody is signed in, is reported as a failed load.
        if (result == null) {

          mLoadRankingListener.onLoadComplete(result, false);
        }
        else {

          mLoadRankingListener.onLoadComplete(result, true);
        }
      }
    }

    @Override
    protected void onPreExecute() {

      if (mLoadRankingListener != null) {

        mLoadRankingListener.onLoadBegin();
      }
    }

  }
}
