/*
 * Negates one nested condition read from the "baseCondition" key. That child goes through the full
 * factory, so it carries its own type, forced flag and notify id.
 */
package com.dormerex.conditions;

import android.content.Context;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import org.json.JSONObject;

/**
 * 否條件。當原條件為否時回傳true，反之則為false。
 * 
 * @sdk-module News
 */
@SdkExportModules(SdkModule.News)
public final class NotCondition extends AbstractCondition {

	private static final long serialVersionUID = -6744834354354082254L;

	private static final String TAG = NotCondition.class.getSimpleName();

	public static final ConditionFactory.ConditionCreator CREATOR = new ConditionFactory.ConditionCreator() {
		@Override
		public Condition createCondition(JSONObject conditionObject) {

			// 若是無效的物件則回傳null。
			if (conditionObject == null) {
				return null;
			}

			// 取出條件物件。
			final JSONObject childObject = conditionObject.optJSONObject("baseCondition");

			Log.d(TAG, "conditionObject=" + childObject);

			// Because createCondition expects a wrapper object, baseCondition must hold a
			// "condition" object rather than being a bare typed condition; if it fails to parse,
			// the base is null.
			final Condition baseCondition = ConditionFactory.createCondition(childObject);

			return new NotCondition(baseCondition);
		}
	};

	/** 原始條件物件。 */
	private final Condition mBaseCondition;

	private NotCondition(Condition baseCondition) {
		mBaseCondition = baseCondition;
	}

	@Override
	public boolean isMatch(final Context context, Object obj) {
		// With no base condition the result stays true, matching the TRUE printed by toString, so
		// an unparseable child makes NOT match every time.
		boolean result = true;

		if (mBaseCondition != null) {
			result = !mBaseCondition.isMatch(context, obj);

			Log.d(TAG, mBaseCondition.getType() + ": isMatch = " + result);
		}

		return result;
	}

	@Override
	public String toString() {
		return mBaseCondition == null ? String.valueOf(Boolean.TRUE) : "(NOT " + mBaseCondition.toString() + ")";
	}

}
