/*
 * Logical AND over child conditions that the inherited group creator parses from a JSON
 * "conditions" array. isMatch evaluates the children in order and stops at the first false one.
 * toString joins the children with an AND separator inside parentheses and prints TRUE for an
 * empty group.
 */
package com.dormerex.conditions;

import android.content.Context;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import org.json.JSONObject;

/**
 * 且條件。當所有條件均成立時回傳true。
 * 
 * @sdk-module News
 */
@SdkExportModules(SdkModule.News)
public final class AndCondition extends ConditionGroup {

	private static final long serialVersionUID = 7826275693705662997L;

	private final String TAG = AndCondition.class.getSimpleName();

	/** "AND"的字串表達式。 */
	private static final String SEPARATOR = "\r\n AND \r\n";

	/** AND類別條件建構器。 */
	public static final ConditionFactory.ConditionCreator CREATOR = new ConditonGroupCreator() {
		@Override
		public Condition createCondition(JSONObject conditionObject) {
			// 若是無效的物件則回傳null。
			if (conditionObject == null) {
				return null;
			}

			final Condition[] conditions = createConditions(conditionObject);
			return new AndCondition(conditions);
		}
	};

	private AndCondition(Condition[] conditions) {
		super(conditions);
	}

	@Override
	public boolean isMatch(final Context context, Object obj) {
		// Starting at true makes a null or empty group match, which happens when every listed
		// child fails to parse.
		boolean result = true;
		final Condition[] conditions = getConditions();

		if (conditions != null && conditions.length > 0) {
			for (Condition condition : conditions) {
				result = condition.isMatch(context, obj);
				Log.d(TAG, condition.getType() + ": isMatch = " + result);

				// Short-circuits, so children after the first false one are neither evaluated nor
				// logged.
				if (result == false) {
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

			// Strips the separator left after the last child, so with children A and B the text
			// ends "B)" rather than "B AND )"; with at least one child appended, this check is
			// always satisfied.
			if (builder.length() >= SEPARATOR.length()) {
				builder.delete(builder.length() - SEPARATOR.length(), builder.length());
			}

			builder.append(')');
		} else {
			builder.append(Boolean.TRUE);
		}

		return builder.toString();
	}

}
