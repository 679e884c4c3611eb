/*
 * Static helpers that decide when and how an update prompt appears. checkFrequency gates display
 * through counters in the "update_service_config" preferences. showNotification posts a
 * notification whose tap opens UpdateActivity, and remindDialog, forceDialog and expiredDialog
 * start dialog activities through startIntent, carrying the ShowInfo under SHOW_INFO in a new
 * task.
 */
package com.dormerex.services.update.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.update.MoboLog;
import com.dormerex.util.StringUtil;

@SdkExportModules(SdkModule.None)
/**
 * Show The Update Dialog
 */
public class UpdateReminder {
	public final static String TAG = "UpdateReminder";
	/**
	 * Intent extra key shared with RemindDialog, which reads the ShowInfo back with it.
	 */
	public final static String SHOW_INFO = "show_info";
	public static LayoutInflater sInflater;

	/**
	 * 根据显示频率判断是否需要显示提示框
	 * 
	 * @param context
	 *            应用上下文环境
	 * @param configInfo
	 *            封装的提示框属性
	 * @return 需要显示时返回true
	 */
	public static boolean checkFrequency(Context context, ShowInfo configInfo) {
		//获取显示频率
		String frequency = configInfo.frequency;
		
		// Calling equals on the constant means a null frequency falls through to the final branch
		// and returns false.
		if ("0".equals(frequency)) {//0为每次都显示
			return true;
		} else if ("1".equals(frequency)) {//1为一天一次
				SharedPreferences sp = context.getSharedPreferences(
						"update_service_config", Context.MODE_PRIVATE);
				long now = System.currentTimeMillis() / 1000;// 获取当前系统时间的秒数
				// The stored value is the next time, in seconds, that display is allowed; the
				// default of 0 lets the first call through.
				long lastDisplayTime = sp.getLong("Showed", 0);// 取下次允许显示的时间(秒)
				// Example: at now=1000 with 0 stored, the prompt shows and 87400 is saved. A call
				// at now=50000 gives a negative difference and returns false, and so does a
				// difference of exactly 0.
				if ((now - lastDisplayTime) > 0) {// 当前时间超过保存的时间时才显示。
					//设置时间为1天
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("Showed", now + 86400).commit();// 保存下次允许显示的时间
					return true;
				} else {
					return false;
				}
		}else if("2".equals(frequency)){//2 为指定次数
			//取已显示的次数
			SharedPreferences sp = context.getSharedPreferences("update_service_config", Context.MODE_PRIVATE);
			int times = sp.getInt("Times", 0);
			MoboLog.i(TAG, "already show " + times + "times");
			// With limitTimes=3, calls that find 0, 1 and 2 stored return true and store 1, 2 and
			// 3; the fourth returns false. A limitTimes of 0 never shows.
			if (times < configInfo.limitTimes) {//当次数小于指定次数的时候，再显示一次，次数+1。
				//get the old showed times;
				MoboLog.i(TAG,"show time before:"+times);
				SharedPreferences.Editor editor = sp.edit();// 保存已显示的次数
				editor.putInt("Times", ++times).commit();
				MoboLog.i(TAG,"show time after:"+sp.getInt("Times", 0));
				return true;
			} else {
				return false;
			}
	  } else {
		return false;
	  }
		
	}

	/**
	 * 显示一个Notification提醒信息。
	 * 
	 * @param context
	 *            应用上下文环境
	 * @param showInfo
	 *            封装的对话框属性
	 */
	public static void showNotification(Context context, ShowInfo showInfo) {
		// 创建启动更新界面的Intent
		Intent intent = showDialogIntent(context);
		// Starts UpdateActivity in a new task when the notification is tapped.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//put the extra data 
		intent.putExtra("config", showInfo);
		// 取得NotificationManager对象
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		//应用程序的标题和内容
		String title;
		String content;
		if(!StringUtil.isNullOrEmpty(showInfo.title)){
			title = showInfo.title;
		}else{
			title = "Application Update";
		}
		
		if(!StringUtil.isNullOrEmpty(showInfo.content)){
			content = showInfo.content;
		}else {
			content = "You have to update this App,Do you want to update application? Or exit App!";
		}
		
		// 创建Notification对象
		Notification notification = new Notification(
				android.R.drawable.ic_dialog_info, title,
				System.currentTimeMillis());

		// 创建通知要发送的Intent
		PendingIntent contentIntent = PendingIntent.getActivity(context, notification.hashCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知标题、内容
		notification.setLatestEventInfo(context,title,content, contentIntent);
		// 设置flag 点击提醒后提醒消失
		notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
		// 生成Notification
		try {
			// The id is the title's hash, so a later notification with the same title replaces
			// this one; failures are ignored.
			notificationManager.notify(title.hashCode(), notification);
		} catch (Exception e) {
		}
	}

	/**
	 * 跳转到Android Mobile Market获取当前最新版本的应用程序
	 * 
	 * @param context
	 *            应用上下文环境
	 * @return return 跳转所跳向的地方
	 */
	@SuppressWarnings("unused")
	private Intent gotoMarketIntent(Context context) {
		Uri uri = Uri.parse("market://search?q=com.thinking.quotes");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		return it;
	}

	/**
	 * 创建显示对话框的Intent
	 * @param context
	 * 应用上下文环境
	 * @return
	 * 启动UpdateActivity的Intent
	 * 
	 */
	private static Intent showDialogIntent(Context context) {
		// An explicit intent for UpdateActivity, which reads the ShowInfo from the "config" extra.
		Intent intent = new Intent(context, UpdateActivity.class);
		return intent;
	}

	/**
	 * 获取当前应用的应用名
	 * 
	 * @param context
	 *            应用的Context
	 * @return 应用的名称
	 */
	public static String getCurrentAppName(Context context) {
		String packageName = context.getPackageName();
		String[] pName = null;
		String cName=null;
		if (!StringUtil.isNullOrEmpty(packageName)) {
			// "com.example.app" gives "app", and a name without dots gives the whole name. An
			// empty split result falls back to the full name, and a null or empty package name
			// returns null.
			pName = packageName.split("\\.");
			if (pName.length >= 1) {
				cName = pName[pName.length - 1];
			} else {
				cName = packageName;
			}
			return cName;
		}
		
		return cName;
	}

	// remind
	/**
	 * 显示更新应用提示框.
	 * 
	 * @param context
	 *            应用上下文环境
	 * @param item
	 *            封装的对话框属性
	 */
	public static void remindDialog(Context context, ShowInfo item) {
		// RemindDialog reads the item back from the SHOW_INFO extra.
		startIntent(context, RemindDialog.class, item);
	}

	// force
	/**
	 * 显示强制更新的对话框
	 * @param context
	 * 			应用上下文环境
	 * @param item
	 * 			对话框所需要的数据类。
	 */
	public static void forceDialog(Context context, ShowInfo item) {
		startIntent(context, ForceDialog.class, item);
	}
	
	/**
	 * 过期应用窗口显示管理
	 * @param context 
	 * 		   应用上下文环境
	 * @param item
	 * 		   所封装的数据信息
	 */
	public static void expiredDialog(Context context, ShowInfo item){
		startIntent(context, ExpiredDialog.class, item);
	}

	/**
	 * setFlags replaces any existing flags with NEW_TASK, which lets a service or application
	 * context start the activity.
	 */
	private static void startIntent(Context context, Class<?> classz,
			ShowInfo info) {
		Intent intent = new Intent(context, classz);
		intent.putExtra(SHOW_INFO, info);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
