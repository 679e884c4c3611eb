/*
 * A Serializable bundle of display settings passed between components as an intent extra.
 * UpdateReminder reads frequency and limitTimes to decide whether to show a prompt, and it and
 * RemindDialog read title, content, button texts, downloadUrl and isShowCheckBox to build the
 * prompt and notification.
 */
package com.dormerex.services.update.app;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;

@SdkExportModules(SdkModule.None)
/**
 * Show Info for Update
 */
public class ShowInfo implements Serializable{

	/**
	 * Fixes the serialized class identity rather than letting it be computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 添加显示框显示标题
	 */
	public String title;
	/**
	 * 添加显示框显示提示信息
	 */
	public String content;
	/**
	 * 添加显示框显示关闭按钮内容
	 */
	public String cancelText;
	/**
	 * 添加显示框显示确定按钮内容
	 */
	public String okText;
	/**
	 * 此值决定显示框显示方式
	 */
	public String showModel;
	/**
	 * 此值决定显示频率，0为：每次都显示，1为：一天显示一次，2为：指定的显示次数(由limitTimes指定)
	 */
	public String frequency;
	/**
	 * 此值表示frequency 为2的时候需要显示多少次数。
	 */
	public int limitTimes;
	/**
	 * 此值默认为空，不为空时，为自定义的下载地址
	 */
	public String downloadUrl;
	/**
	 * 此值默认为空，不为空时，为小图标的url地址
	 */
	public String iconUrl;
	public boolean absoluteExpire;
	/**
	 * 此值表示过期时间
	 */
	public long expired;
	/**
	 * 此值表示强制更新的时间
	 */
	public long forceExpired;
	/**
	 * 此值表示推广应用是否存在
	 */
	public boolean hasSpecialApp;
	/**
	 * 此值表示推广应用的包名
	 */	
	public String promotePackageName;
	/**
	 * 此值表示推广应用的最新版本号
	 */	
	public int promoteVersionCode;
	/**
	 * 此值表示当前应用的包名
	 */	
	public String currentPackageName;
	/**
	 * 此值表示当前是否是强制更新
	 */	
	public boolean isForceUpdate;
	/**
	 * 此值表示当前显示框是否显示勾选框
	 */	
	public boolean isShowCheckBox;
}
