/*
 * Asks the Tapler service to send a recovery mail to one address. requestRecoveryMail does this on
 * the calling thread, and startLoadingValide runs the same call on an AsyncTask. The task reports
 * onLoadBegin, then either onLoadComplete with the address and the service's success flag, or
 * onLoadCancel.
 */
package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Requests a recovery mail to be sent to the given e-mail address.
 *
 */
@SdkExportModules(SdkModule.None)
public class RequestRecoveryMailManager {

    private final String mEmail;

    private LoadItemListener<String> mLoadListener;

    public RequestRecoveryMailManager(String email) {
        mEmail = email;
    }

    /**
     * Returns the service's answer for the stored address on the caller's thread; LoadTask calls
     * it from doInBackground.
     */
    public boolean requestRecoveryMail() {

        boolean isValide;
        TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
        isValide = taplerServiceManager.requestRecoveryMail(mEmail);

        return isValide;

    }

    /**
     * Start requesting mail, the result will return in <code>LoadItemListener</code> with call-back way,
     * please set <code>LoadItemListener</code> object with <code>setLoadListener</code>.
     */
    public void startLoadingValide() {
        LoadTask loadTask = new LoadTask();
        loadTask.execute();
    }

    /**
     * setLoadListener, it's is listener to listen the changed in requesting process.
     *
     * @param listener LoadItemListener.
     */
    public void setLoadListener(LoadItemListener<String> listener) {
        mLoadListener = listener;
    }

    private class LoadTask extends AsyncTask<Void, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
         * background visible to onPostExecute.
         */
        private boolean mSucess;

        @Override
        protected String doInBackground(Void... params) {

            mSucess = requestRecoveryMail();

            // The address, not the flag, is the task result; the outcome reaches the listener
            // through mSucess.
            return mEmail;
        }

        @Override
        protected void onCancelled() {
            if (mLoadListener != null){
                mLoadListener.onLoadCancel();
            }

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {

            // Both branches pass the same arguments, so the listener gets the address and the flag
            // whether or not the address is null.
            if (mLoadListener != null) {
                if (result == null) {
                    mLoadListener.onLoadComplete(result, mSucess);
                } else {
                    mLoadListener.onLoadComplete(result, mSucess);
                }

            }

            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            if (mLoadListener != null){
                mLoadListener.onLoadBegin();
            }

            super.onPreExecute();
        }

    }





}
