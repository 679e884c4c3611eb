/*
 * Base for conditions: it holds the forced flag and notify id in public mutable fields behind
 * their accessors, and uses the runtime class's simple name as the condition type.
 * ConditionFactory overwrites both fields after a creator builds a condition, so subclasses only
 * supply isMatch and a CREATOR.
 */
package com.dormerex.conditions;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;

/**
 * 條件抽象類別。
 * 
 * @sdk-module News
 */
@SdkExportModules(SdkModule.News)
public abstract class AbstractCondition implements Condition, Serializable {

	private static final long serialVersionUID = 6248350524472866657L;

	/*
	 * 是否強制執行。
	 */
	public boolean mIsForced = false;

	/*
	 * 條件通知編號。
	 */
	public int mNotifyId = 0;

	protected AbstractCondition() {
	}

	@Override
	public String getType() {
		// Because the simple name is used, the type of a subclass reads as, for example,
		// AndCondition in log output.
		return getClass().getSimpleName();
	}

	@Override
	public boolean isForced() {
		return mIsForced;
	}

	@Override
	public int getNotifyId() {
		return mNotifyId;
	}

	@Override
	public void setForced(boolean isForced) {
		mIsForced = isForced;
	}

	@Override
	public void setNotifyId(int notifyId) {
		mNotifyId = notifyId;
	}
}
