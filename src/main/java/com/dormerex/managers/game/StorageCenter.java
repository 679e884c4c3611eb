package com.dormerex.managers.game;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules({SdkModule.Leaderboard,SdkModule.Achievement,SdkModule.Challenge})
public class StorageCenter {
	private static StorageCenter sInstance;
	private static StorageManager sStorageManager;
	private static Context sContext;
	private static DownloaCustomDataLisener sDownloadDataListener;
	private static SaveCustomDataListener sSaveListener;
	
	// The context is kept for package names and sign-in toasts.
	private StorageCenter(Context context,String apiKey,String apiSecret) {
		sContext=context;
		sStorageManager=StorageManager.init(context, apiKey, apiSecret);
	}
	
	// Later calls return the first instance and ignore their arguments.
	public static StorageCenter init(Context context,String apiKey,String apiSecret) {
		if(sInstance == null) {
			sInstance=new StorageCenter(context,apiKey,apiSecret);
		}
		return sInstance;
	}
	
	// Guards the public entry points. The byte-only saveCustomDataAsync relies on the overload it
	// delegates to.
	private static void checkState() {
		if(sInstance == null) {
			throw new IllegalStateException("StorageCenter is not initialized, please call StorageCenter.init(Context, java.lang.String, java.lang.String) first.");
		}
	}
	
	/**
	 * Get Storage service instance,
	 * You should call init before this method.
	 * @return
	 */
	public static StorageCenter getInstance() {
		if(sInstance == null) {
			throw new IllegalStateException("StorageCenter is not initialized, please call StorageCenter.init(Context, java.lang.String, java.lang.String) first.");
		}
		return sInstance;
	}
	
	/**
	 * Set listener for downloading data
	 * @param mListener
	 */
	public static void setCustomDownloadListener(DownloaCustomDataLisener mListener) {
		// One listener is shared by every download. Setting it replaces the previous one, and null
		// turns off callbacks.
		sDownloadDataListener=mListener;
	}
	
	/**
	 * Set listener for save data
	 * @param mListener
	 */
	public static void setSaveDataListener(SaveCustomDataListener mListener) {
		// One listener is shared by every save. Setting it replaces the previous one, and null
		// turns off callbacks.
		sSaveListener = mListener;
	}
	
	/**
	 * Retrieve custom application data by given game id.
	 * @param gameId
	 * @param user
	 * @return The data of downloaded for the given package or null if the data was not set or bad happen.
	 */
	public static byte[] getCustomData(String gameId, TaplerOwner user) {
		checkState();
		return sStorageManager.getCustomData(gameId, user);
	}
	
	/**
	 * Save custom application data.
	 * @param gameId
	 * @param user
	 * @param data
	 */
	public static boolean saveCustomData(String gameId, TaplerOwner user, byte[] data) {
		checkState();
		return sStorageManager.saveCustomData(gameId, user, data);
	}

	/**
	 * Download custom data for given game id and given user.
	 * Note: This method will trigger asyn task,you should call {@link StorageCenter#setCustomDownloadListener(DownloaCustomDataLisener)} to manage whole download process.
	 * @param gameId The id the game
	 * @param currentUser The given user
	 */
	public static void downloadCustomData(final String gameId, TaplerOwner currentUser) {
		checkState();
		// AsyncTask.execute is meant to be called from the UI thread, and the listener callbacks
		// run there.
		final DownloadTask task = new DownloadTask(gameId, currentUser);
		task.execute();
	}
	
	/**
	 * Download custom data for the given user,will use package name by default.
	 * @param currentUser
	 */
	public static void downloadCustomData(TaplerOwner currentUser) {
		checkState();
		// The package name serves as the game id.
		downloadCustomData(sContext.getPackageName(), currentUser);
	}
	
