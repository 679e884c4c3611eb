package com.dormerex.cache;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * 可快取介面
 * 
 * @sdk-module None
 */
@SdkExportModules(SdkModule.None)
public interface Cachable {

	/**
	 * 取得資料快取用的鍵值。
	 * 
	 * @return 資料快取用的鍵值。
	 */
	public String getCacheKey();
}
