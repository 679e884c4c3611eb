/*
 * A background service that asks a remote server for update settings and hands any result to
 * UpdateShow. The static checkUpdate(Context) stores the context and starts the service, and
 * onStart runs the work on one worker thread. That thread builds signed request parameters,
 * fetches JSON holding "update_config" and "key", decrypts the config into a JSON array, saves or
 * reuses it in preferences, and posts the array's first object to a Handler. The Handler shows it
 * on the thread that created the service and then stops the service.
 */
package com.dormerex.services.update.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.update.MoboAppContext;
import com.dormerex.services.update.MoboConfigurationContext;
import com.dormerex.services.update.MoboDeviceContext;
import com.dormerex.services.update.MoboHttpClient;
import com.dormerex.services.update.MoboLog;
import com.dormerex.services.update.MoboPreferences;
import com.dormerex.services.update.MoboRequestParams;
import com.dormerex.services.update.MoboSecurityUtil;
import com.dormerex.util.StringUtil;

import java.net.URLEncoder;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

@SdkExportModules(SdkModule.None)
/**
 * Update Service
 */
public class UpdateService extends Service {

	//URL Setting
	private static final String SERVER_TEMP = "http://update-server.example/api/api.ashx?%s&sig=%s";
	/**
	 * PARAMS_TEMP fills the first %s of SERVER_TEMP; CMD_TEMP is the second argument passed to
	 * MoboSecurityUtil.encrypt.
	 */
	private static final String PARAMS_TEMP = "cmd=Multi";
	private static final String CMD_TEMP = "Multi";
	
	//Handler msg
	private static final int STOP_SERVICE_MESSAGE = 0;
	private static final int HAVE_UPDATE_MESSAGE = 1;
	private static final int HAVE_PROMOTE_MESSAGE = 2;
	
