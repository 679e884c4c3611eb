package com.dormerex.cache;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * 可到期物件。
 * 
 * <p>
 * <b>Example:</b>
 * 
 * <pre>
 * CuteObject co = new CuteObject();
 * ExpirableReference&lt;CuteObject&gt; expirableCO = new ExpirableReference&lt;CuteObject&gt;(co,
 * 		System.currentTimeMillis() + 10 * 1000); // 到期時間為10秒後。
 * </pre>
 * 
 * </p>
 * 
 * @sdk-module None
 */
@SdkExportModules(SdkModule.None)
public class ExpirableReference<T> {

	/**
	 * 永不逾期。
	 */
	public static final long NEVER_EXPIRE = -1L;

	/**
	 * 總是逾期。
	 */
	public static final long ALWAYS_EXPIRE = 0L;

	private long mExpiredTimestamp;
	private final T mValue;

	/**
	 * 建構可到期物件。
	 * 
	 * @param value
	 *            可到期物件中所要保留的物件實體。
	 * @param until
	 *            到期時間。若為<code>{@value #NEVER_EXPIRE}</code>時代表永不到期；<code>{@value #ALWAYS_EXPIRE}</code>
	 *            時代表總是到期。
	 * @throws IllegalArgumentException
	 *             若 <code>value</code> 為<code>null</code>或 <code>until</code>
	 *             小於<code>{@value #NEVER_EXPIRE}</code>。
	 */
	public ExpirableReference(T value, long until) {
		if (value == null) {
			throw new IllegalArgumentException("value may not be null.");
		}

		// The only value accepted below zero is -1; 0 and any later timestamp pass.
		if (until < 0L && NEVER_EXPIRE != until) {
			throw new IllegalArgumentException("expirationTime must be postivie or zero.");
		}

		mValue = value;
		mExpiredTimestamp = until;
	}

	/**
	 * 建構可到期物件。
	 * 
	 * @param value
	 *            可保留的物件。
	 */
	public ExpirableReference(T value) {
		this(value, NEVER_EXPIRE);
	}

	/**
	 * 取得此物件到期時間。
	 * 
	 * @return true代表此物件已經到期。
	 */
	public boolean isExpired() {
		// ALWAYS_EXPIRE (0) is never ahead of the clock, so such a reference is expired at once.
		return NEVER_EXPIRE != mExpiredTimestamp && System.currentTimeMillis() >= mExpiredTimestamp;
	}

	/**
	 * 取得此物件內容。
	 * 
	 * @return 可保留物件實體。若此物件已經到期，則回傳<code>null</code>。
	 */
	public T get() {
		return isExpired() ? null : mValue;
	}

	/**
	 * 於目前到期時間基礎上延長。
	 * 
	 * @param until
	 *            往後延長的毫秒數。
	 */
	public void expandBy(long until) {
		// Adds to the stored value as is; a NEVER_EXPIRE reference stays never-expiring.
		if (NEVER_EXPIRE != mExpiredTimestamp) {
			mExpiredTimestamp += until;
		}
	}

	/**
	 * 將到期時間直接設至。
	 * 
	 * @param until
	 *            到期時間。若為<code>{@value #NEVER_EXPIRE}</code>時代表永不到期；<code>{@value #ALWAYS_EXPIRE}</code>
	 *            時代表總是到期。
	 */
	public void expandTo(long until) {
		// No range check is applied here, unlike in the constructor.
		mExpiredTimestamp = until;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o == null) {
			result = false;
		} else if (o instanceof ExpirableReference) {
			final ExpirableReference<?> other = (ExpirableReference<?>) o;
			// Only the wrapped values are compared and expiry is ignored, which keeps this
			// consistent with hashCode().
			result = this.mValue.equals(other.mValue);
		}

		return result;
	}

	@Override
	public int hashCode() {
		return mValue.hashCode();
	}
}
