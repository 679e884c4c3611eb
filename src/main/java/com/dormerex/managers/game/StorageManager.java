/*
 * Reads and writes per-game, per-user custom byte data through a singleton that wraps the storage
 * web client. Both operations pass their arguments straight to the client and return its result
 * without touching the cache handed to the superclass. init must run before getInstance, which
 * otherwise throws.
 */
package com.dormerex.managers.game;

import android.content.Context;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.managers.WebServiceManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.game.StorageService;
import com.dormerex.services.game.StorageServiceClient;

@SdkExportModules({SdkModule.Leaderboard,SdkModule.Achievement,SdkModule.Challenge})
public class StorageManager extends WebServiceManager<StorageServiceClient> implements StorageService {
	private static StorageManager sInstance;
	
	// The first call initializes the client with the key and secret; later calls return the same
	// instance and ignore their arguments.
	public final static synchronized StorageManager init(Context context, String apiKey, String secret) {
		if(sInstance == null) {
			StorageServiceClient.init(apiKey, secret);
			sInstance = new StorageManager(context, new BasicCacheManager<Object>(), StorageServiceClient.getInstace());
		}
		return sInstance;
	}
	
	public final static synchronized StorageManager getInstance() {
		if(sInstance == null) {
			throw new IllegalStateException("StorageManager not initialized.");
		}
		return sInstance;
	}
	
	private StorageManager(Context context, CacheManager<Object> cacheManager, StorageServiceClient client) {
		super(context, cacheManager, client);
	}

	// The result comes unchanged from the client.
	@Override
	public byte[] getCustomData(String gameId, TaplerOwner user) {
		final StorageService service = getClient();
		return service.getCustomData(gameId, user);
		
	}

	@Override
	public boolean saveCustomData(String gameId, TaplerOwner user, byte[] data) {
		final StorageService service = getClient();
		return service.saveCustomData(gameId, user, data);
	}

}