	private Thread thread;
	/**
	 * Static so the static checkUpdate(Context) can set it before the service starts; onCreate
	 * falls back to the application context only when it is still null.
	 */
	private static Context mContext;
	private static String TAG = "Service";
	private static boolean isDisplay = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		thread = null;
		if( mContext == null ) mContext = getApplicationContext();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Work starts only when no worker thread is recorded and isDisplay is false; otherwise the
		// service stops right away.
		if( thread == null && !isDisplay ){
			thread = new Thread(runnable);
			thread.start();	
		}else{
			stopSelf();
		}
	}
	
	/**
	 * isNull covers both a missing key and a JSON null, so either case yields defVal.
	 */
	private String getOptString(JSONObject curJson, String key, String defVal){
		String value = defVal;
		if( !curJson.isNull(key) ) value = curJson.optString(key, defVal);
		return value;
	}

	/**
	 * Runs on the worker thread; it clears thread and stops the service once the check returns.
	 */
	Runnable runnable = new Runnable(){
		public void run(){
			manageCheckIntervalTimer();
			thread = null;
			stopSelf();
		}
	};
	
	Timer checkTimer = null;
	long expired = 0L;
	
	private void manageCheckIntervalTimer(){
		try {
			MoboConfigurationContext configurationContext = new MoboConfigurationContext(mContext);
			MoboDeviceContext deviceContext = new MoboDeviceContext(mContext);

			MoboAppContext appContext = new MoboAppContext(mContext);

			MoboRequestParams adRequestParams = new MoboRequestParams(deviceContext, appContext, configurationContext);

			String clientGuid = configurationContext.getClientGuid();
			MoboLog.d(TAG, "Client Guid is:" + clientGuid);

			String originalString = adRequestParams.getQueryString();
			MoboLog.d(TAG, "Sig is:" + originalString);

			// The query string is encrypted with CMD_TEMP, URL-encoded, and sent as the sig
			// parameter next to cmd=Multi.
			String part1 = MoboSecurityUtil.encrypt(originalString, CMD_TEMP);
			MoboLog.d(TAG,part1);
			
			String sig = URLEncoder.encode(part1, "UTF-8");
			String tempstring = String.format(SERVER_TEMP, PARAMS_TEMP, sig);
			MoboLog.d(TAG,"Request Url:"+tempstring);

			MoboHttpClient mHttpClient = new MoboHttpClient();	
			// A blocking request, which is why this method runs on the worker thread rather than
			// the main thread.
			String jsong = mHttpClient.get(tempstring).asString();
			MoboLog.i(TAG, "Jsong:" + jsong);
			
			JSONObject curJson = new JSONObject(jsong);

			String updateConfig = getOptString(curJson,"update_config",null);
			MoboLog.i(TAG,"updateConfig:"+updateConfig);
			// getLong throws if "key" is absent or not numeric; the catch below then skips every
			// preference write.
			long key = curJson.getLong("key");
			
			SharedPreferences updateService = MoboPreferences.getPreferences(mContext, "update_service_config");
			SharedPreferences.Editor editor = updateService.edit();
			
			// Non-empty and not "0" means a new config to check and save; "0" means reuse the
			// saved config and key; null or empty clears both stored values.
			if (!StringUtil.isNullOrEmpty(updateConfig)) {
				if (!updateConfig.equals("0")) {
					
					checkUpdate(updateConfig,key,mContext);
					
					// Saved after checkUpdate returns; since checkUpdate only posts a message,
					// saving does not wait for the display.
					editor.putString("update_config", updateConfig).commit();
					editor.putLong("update_key", key).commit();
				} else {
					// If nothing was saved earlier, oldconfig is null and checkUpdate does
					// nothing.
					String oldconfig = updateService.getString("update_config", null);
					long oldKey = updateService.getLong("update_key", 0);
					checkUpdate(oldconfig,oldKey,mContext);
				}
			}else{
				updateService.edit().putString("update_config", null).commit();
				updateService.edit().putLong("update_key", 0).commit();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		stopSelf();
	}



    public void checkUpdate(final String updateConfig,final long updateKey,final Context context){
		
		if(updateConfig != null){
			String updateConfigResult = null;
			JSONArray jarray = null;
			MoboLog.d(TAG, "updateConfig:" + updateConfig);
			
			try {
				MoboDeviceContext deviceContext = new MoboDeviceContext(context);
				String deviceId = deviceContext.getDeviceId();
				// Decrypted with the server key and this device's id; an empty result or an empty
				// array ends the check silently.
				updateConfigResult = MoboSecurityUtil.decrypt(updateConfig,updateKey,deviceId);
				MoboLog.d(TAG, "updateConfig:" + updateConfigResult);
				if(StringUtil.isNullOrEmpty(updateConfigResult)){
					return;
				}
				jarray = new JSONArray(updateConfigResult);
				if(jarray.length() <= 0){
					return;
				}
			} catch (Exception e) {
				MoboLog.e(TAG, "Check Update Exception:" + e);
				return;
			}
			
			try {
				JSONObject json = null;
				// Only the first element of the array is shown.
				json = jarray.getJSONObject(0);
				//show config
				MoboLog.i(TAG, "Send Message");
				Message msg = new Message();
				msg.what = HAVE_UPDATE_MESSAGE;
				msg.obj = json;
				// Moves display onto the Handler's thread, because showUpdate is called from the
				// worker thread.
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}
    
	/**
	 * 显示更新应用程序
	 * 
	 * @param jsonObject
	 *            需要提示的json对象
	 */
	public void showUpdate(Object jsonObject) {
		if(jsonObject != null){
			try {
				
				UpdateShow updateShow = new UpdateShow();
				JSONObject jObject = (JSONObject)jsonObject;
				updateShow.showUpdate(mContext,jObject.toString());
				//设置完通知展示停止服务
				if(!handler.hasMessages(HAVE_UPDATE_MESSAGE)){
					handler.sendEmptyMessage(STOP_SERVICE_MESSAGE);
				}
			} catch (Exception e) {
				MoboLog.e(TAG, "Show Update Exception:" + e);
			}
		}	
	}
	
	Handler handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case HAVE_UPDATE_MESSAGE:
				 
				 MoboLog.i(TAG, "Show Update");
				 showUpdate(msg.obj);
				 
				 break;
			 // Promote messages are only logged.
			 case HAVE_PROMOTE_MESSAGE:
				 MoboLog.i(TAG,"Show Promote");
				 break;
			case STOP_SERVICE_MESSAGE:
				UpdateService.this.stopSelf();
				break;
			 default:
				 break;
			 }
			 super.handleMessage(msg);
		 }
	 };

	/**
	 * Entry point for callers: it records the caller's context for the worker and starts the
	 * service.
	 */
	public static void checkUpdate(final Context context) {
		mContext = context;
		Intent service = new Intent(context, UpdateService.class);
		context.startService(service);
	}
}
