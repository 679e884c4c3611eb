/*
 * Loads a user's detail on a background thread through a one-shot AsyncTask, looking the user up
 * by the given TaplerUser or, failing that, by a non-empty nick name, via the TaplerServiceManager
 * singleton. The task reports to the optional listener: onLoadBegin before the work,
 * onLoadComplete with the result and a success flag, or onLoadCancel. It also updates the
 * isLoading and success fields that callers can poll. The listener is read inside each callback,
 * so set it before startLoadUserDetail to receive onLoadBegin.
 */
package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.tapler.TaplerNotFoundException;

/**
 * Loads the detail of a TaplerUser, given either the user or a nick name.
 */
@SdkExportModules(SdkModule.None)
public class UserDetailManager {
	private TaplerUser mTaplerUser;
	private String mNickName;
	/**
	 * Set true in onPreExecute and false in onPostExecute, both on the UI thread.
	 */
	private boolean isLoading;
	public boolean isLoading() {
		return isLoading;
	}




	public boolean isSuccess() {
		return success;
	}

	/**
	 * True only when the last finished load returned a non-null user; false before any load
	 * completes.
	 */
	private boolean success;

	public UserDetailManager(TaplerUser taplerUser){
		mTaplerUser = taplerUser;
	}
	public UserDetailManager(String nickName){
		mNickName = nickName;
	}
	private LoadItemListener<TaplerUser> mLoadItemListener;
	
	public void setLoadListener(LoadItemListener<TaplerUser> listener){
		mLoadItemListener = listener;
	}
	
	private class LoadDetailTask extends AsyncTask<TaplerOwner,Void,TaplerUser>{

		@Override
		protected TaplerUser doInBackground(TaplerOwner... params) {
			TaplerUser taplerUser;
			try {
				// params[0] is the owner handed to execute; a TaplerNotFoundException becomes a
				// null result, which onPostExecute reports as success false.
				taplerUser = getDetailUser(params[0]);
			} catch (TaplerNotFoundException e) {
				e.printStackTrace();
				taplerUser = null;
			}
			return taplerUser;
		}

		@Override
		protected void onCancelled() {
			if(mLoadItemListener!=null){
				mLoadItemListener.onLoadCancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(TaplerUser result) {
			isLoading = false;
			success = result != null;
			if(mLoadItemListener!=null){
				mLoadItemListener.onLoadComplete(result,success);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if(mLoadItemListener!=null){
				mLoadItemListener.onLoadBegin();
			}
			isLoading = true;
			super.onPreExecute();
		}
		
	}
	/**
	 * A given TaplerUser takes priority over the nick name; with neither set, no service call is
	 * made and null is returned, so the load completes unsuccessfully.
	 */
	private TaplerUser getDetailUser(TaplerOwner self) throws TaplerNotFoundException{
		TaplerServiceManager instance = TaplerServiceManager.getInstance();
		TaplerUser taplerUser = null;
		if(mTaplerUser != null){
			taplerUser = instance.getUserDetail(self, mTaplerUser);
		} else if(!TextUtils.isEmpty(mNickName)){
			taplerUser = instance.getUserDetail(self, mNickName);
		}
		
		return taplerUser;
	}
	/**
	 * A new task is built per call because an AsyncTask instance can be executed only once.
	 */
	public void startLoadUserDetail(TaplerOwner self){
		LoadDetailTask task = new LoadDetailTask();
		task.execute(self);
	}
}