	/**
	 * Download custom data for current user.
	 * If the current user is null, the signin procedure will be started.
	 * User will be asked to signin if needed.
	 */
	public static void downloadCustomData() {
		checkState();
		TaplerCredentialManager mTaplerCredentialManager=TaplerCredentialManager.getInstance();
		final TaplerOwner currentUser = mTaplerCredentialManager.getCurrentUser();
		// With no signed-in user, the download resumes from DownloadSigninListener only if sign-in
		// succeeds.
		if(currentUser == null) {
			mTaplerCredentialManager.setSignInListener(new DownloadSigninListener());
			mTaplerCredentialManager.signInWithDefault();
		} else {
			downloadCustomData(currentUser);
		}
	}
	
	
	/**
	 * Save custom application data with given data,package name,user info by using AsyncTask.
	 * Note: This method will trigger asyn task,you should call {@link StorageCenter#setSaveDataListener(SaveCustomDataListener)} to manage whole save data process.
	 * @param gameId
	 * @param user
	 * @param data
	 */
	public static void saveCustomDataAsync(final String gameId, TaplerOwner user, byte[] data) {
		checkState();
		final SaveDataTask task = new SaveDataTask(gameId, user, data);
		task.execute();
	}
	
	/**
	 * Save custom application data with given data,user,using package name.
	 * Note: This method will trigger asyn task,you should call {@link StorageCenter#setSaveDataListener(SaveCustomDataListener)} to manage whole save data process.
	 * @param user
	 * @param data
	 */
	public static void saveCustomDataAsync(TaplerOwner user, byte[] data) {
		checkState();
		saveCustomDataAsync(sContext.getPackageName(), user, data);
	}
	
	/**
	 * Save custom application data for the current user by using AsyncTask.
	 * If the current user is null, the signin procedure will be started first.
	 * Note: This method will trigger asyn task,you should call {@link StorageCenter#setSaveDataListener(SaveCustomDataListener)} to manage whole save data process.
	 * @param data
	 */
	public static void saveCustomDataAsync(byte[] data) {
		// No state check here. After any sign-in, the delegated overload checks and throws if init
		// was never called.
		TaplerCredentialManager mTaplerGameCenterAccountManager=TaplerCredentialManager.getInstance();
		TaplerOwner currentUser = mTaplerGameCenterAccountManager.getCurrentUser();
		if(currentUser == null) {
			mTaplerGameCenterAccountManager.setSignInListener(new SaveDataSigninListener(data));
			mTaplerGameCenterAccountManager.signInWithDefault();
		} else {
			saveCustomDataAsync(currentUser, data);
		}
	}	
	
	
	/**
	 * Listener interface for download custom data asynchronously via AsyncTask
	 */
	public static interface DownloaCustomDataLisener {
		/**
		 * Called before downloading start
		 */
		public void onDownloadBegin();
		

		/**
		 * Called after downloading is complete.
		 * @param data Result of downloading
		 * @param result Indicate whether the downloading operation is successful or not,true means successfully ,otherwise is fail
		 */
		public void onDownloadComplete(byte[] data,boolean result);
		
		
		/**
		 * Called when downloading is canceled.
		 */
		public void onDownloadCancel();
	}
	
	/**
	 * Listener interface for saving custom data asynchronously via AsyncTask
	 */
	public static interface SaveCustomDataListener {
		/**
		 * Called before saving start.It is a callback which can help developer to do data operation before save
		 */
		public void onSaveBegin();
		
		/**
		 * Called after saving is complete.
		 * @param result The saving operation result,if true,save success,otherwise fail
		 */
		public void onSaveComplete(boolean result);
		
		/**
		 * Called when saving is canceled.
		 */
		public void onSaveCancel();
	}
	
	/**
	 * Downloads custom data in the background
	 */
	private static class DownloadTask extends AsyncTask<Void, Void, byte[]> {
		/**
		 * Holds whatever game id was passed in, not necessarily the package name.
		 */
		private final String mPackageName;
		private final TaplerOwner mCurrentUser;
		private DownloadTask(String packageName, TaplerOwner currentUser) {
			mPackageName = packageName;
			mCurrentUser = currentUser;
		}
		
