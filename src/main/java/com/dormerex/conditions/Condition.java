package com.dormerex.conditions;

import android.content.Context;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * 條件物件抽象介面。
 * 
 * @sdk-module News
 */
@SdkExportModules(SdkModule.News)
public interface Condition {

	/**
	 * 取得條件類別名稱。
	 * 
	 * @return 條件類別名稱。
	 */
	String getType();

	/**
	 * 取得此條件是否強制執行。 <br>
	 * 例如狀態列通知時，將以是否強制執行決定是否發出通知。
	 * 
	 * @return true代表強制執行；否則代表非強制。
	 */
	boolean isForced();

	/**
	 * 取得通知編號。 <br>
	 * 例如狀態列通知時，將以通知編號作為判斷是否執行通知依據。
	 * 
	 * @return 通知編號。
	 */
	int getNotifyId();

	/**
	 * 設定是否強制執行。
	 * 
	 * @param force
	 *            是否強制執行。
	 */
	void setForced(boolean force);

	/**
	 * 設定通知編號。
	 * 
	 * @param notifyId
	 *            通知編號。
	 */
	void setNotifyId(int notifyId);

	/**
	 * 詢問此條件是否為真。
	 * 
	 * @param context
	 *            Context obejct.
	 * @param userData
	 *            使用者資料。為物件型態，請自行轉型使用。
	 * @return true代表此條件正確無誤。
	 */
	boolean isMatch(final Context context, Object userData);
}
