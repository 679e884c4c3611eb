/*
 * Contract for reading and saving a byte blob per package name and owner.
 */
package com.dormerex.services.game;

import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules({ SdkModule.Leaderboard, SdkModule.Achievement, SdkModule.Challenge })
public interface StorageService {

	static final String SERVICE_VERSION_1 = "v1";
	static final String SERVICE_VERSION = SERVICE_VERSION_1;
	static final String API_PATH_STORAGE = "storage";
	// 4 * 1024 = 4096 bytes; the long type lets it be compared directly with an array length.
	static final long MAX_CUSTOM_DATA_SIZE = 4 * 1024L;

	byte[] getCustomData(String pname, TaplerOwner owner);

	boolean saveCustomData(String pname, TaplerOwner owner, byte[] content);
}
