/*
 * Matches when a package is installed with a versionCode inside an inclusive range. The creator
 * reads "packageName", "MinVersionCode" and "MaxVersionCode" from JSON, and a missing bound or a
 * bound of 0 becomes Integer.MIN_VALUE or Integer.MAX_VALUE, leaving that side open. isMatch uses
 * the calling app's own package when the name is empty and counts a package that PackageManager
 * cannot find as no match.
 */
package com.dormerex.conditions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;
import com.dormerex.util.StringUtil;

import org.json.JSONObject;

/**
 * 安裝程式條件。
 * 
 * @sdk-module News
 */
@SdkExportModules(SdkModule.News)
public final class PackageCondition extends AbstractCondition {

	private static final long serialVersionUID = 8147674070570412143L;

	/** MinVersionCode的屬性字串表達式。 */
	protected static final String PROP_MIN_VERSION_CODE = "MinVersionCode";

	/** MaxVersionCode的屬性字串表達式。 */
	protected static final String PROP_MAX_VERSION_CODE = "MaxVersionCode";

	/** PackageName的屬性字串表達式。 */
	protected static final String PROP_PACKAGE_NAME = "packageName";

	public static final ConditionFactory.ConditionCreator CREATOR = new ConditionFactory.ConditionCreator() {
		@Override
		public Condition createCondition(JSONObject conditionObject) {

			// 若是無效的物件則回傳null。
			if (conditionObject == null) {
				return null;
			}

			// 取出條件物件。
			final String packageName = StringUtil.optString(conditionObject, PROP_PACKAGE_NAME);
			// optInt's fallback covers only missing or non-numeric keys; an explicit 0 is remapped
			// in the constructor.
			final int minVersionCode = conditionObject.optInt(PROP_MIN_VERSION_CODE, Integer.MIN_VALUE);
			final int maxVersionCode = conditionObject.optInt(PROP_MAX_VERSION_CODE, Integer.MAX_VALUE);

			return new PackageCondition(packageName, minVersionCode, maxVersionCode);
		}
	};

	private final String TAG = PackageCondition.class.getSimpleName();

	private final String mPackageName;
	private final int mMinVersionCode;
	private final int mMaxVersionCode;

	private PackageCondition(String packageName, int min, int max) {
		mPackageName = packageName;
		// For example, MinVersionCode 0 with MaxVersionCode 5 accepts any versionCode up to 5.
		mMinVersionCode = min == 0 ? Integer.MIN_VALUE : min;
		mMaxVersionCode = max == 0 ? Integer.MAX_VALUE : max;
	}

	@Override
	public boolean isMatch(final Context context, Object userData) {
		// A null context can supply neither a PackageManager nor a fallback package name, so it is
		// rejected up front.
		if (context == null) {
			throw new IllegalArgumentException("context may not be null.");
		}

		boolean result = false;

		String packageName = mPackageName;
		int min = mMinVersionCode;
		int max = mMaxVersionCode;

		// 反查是否有安裝此套件。
		if (TextUtils.isEmpty(packageName)) {
			// 若未指定套件則使用自己本身的套件。
			packageName = context.getPackageName();
		}

		if (min == 0) {
			min = Integer.MIN_VALUE;
		}

		if (max == 0) {
			max = Integer.MAX_VALUE;
		}

		try {
			// Flags 0 asks for the basic PackageInfo; NameNotFoundException is the only exception
			// caught, and it leaves result false.
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

			// Both bounds are inclusive: with min 10 and max 20, versionCodes 10 and 20 match
			// while 21 does not.
			if (min <= packageInfo.versionCode && packageInfo.versionCode <= max) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Package not install");
		}

		Log.d(TAG, getType() + ":isMatch=" + result);
		return result;
	}

	@Override
	public String toString() {
		final String format = "Installed %s (version %d to %d)";
		// Open bounds print as the extreme int values, for example "version -2147483648 to
		// 2147483647".
		return String.format(format, mPackageName, mMinVersionCode, mMaxVersionCode);
	}
}
