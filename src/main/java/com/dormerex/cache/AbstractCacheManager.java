/*
 * Supplies the one-argument get by delegating to get(id, null), so a subclass only has to
 * implement the lookup that takes a default.
 */
package com.dormerex.cache;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * 一般緩衝管理器基礎實作。
 * 
 * @sdk-module None
 */
@SdkExportModules(SdkModule.None)
public abstract class AbstractCacheManager<T> implements CacheManager<T> {

	@Override
	public T get(int id) {
		return get(id, null);
	}
}
