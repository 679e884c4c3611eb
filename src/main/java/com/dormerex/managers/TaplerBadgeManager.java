/*
 * Manages badges kept in a local database through TaplerDataManager. checkBadges either hands the
 * stored badges to the listener or starts a background DownloadTask. The task fetches badges newer
 * than the latest stored one, downloads their icons, inserts or updates each one and reports
 * progress. On a non-empty result it records the update time in ConfigManager. One listener field
 * is read by all the task's callbacks, so set it before checkBadges or downloadAsync.
 */
package com.dormerex.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ImageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SdkExportModules(SdkModule.None)
public final class TaplerBadgeManager extends ContextWrapper {
    /**
     * Callback order for one download: onDownloadBegin before work starts, then onDownloading for
     * each badge with a 1-based position, then onDownloadComplete (success is true only for a
     * non-empty list). onDownloadCancel is called instead if the task is cancelled.
     */
    public interface DownloadBadgeListener {
        void onDownloadBegin();
        
        void onDownloading(TaplerBadge badge, int position, int total);
        
        void onDownloadComplete(List<TaplerBadge> badgelist,boolean success);
        
        void onDownloadCancel();
    }
    
    private TaplerBadgeManager(Context base) {
        super(base);
    }
    
    private static TaplerBadgeManager sInstance = null;
    /**
     * Holds only one listener: setting a new one replaces the old, and it may be null, which every
     * callback site checks before use.
     */
    private DownloadBadgeListener mDownloadBadgeListener;
    
