/*
 * Serves online leaderboards through a singleton that wraps the leaderboard web client and a
 * shared object cache. Leaderboard lists and ranking pages are first looked up by a key built from
 * the query arguments, and the client is called only on a miss. User rank and score submission
 * always go straight to the client. init must run before getInstance, which otherwise throws.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.managers.WebServiceManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.game.LeaderboardService;
import com.dormerex.services.game.LeaderboardServiceClient;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public class LeaderboardManager extends WebServiceManager<LeaderboardServiceClient> implements LeaderboardService {
	/**
	 * Lifetime in milliseconds for cached ranking pages: 1000 * 15 = 15000, so 15 seconds.
	 */
	private static final int CACHE_DURATION = 1000 * 15;//cache for 15 seconds
	private static LeaderboardManager sInstance;
	
	/**
	 * The first call initializes the client with the key and secret and builds the instance; later
	 * calls return it unchanged and ignore their arguments.
	 */
	public final static synchronized LeaderboardManager init(Context context, String apiKey, String secret) {
		if(sInstance == null) {
			LeaderboardServiceClient.init(apiKey, secret);
			sInstance = new LeaderboardManager(context, new BasicCacheManager<Object>(), LeaderboardServiceClient.getInstace());
		}
		return sInstance;
	}
	
	public final static synchronized LeaderboardManager getInstance() {
		if(sInstance == null) {
			throw new IllegalStateException("OnlineLeaderboardManager not initialized.");
		}
		return sInstance;
	}
	
	protected LeaderboardManager(Context context, CacheManager<Object> cacheManager, LeaderboardServiceClient client) {
		super(context, cacheManager, client);
	}

	@Override
	public List<GameLeaderboard> getLeaderboards(final String gameId) {
		// A null or empty game id falls back to getPackageName(), so the no-argument overload
		// below reads this app's own leaderboards.
		String currentGameId = gameId;
		if(TextUtils.isEmpty(currentGameId)) {
			currentGameId = getPackageName();
		}
		final int cacheKey = generateCacheKey(currentGameId);
		@SuppressWarnings("unchecked")
		List<GameLeaderboard> value = (List<GameLeaderboard>) getCachedValue(cacheKey);
		if(value == null) {
			final LeaderboardService service = getClient();
			value = service.getLeaderboards(currentGameId);
			// Null or empty results are not cached, so the next call asks the server again.
			if(value != null && value.size() > 0) {
				cacheValue(cacheKey, value);
			}
		}
		return value;
	}

	public List<GameLeaderboard> getLeaderboards() {
		return getLeaderboards(null);
	}

	@Override
	public GameRankingItem getUserRank(TaplerOwner user, String boardId, String dateRange) {
		final LeaderboardService service = getClient();
		return service.getUserRank(user, boardId, dateRange);
	}


	@Override
	public List<GameRankingItem> getRankings(TaplerOwner user, String boardId, String dateRange, int offset, int limit) {
		// A null user is keyed as the string "any", so anonymous queries with the same board,
		// range, offset and limit share one cache entry.
		final Object userOrAny = user != null ? user : "any";
		final int cacheKey = generateCacheKey(userOrAny, boardId, dateRange, offset, limit);
		@SuppressWarnings("unchecked")
		List<GameRankingItem> value = (List<GameRankingItem>) getCachedValue(cacheKey);
		if(value == null) {
			final LeaderboardService service = getClient();
			value = service.getRankings(user, boardId, dateRange, offset, limit);
			if(value != null && value.size() > 0) {
				cacheValue(cacheKey, value, CACHE_DURATION);
			}
		}
		return value;
	}

	@Override
	public boolean submitScore(TaplerOwner user, String boardId, long score, String extra) {
		final LeaderboardService service = getClient();
		return service.submitScore(user, boardId, score, extra);
	}

}
