/*
 * Logical OR over child conditions that the inherited group creator parses from a JSON
 * "conditions" array. isMatch evaluates the children in order and stops at the first one that
 * matches. toString joins the children with an OR separator inside parentheses and prints FALSE
 * for an empty group.
 */
package com.dormerex.conditions;

import android.content.Context;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import org.json.JSONObject;

/**
 * 或條件。當任一條件成立時回傳true。
 * 
 * @sdk-module News
 */
@SdkExportModules(SdkModule.News)
public final class OrCondition extends ConditionGroup {

	private static final long serialVersionUID = 8312076777678832975L;

	private static final String TAG = OrCondition.class.getSimpleName();

	/* "OR"的字串表達式。 */
	private static final String SEPARATOR = "\r\n OR \r\n";

	/** OR類別條件建構器。 */
	public static final ConditionFactory.ConditionCreator CREATOR = new ConditonGroupCreator() {
		@Override
		public Condition createCondition(JSONObject conditionObject) {

			// 若是無效的物件則回傳null。
			if (conditionObject == null) {
				return null;
			}

			// 取出條件物件。
			final Condition[] array = createConditions(conditionObject);

			return new OrCondition(array);
		}
	};

	private OrCondition(Condition[] conditions) {
		super(conditions);
	}

	@Override
	public boolean isMatch(final Context context, Object obj) {
		// Starting at false makes a null or empty group fail, which happens when every listed
		// child fails to parse.
		boolean result = false;
		final Condition[] conditions = getConditions();

		if (conditions != null && conditions.length > 0) {
			for (Condition condition : conditions) {
				result = condition.isMatch(context, obj);

				Log.d(TAG, condition.getType() + ": isMatch = " + result);

				// Short-circuits on the first match, so later children are neither evaluated nor
				// logged.
				if (result == true) {
					break;
				}
			}
		}

		return result;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();

		final Condition[] conditions = getConditions();

		if (conditions != null && conditions.length > 0) {
			builder.append('(');

			for (Condition condition : conditions) {
				builder.append('\t').append(condition).append(SEPARATOR);
			}

			// With children A and B, the builder holds "(\tA SEP\tB SEP"; deleting the last SEP's
			// length leaves "(\tA SEP\tB" before the closing parenthesis.
			if (builder.length() >= SEPARATOR.length()) {
				builder.delete(builder.length() - SEPARATOR.length(), builder.length());
			}

			builder.append(')');
		} else {
			builder.append(Boolean.FALSE);
		}

		return builder.toString();
	}

}