    public static TaplerBadgeManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call TaplerBadgeManager.init(Contxt) first.");
        } 
        
        return sInstance;
    }
    
    /**
     * The first context passed in is kept for the life of the process. Unlike
     * MarketServiceManager.init, this method is not synchronized.
     */
    public static TaplerBadgeManager init(Context context) {
        if (sInstance == null) {
            sInstance = new TaplerBadgeManager(context);
        }
        
        return sInstance;
    }
    
    public void setDownloadListener(DownloadBadgeListener listener) {
        mDownloadBadgeListener = listener;
    }

    public TaplerBadge getBadge(int badgeId) {
        TaplerBadge badge = null;
        
        // Negative ids return null at once without touching the database.
        if (badgeId < 0) {
            return badge;
        }

        TaplerDataManager manager = TaplerDataManager.getInstance();
        badge = manager.queryBadgeById(badgeId);
        return badge;
    }
    
    public List<TaplerBadge> getStoredBadges() {
        List<TaplerBadge> badgeList = new ArrayList<TaplerBadge>();
        TaplerDataManager manager = TaplerDataManager.getInstance();
        // The result of queryAllBadge replaces the empty list created above.
        badgeList = manager.queryAllBadge();
        
        return badgeList;
    }
    
    /**
     * get all badges listed in the user's badge info, marked as unlocked.
     * @param userBageList list of user info.
     * @return list of badge.
     */
    public List<TaplerBadge> queryBadgeFromUser(List<TaplerUserBadge> userBageList) {
        List<TaplerBadge> badgeList = new ArrayList<TaplerBadge>();
        
        if (userBageList == null) {
            return badgeList;
        }
        
        int size = userBageList.size();
        for (int i = 0; i < size; i++) {
            TaplerUserBadge userBadge = userBageList.get(i);
            // Ids with no stored badge are skipped. The unlocked flag is set only on the returned
            // objects and is not written back to the database.
            TaplerBadge badge = getBadge(userBadge.getBadgeId());
            if (badge != null) {
                badge.setLock(false);
                badgeList.add(badge);
            }
        }
        
        return badgeList;
    }
    
    /**
     * update badge status in local database.
     * @param userBageList list of user info.
     */
    public List<TaplerBadge> mergeBadgeFromUser(List<TaplerUserBadge> userBageList) {
        
        // Unlike queryBadgeFromUser, this writes the unlocked state to the database, then returns
        // queryCurrentBadge; the same query is returned unchanged when the list is null.
        TaplerDataManager dataManager = TaplerDataManager.getInstance();
        if (userBageList == null) {
            return dataManager.queryCurrentBadge();
            
        }
        
        int size = userBageList.size();
        for (int i = 0; i < size; i++) {
            TaplerUserBadge userBadge = userBageList.get(i);
            TaplerBadge badge = getBadge(userBadge.getBadgeId());
            if (badge != null) {
                badge.setLock(false);
                dataManager.updateBadge(badge);
            }
        }
        
        return dataManager.queryCurrentBadge();
    }
    
    /**
     * download badge
     * @param timeStamp last update timestamp.
     * @return list of new badge.
     */
    public List<TaplerBadge> downloadBadge(long timeStamp) {
        TaplerServiceManager taplerService = TaplerServiceManager.getInstance();
        return taplerService.getBadges(timeStamp);
    }
    
    public void checkBadges() {
        ConfigManager configManager = new ConfigManager(getBaseContext());
        List<TaplerBadge> badges = getStoredBadges();
        
        // If badges are stored and the config says they are not over time, the stored list is
        // reported as a success and nothing is downloaded. An over-time config or an empty store
        // starts a download.
        if (!configManager.isBadgesOverTime() && badges.size() != 0) {
            if (mDownloadBadgeListener != null) {
                mDownloadBadgeListener.onDownloadComplete(badges,true);
            }
        }else {
            downloadAsync();
        }
    }
    
    public void downloadAsync() {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute();
        
    }
    
    private class UpdateItem {
        public TaplerBadge mTaplerBadge;
        public int mCurrent;
        public int mTotal;
    }
    
    private class DownloadTask extends AsyncTask<Void, UpdateItem, List<TaplerBadge>> {
        @Override
        protected List<TaplerBadge> doInBackground(Void... params) {
            TaplerDataManager dataManager = TaplerDataManager.getInstance();
            // The newest stored badge's create date is the timestamp for the download, so only
            // newer badges are fetched. With no stored badge it passes 0 and fetches all.
            TaplerBadge latestBadge = dataManager.queryLatestBadge();
            int current = 1;
            int total = 0;
            
            List<TaplerBadge> badgeList = new ArrayList<TaplerBadge>();
            if (latestBadge != null) {
                badgeList = downloadBadge(latestBadge.getCreateDate());
            }else {
                badgeList = downloadBadge(0);
            }
            
            if (badgeList != null) {
                total = badgeList.size();
                ImageManager imageManager = ImageManager.getInstance();
                for (TaplerBadge badge : badgeList) {
                    // Each downloaded badge is saved as locked; mergeBadgeFromUser later unlocks
                    // the ones the user has earned.
                    badge.setLock(true);                
                    String badgeIconUrl = badge.getIconUrl();
                        if (!TextUtils.isEmpty(badgeIconUrl)) {
                            
                            // The icon is fetched synchronously on this background thread before
                            // the badge is saved, so a slow image delays progress for that badge.
                            imageManager.downloadBitmap(badge.getIconUrl());
                            
                    }
                    
                    // Update if the badge is already stored, otherwise insert, so downloading the
                    // same badge again does not add a duplicate.
                    boolean isExist = dataManager.isBadgeExist(badge);
                    if (isExist) {
                        dataManager.updateBadge(badge);
                    }else {
                        dataManager.insertBadge(badge);
                    }
                    
                    // current starts at 1, so for three badges the listener sees positions (1,3),
                    // (2,3) and (3,3).
                    UpdateItem item = new UpdateItem();
                    item.mTaplerBadge = badge;
                    item.mCurrent = current;
                    item.mTotal = total;
                    publishProgress(item);
                    
                    current++;
                }
               
            }
            
            return badgeList;
        }
        
        @Override
        protected void onCancelled() {
            if (mDownloadBadgeListener != null) {
                mDownloadBadgeListener.onDownloadCancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<TaplerBadge> result) {
            // The update time is saved only for a non-empty result, so a null or empty download
            // leaves checkBadges downloading again. The listener then gets success false, possibly
            // with a null list.
            if (result != null && result.size() != 0) {
                ConfigManager taplerConfigManager = new ConfigManager(getBaseContext());
                taplerConfigManager.setBadgesUpdateTime(new Date().getTime());
                
                if (mDownloadBadgeListener != null) {
                    mDownloadBadgeListener.onDownloadComplete(result,true);
                }
            }else {
                if (mDownloadBadgeListener != null) {
                    mDownloadBadgeListener.onDownloadComplete(result, false);
                }
            }
            
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (mDownloadBadgeListener != null) {
                mDownloadBadgeListener.onDownloadBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(UpdateItem... values) {
            // Only the first value is read; publishProgress above always sends exactly one item
            // per call.
            UpdateItem item = values[0];
            if (mDownloadBadgeListener != null) {
                if (item != null) {
                    mDownloadBadgeListener.onDownloading(
                            item.mTaplerBadge, 
                            item.mCurrent, 
                            item.mTotal);
                }
            }
            
            super.onProgressUpdate(values);
        }
        
    }
   
}
