/*
 * Caches objects in memory in a SparseArray keyed by int id, with no expiry and no size limit, and
 * maps each operation onto one SparseArray call.
 */
package com.dormerex.cache;

import android.util.SparseArray;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * 基本快取管理器。
 * 
 * @sdk-module None
 */
@SdkExportModules(SdkModule.None)
public class BasicCacheManager<T> extends AbstractCacheManager<T> {

	private final SparseArray<T> mContainer = new SparseArray<T>();

	@Override
	public boolean contains(int id) {
		// An id stored with a null value counts as absent, because only a non-null lookup reports
		// true.
		return mContainer.get(id) != null;
	}

	@Override
	public void put(int id, T data) {
		mContainer.put(id, data);
	}

	@Override
	public T get(int id, T defaultValue) {
		return mContainer.get(id, defaultValue);
	}

	@Override
	public T remove(int id) {
		// Reads the value before deleting it so it can be returned; an id that was never stored
		// returns null.
		T data = mContainer.get(id);
		mContainer.delete(id);
		return data;
	}

	@Override
	public void clear() {
		mContainer.clear();
	}
}
