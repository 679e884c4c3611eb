package com.dormerex.cache;

import android.util.SparseArray;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * 可使資料到期自動回收的Array類別。
 * 
 * @sdk-module None
 */
@SdkExportModules(SdkModule.None)
public class ExpirableArray<T> {

	/**
	 * Values are wrapped with their expiry. Expired entries are never purged, so size() and
	 * keyAt() still count them.
	 */
	private SparseArray<ExpirableReference<T>> mContainer;

	/**
	 * Default constructor. Instantiate an initial SparseArray with capacity of
	 * 10.
	 * 
	 */
	public ExpirableArray() {
		this(10);
	}

	/**
	 * Instantiate an initial SparseArray with a given size.
	 * 
	 * @param initialCapacity
	 *            The capacity of initial SparseArray object.
	 */
	public ExpirableArray(int initialCapacity) {
		mContainer = new SparseArray<ExpirableReference<T>>(initialCapacity);
	}

	/**
	 * Gets the Object mapped from the specified key, or <code>null</code> if no
	 * such mapping has been made.
	 * 
	 */
	public T get(int key) {
		// An expired entry also yields null, since ExpirableReference.get() hides expired values.
		ExpirableReference<T> ref = mContainer.get(key);

		return ref == null ? null : ref.get();
	}

	/**
	 * Gets the Object mapped from the specified key, or the specified Object if
	 * no such mapping has been made.
	 * 
	 */
	public T get(int key, T valueIfKeyNotFound) {
		ExpirableReference<T> ref = mContainer.get(key);

		// A missing or expired entry gives the caller's fallback, not null.
		return ref == null || ref.isExpired() ? valueIfKeyNotFound : ref.get();
	}

	/**
	 * Removes the mapping from the specified key, if there was any.
	 * 
	 */
	public void delete(int key) {
		mContainer.delete(key);
	}

	/**
	 * Same as {@link #delete(int)}.
	 */
	public void remove(int key) {
		delete(key);
	}

	/**
	 * Adds a mapping from the specified key to the specified value, replacing
	 * the previous mapping from the specified key if there was one.
	 * 
	 */
	public void put(int key, T value, long timeline) {
		// A null value throws IllegalArgumentException from ExpirableReference. The timeline is an
		// absolute millisecond timestamp: -1 never expires and 0 always expires.
		mContainer.put(key, new ExpirableReference<T>(value, timeline));
	}

	/**
	 * Returns the number of key-value mappings that this ExpirableArray
	 * currently stores.
	 * 
	 */
	public int size() {
		return mContainer.size();
	}

	/**
	 * Given an index in the range <code>0...size()-1</code>, returns the key
	 * from the <code>index</code>th key-value mapping that this ExpirableArray
	 * 
	 */
	public int keyAt(int index) {
		return mContainer.keyAt(index);
	}

	/**
	 * Given an index in the range <code>0...size()-1</code>, returns the value
	 * from the <code>index</code>th key-value mapping that this ExpirableArray
	 * 
	 */
	public T valueAt(int index) {
		ExpirableReference<T> ref = mContainer.valueAt(index);

		// Returns null for an expired entry, so callers iterating by index must expect null.
		return ref.get();
	}

	/**
	 * Given an index in the range <code>0...size()-1</code>, sets a new value
	 * for the <code>index</code>th key-value mapping that this ExpirableArray
	 * 
	 */
	public void setValueAt(int index, T value, long timeline) {
		mContainer.setValueAt(index, new ExpirableReference<T>(value, timeline));
	}

	/**
	 * Returns the index for which {@link #keyAt} would return the specified
	 * key, or a negative number if the specified key is not mapped.
	 * 
	 */
	public int indexOfKey(int key) {
		return mContainer.indexOfKey(key);
	}

	/**
	 * Returns an index for which {@link #valueAt} would return the specified
	 * key, or a negative number if no keys map to the specified value. Beware
	 * that this is a linear search, unlike lookups by key, and that multiple
	 * keys can map to the same value and this will find only one of them.
	 * 
	 */
	public int indexOfValue(T value) {
		// The probe never expires, and ExpirableReference equality compares only the wrapped
		// values, so the stored timeline does not affect the match. A null value throws here.
		final ExpirableReference<T> probe = new ExpirableReference<T>(value);
		int index = -1;

		for (int i = 0; i < mContainer.size(); i++) {
			if (probe.equals(mContainer.valueAt(i))) {
				index = i;
				break;
			}
		}

		// Verify the expiration of the mapping, and set the index to "-1" if is
		// expired.
		if (index >= 0) {
			final ExpirableReference<T> ref = mContainer.valueAt(index);

			if (ref.isExpired()) {
				index = -1;
			}
		}

		return index;
	}

	/**
	 * Removes all key-value mappings from this ExpirableArray
	 */
	public void clear() {
		mContainer.clear();
	}

	/**
	 * Puts a key/value pair into the ExpirableArray, optimizing for the case
	 * where the key is greater than all existing keys in the ExpirableArray.
	 * It is up to the caller to enforce this constraint. If your key is not
	 * greater than all existing keys and you attempt to use this, the results
	 * are undefined.
	 * 
	 */
	public void append(int key, T value, long timeline) {
		mContainer.append(key, new ExpirableReference<T>(value, timeline));
	}
}