		@Override
		protected byte[] doInBackground(Void... params) {
			// Runs on the background thread through the same checked static path as the
			// synchronous call.
			return StorageCenter.getCustomData(mPackageName, mCurrentUser);
		}
		
		@Override
		protected void onPreExecute() {
			// The listener is read when each callback fires, so one set after execute still gets
			// events.
			if(sDownloadDataListener != null) {
				sDownloadDataListener.onDownloadBegin();
			}
		}
		
		@Override
		protected void onPostExecute(byte[] data) {
			if(sDownloadDataListener != null) {
				// Null data reports failure. Any non-null array, even an empty one, reports
				// success.
				if(data==null){
					sDownloadDataListener.onDownloadComplete(data,false);
				}else{
					sDownloadDataListener.onDownloadComplete(data,true);
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			if(sDownloadDataListener != null) {
				sDownloadDataListener.onDownloadCancel();
			}
		}
	}
	

	
	/**
	 * Triggered when signin operation is complete under downloading custom data operation
	 */
	private static class DownloadSigninListener implements TaplerCredentialManager.TaplerSignInListener {

		
		@Override
		public void onSigninBegin() {
			Toast.makeText(sContext, "Signing in...", Toast.LENGTH_LONG).show();
		}

		/**
		 * Cancelling sign-in drops the download silently, with no listener callback.
		 */
		@Override
		public void onSigninCancel() {
			
		}

		@Override
		public void onSigninComplete(TaplerOwner currentUser, TaplerOwner pre, boolean mResult) {
			if(mResult){
				// Downloads for the newly signed-in user under the package name.
				downloadCustomData(currentUser);
			}else{
				Toast.makeText(sContext, "Fail to signin,will not download data...", Toast.LENGTH_LONG).show();
			}

		}
		
	}
	
	/**
	 * Saves custom data in the background
	 */
	
	private static class SaveDataTask extends AsyncTask<Void, Void, Boolean> {
		
		private final String mPackageName;
		private final TaplerOwner mCurrentUser;
		private final byte[] mData;	
		
		public SaveDataTask(String packagename,TaplerOwner owner,byte[] data) {
			mPackageName=packagename;
			mCurrentUser=owner;
			mData=data;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return StorageCenter.saveCustomData(mPackageName, mCurrentUser, mData);
		}
		
		@Override
		protected void onPreExecute() {
			if(sSaveListener != null) {
				sSaveListener.onSaveBegin();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(sSaveListener != null) {
				sSaveListener.onSaveComplete(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			if(sSaveListener != null) {
				sSaveListener.onSaveCancel();
			}
		}
		
	}
	
	
	/**
	 *Triggered when signin operation is complete under save custom data operation
	 */
	private static class SaveDataSigninListener implements TaplerCredentialManager.TaplerSignInListener {
		/**
		 * The caller's array is kept by reference, so changes made before sign-in completes are
		 * what gets saved.
		 */
		private final byte[] mData;
		
		public SaveDataSigninListener(byte[] data) {
			mData=data;
		}

		
		@Override
		public void onSigninBegin() {
			Toast.makeText(sContext, "Signing in...", Toast.LENGTH_LONG).show();
		}

		/**
		 * Cancelling sign-in drops the save silently, with no listener callback.
		 */
		@Override
		public void onSigninCancel() {
			
		}

		@Override
		public void onSigninComplete(TaplerOwner currentUser, TaplerOwner pre, boolean mResult) {
			if(mResult){
				// Saves under the package name for the newly signed-in user.
				saveCustomDataAsync(currentUser, mData);
			}else{
				Toast.makeText(sContext, "Fail to signin,will not save data...", Toast.LENGTH_LONG).show();
			}

		}
		
	}
}
