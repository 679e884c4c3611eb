/*
 * Builds Condition objects from JSON by reflection. The nested condition's "type" string names a
 * class that must implement Condition and declare a static CREATOR field whose type is a
 * ConditionCreator. createCondition resolves that field through findCreatorField, which in turn
 * uses findConditonClass, then invokes the creator on the nested "condition" object and applies
 * the outer "forced" and "notifyId" values. Resolved classes and fields are memoised in two static
 * Hashtables keyed by the raw type string, and group and NOT creators call back into
 * createCondition, so parsing is recursive.
 */
package com.dormerex.conditions;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;
import com.dormerex.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 條件建構器。
 * 
 * @sdk-module News
 */
@SdkExportModules(SdkModule.News)
public final class ConditionFactory {

	static private String TAG = ConditionFactory.class.getSimpleName();

	/**
	 * 條件建構介面。
	 * 
	 */
	public interface ConditionCreator {

		/**
		 * 建構條件物件。
		 * 
		 * @param conditionObject
		 *            條件JSON物件。
		 * @return 若建構失敗，將回傳<code>null</code>。
		 */
		Condition createCondition(JSONObject conditionObject);
	}

	/**
	 * Package of Condition, used to qualify short type names such as "AndCondition".
	 */
	protected static final String PACKAGE_NAME = Condition.class.getPackage().getName();

	/**
	 * Both caches key on the type string exactly as written in the JSON, so "AndCondition" and
	 * ".AndCondition" get separate entries.
	 */
	protected static final Hashtable<String, Class<?>> CONDITION_CLASS_CACHE = new Hashtable<String, Class<?>>();
	protected static final Hashtable<String, Field> CREATOR_FIELD_CACHE = new Hashtable<String, Field>();

	/* "forced"的屬性字串表達式 */
	protected static final String PROP_FORCED = "forced";

	/* "notifyId"的屬性字串表達式 */
	protected static final String PROP_NOTIFY_ID = "notifyId";

	/* "condition"的屬性字串表達式 */
	protected static final String PROP_CONDITION = "condition";

	/* "type"的屬性字串表達式 */
	protected static final String PROP_TYPE = "type";

	/**
	 * 尋找指定的條件類別名稱。
	 * <p>
	 * 以類別名稱作為標快，由僅存名稱遞增尋找較完整之類別名稱。例如"TestCondition"，
	 * 則將以"TestCondition"與"com.dormerex.conditions.TestCondition"的順序進行尋找。
	 * </p>
	 * 
	 * @param classNameExpression
	 *            尋找類別名稱表達式式。
	 * @return 若找到則回傳該條件類別；否則回傳<code>null</code>。
	 */
	protected static Class<?> findConditonClass(String classNameExpression) {

		// 嘗試找不含package的完整類別名稱。
		String name = classNameExpression;
		// First tries the expression as a fully qualified name; a class that exists but does not
		// implement Condition is treated as a miss.
		Class<?> retClass = ReflectUtil.classOrNull(name);

		Log.d(TAG, "className=" + name + ";clazz=" + retClass);

		// 若符合指定類別基礎則暫且使用，詳細稍後判斷之。
		if (retClass == null || !Condition.class.isAssignableFrom(retClass)) {
			// 嘗試找含package的完整類別名稱。
			if (classNameExpression.startsWith(".")) {
				// A leading dot is joined directly to avoid a double dot, e.g. ".TestCondition"
				// becomes "com.dormerex.conditions.TestCondition".
				name = PACKAGE_NAME + classNameExpression;
			} else {
				name = PACKAGE_NAME + "." + classNameExpression;
			}

			retClass = ReflectUtil.classOrNull(name);

			Log.d(TAG, "className=" + name + ";clazz=" + retClass);
		}

		// 若找到類別，則儲存至類別快取中，不再尋找。
		if (retClass != null && Condition.class.isAssignableFrom(retClass)) {
			// Only successful resolutions are cached, so a name that fails is searched again by
			// reflection on every call.
			CONDITION_CLASS_CACHE.put(classNameExpression, retClass);

		} else {
			// 若所繼承之類別不符合則回傳空值。
			retClass = null;
		}

		return retClass;
	}

	/**
	 * 尋找指定的條件類別的建構欄位。
	 * 
	 * @param classNameExpression
	 *            類別名稱表達式。
	 */
	protected static final Field findCreatorField(String classNameExpression) {
		// 優先取用快取資料。
		Class<?> clazz = CONDITION_CLASS_CACHE.get(classNameExpression);

		// Falls back to the full reflective search when the class cache has no entry; that search
		// fills the class cache on success.
		if (clazz == null) {
			clazz = findConditonClass(classNameExpression);
		}

		Field field = null;

		if (clazz != null) {
			try {
				final Class<? extends ConditionCreator> superClass = ConditionFactory.ConditionCreator.class;
				// getDeclaredField looks only at the class itself, not its superclasses; a missing
				// field throws NoSuchFieldException, which is caught below and leaves field null.
				field = clazz.getDeclaredField("CREATOR");

				if (superClass.isAssignableFrom(field.getType())) {
					// setAccessible lets the later field.get(null) read the static field even when
					// it is not public.
					field.setAccessible(true);
					CREATOR_FIELD_CACHE.put(classNameExpression, field);
				} else {
					field = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return field;
	}

	/**
	 * 透過JSON物件建構條件物件。
	 * 
	 * @param rootObject
	 *            JSON物件。
	 * @return 成功則回傳條件物件；否則回傳<code>null</code>。
	 */
	public static final Condition createCondition(JSONObject rootObject) {
		if (rootObject != null && !JSONObject.NULL.equals(rootObject)) {
			// optBoolean and optInt fall back to false and 0 when the keys are missing, so an
			// absent notifyId becomes 0.
			final boolean isForced = rootObject.optBoolean(PROP_FORCED);
			final int notifyId = rootObject.optInt(PROP_NOTIFY_ID);

			final JSONObject conditionObject = rootObject.optJSONObject(PROP_CONDITION);

			Log.d(TAG, "ConditionObject = " + conditionObject);

			if (conditionObject != null) {
				// Example: {"forced":true,"notifyId":3,"condition":{"type":"NotCondition",...}}
				// finds no class named plainly "NotCondition", resolves
				// com.dormerex.conditions.NotCondition, reads its CREATOR and returns a
				// NotCondition that is forced with notify id 3.
				final String type = conditionObject.optString(PROP_TYPE);
				Log.d(TAG, "ConditionType = " + type);
				// 優先從快取中取得。
				Field field = CREATOR_FIELD_CACHE.get(type);

				// 若在快取中找不到則嘗試疑法從Class中呼叫。
				if (field == null) {
					field = findCreatorField(type);
				}

				if (field != null) {
					try {
						// The creator sees only the nested object, so forced and notifyId are set
						// here and overwrite any values the creator set. If the creator returns
						// null, setForced throws and the catch below turns that into a null
						// result.
						final ConditionCreator creator = (ConditionCreator) field.get(null);
						final Condition condition = creator.createCondition(conditionObject);

						// 重新設置其屬性值。
						condition.setForced(isForced);
						condition.setNotifyId(notifyId);
						return condition;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}
}
