package com.dormerex.cache;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * 快取管理器，用來統一管理並存取物件。<br/>
 * 
 * @sdk-module None
 */
@SdkExportModules(SdkModule.None)
public interface CacheManager<T> {

	/**
	 * 確認是否已經快取指定編號的物件。
	 * 
	 * @param id
	 *            物件編號。
	 * @return true代表已快取。
	 */
	public boolean contains(int id);

	/**
	 * 快取指定編號的物件。
	 * 
	 * @param id
	 *            物件編號。
	 * @param data
	 *            物件。
	 */
	public void put(int id, final T data);

	/**
	 * 取得指定編號物件。若找不到則回傳<code>null</code>。
	 * 
	 * @param id
	 *            物件編號。
	 * @return 物件。
	 */
	public T get(int id);

	/**
	 * 取得指定編號物件。
	 * 
	 * @param id
	 *            物件編號。
	 * @param defaultValue
	 *            若找不到指定物件則回傳此處設定的預設物件。
	 * @return 物件。
	 */
	public T get(int id, final T defaultValue);

	/**
	 * 移除指定編號物件。
	 * 
	 * @param id
	 *            物件編號。
	 * @return 移除之物件。
	 */
	public T remove(int id);

	/**
	 * 清空快取資料！
	 */
	public void clear();
}
