/*
 * Holds the ordered child conditions shared by the AND and OR groups and supplies the creator base
 * that parses them. createConditions reads the "conditions" JSON array, passes each element
 * through ConditionFactory.createCondition and keeps only the ones that parse. A group can
 * therefore hold fewer children than the JSON lists, or none.
 */
package com.dormerex.conditions;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 條件群組抽象類別。
 * 
 * @sdk-module News
 */
@SdkExportModules(SdkModule.News)
public abstract class ConditionGroup extends AbstractCondition {

	private static final long serialVersionUID = 7921911369864320446L;

	private static String TAG = ConditionGroup.class.getSimpleName();

	/**
	 * The array is stored and returned by reference, so a change made through getConditions alters
	 * later evaluation.
	 */
	private final Condition[] mConditions;

	/** "conditions"的屬性字串表達式 */
	protected static final String PROP_CONDITIONS = "conditions";

	protected ConditionGroup(Condition[] conditions) {
		mConditions = conditions;
	}

	/**
	 * 取得條件群組中的所有條件物件。
	 * 
	 * @return 條件陣列。
	 */
	protected final Condition[] getConditions() {
		return mConditions;
	}

	/**
	 * 群組類別建構器基礎。
	 */
	protected static abstract class ConditonGroupCreator implements ConditionFactory.ConditionCreator {

		/**
		 * 建構條件。
		 * 
		 * @param conditionObject
		 *            條件物件。
		 * @return 若建構失敗則回傳長度為零的陣列。
		 */
		protected Condition[] createConditions(JSONObject conditionObject) {

			// Returns an empty array rather than null, so callers always get an array to iterate.
			if (conditionObject == null) {
				return new Condition[0];
			}

			final JSONArray conditionArray = conditionObject.optJSONArray(PROP_CONDITIONS);

			Log.d(TAG, "conditionArray=" + conditionArray);

			if (conditionArray != null) {
				final int size = conditionArray.length();
				final ArrayList<Condition> list = new ArrayList<Condition>(size);

				for (int i = 0; i < size; i++) {
					// optJSONObject gives null for elements that are not objects, such as numbers
					// or strings. For example, [{valid}, 42, {unknown type}] yields one child.
					final JSONObject chiledObject = conditionArray.optJSONObject(i);

					// 若不是JSONObject則略過。
					if (chiledObject == null) {
						continue;
					}

					// 建構條件物件
					final Condition condition = ConditionFactory.createCondition(chiledObject);
					// 若建構成功則加入清單。
					if (condition != null) {
						Log.d(TAG, "type=" + condition.getType());
						list.add(condition);
					}
				}

				Log.d(TAG, "conditionLength=" + list.size());

				// 回傳組合陣列。
				return list.toArray(new Condition[list.size()]);
			} else {
				// A missing or non-array "conditions" value yields an empty group, which AND
				// treats as true and OR as false.
				return new Condition[0];
			}
		}
	}
}
