/*
 * Forwards the app's challenge requests to ChallengeServiceClient, which init sets up once with
 * the API key and secret. The three list queries follow one pattern: a CRC32 key built from the
 * calling method and its arguments, a cache lookup, and on a miss a client call whose non-empty
 * result is kept for 30 seconds. Writes are never cached and return ResultOrError; they don't
 * evict cached lists, so a list can still show the state from before a change.
 * deleteExpiredChallenge and declineChallenge check their input locally, so some bad requests come
 * back as errors without reaching the server.
 */
package com.dormerex.managers.game;

import android.content.Context;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.managers.WebServiceManager;
import com.dormerex.model.Challenge;
import com.dormerex.model.ChallengeStatus;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.ResultOrError;
import com.dormerex.services.game.ChallengeService;
import com.dormerex.services.game.ChallengeServiceClient;
import com.dormerex.util.Log;

import java.util.List;

@SdkExportModules(SdkModule.Challenge)
public class ChallengeManager extends WebServiceManager<ChallengeServiceClient> implements ChallengeService {
    /**
     * Lifetime for cached challenge lists.
     */
    private static final long CACHE_DURATION = 1000 * 30;

    private static ChallengeManager sInstance;
    /**
     * Log tag for the status trace in deleteExpiredChallenge.
     */
    private final String TAG = ChallengeManager.class.getSimpleName();

    private ChallengeManager(final Context base,
                             final CacheManager<Object> cacheManager,
                             final ChallengeServiceClient client) {
        super(base, cacheManager, client);
    }

    /**
     * Synchronized; initializes the client only on the first call and ignores the arguments after
     * that.
     */
    public static final synchronized ChallengeManager init(Context context, String apiKey, String apiSecret) {

        if (sInstance == null) {
            ChallengeServiceClient.init(apiKey, apiSecret);

            sInstance = new ChallengeManager(context,
                    new BasicCacheManager<Object>(),
                    ChallengeServiceClient.getInstace());
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException until init has run.
     */
    public static final synchronized ChallengeManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AchievementManager not initialized.");
        }
        return sInstance;
    }

    /**
     * Passes straight to the client; no cached challenge list is evicted afterwards.
     */
    @Override
    public ResultOrError<Challenge> acceptChallenge(Challenge challenge, TaplerOwner taplerOwner, GameRankingItem score) {
        final ChallengeService client = getClient();

        return client.acceptChallenge(challenge, taplerOwner, score);
    }

    @Override
    public ResultOrError<Challenge> cancelChallenge(Challenge challenge, TaplerOwner taplerOwner) {
        final ChallengeService client = getClient();

        return client.cancelChallenge(challenge, taplerOwner);
    }

    /**
     * Checks the request before any server call: a null challenge gives an error result, a
     * challenge already Deleted comes back unchanged as a success, any status other than Expired
     * gives an IllegalArgumentException result, and only an Expired challenge goes to the client.
     * Every problem is returned in the result, not thrown.
     */
    @Override
    public ResultOrError<Challenge> deleteExpiredChallenge(
            Challenge challenge,
            TaplerOwner taplerOwner) {

        ResultOrError<Challenge> result;

        if (challenge == null) {
            result = new ResultOrError<Challenge>(new NullPointerException("challenge may not be null."));
        } else {
            ChallengeStatus status = challenge.getStatus();
            Log.d(TAG, "challenge status = " + status);
            // Deleting twice is treated as done, so a repeated call succeeds without a request.
            if (ChallengeStatus.Deleted == status) {
                result = new ResultOrError<Challenge>(challenge);
            } else if (status != ChallengeStatus.Expired) {
                result = new ResultOrError<Challenge>(
                        new IllegalArgumentException("You can only delete expired challenge."));
            } else {
                final ChallengeService client = getClient();
                result = client.deleteExpiredChallenge(challenge, taplerOwner);
            }
        }
        return result;
    }

    @Override
    public ResultOrError<Challenge> declineChallenge(Challenge challenge, TaplerOwner taplerOwner) {
        // With nobody signed in the error is reported in the result, not thrown in the background.
        if (taplerOwner == null) {
            return new ResultOrError<Challenge>(new NullPointerException("taplerOwner may not be null."));
        }
        final ChallengeService client = getClient();

        return client.declineChallenge(challenge, taplerOwner);
    }

    @Override
    public List<Challenge> getChallenges(
            String packageName,
            String squareId,
            String sortOrder,
            int startIndex,
            int resultSize) {
        // Every paging argument is part of the key, so each page is cached separately, e.g.
        // startIndex 0 and startIndex 20 with resultSize 20.
        final int key = generateCacheKey(packageName, squareId, sortOrder, startIndex, resultSize);

        // A hit restarts the entry's expiry at the 60-second default instead of CACHE_DURATION.
        List<Challenge> result = getCachedValue(key);
        if (result == null) {
            final ChallengeService client = getClient();

            result = client.getChallenges(packageName, squareId, sortOrder, startIndex, resultSize);

            // Empty or null pages aren't cached, so they are fetched again on each call.
            if (result != null && result.size() > 0) {
                cacheValue(key, result, CACHE_DURATION);
            }
        }
        return result;
    }

    @Override
    public List<Challenge> getUserChallengeHistory(
            String packageName, String squareId, TaplerOwner owner, int startIndex, int resultSize) {
        // owner enters the key through its toString, and the method name differs from
        // getUserChallenges, so these two queries never share a cache entry even with equal
        // arguments.
        final int key = generateCacheKey(packageName, squareId, owner, startIndex, resultSize);

        List<Challenge> result = getCachedValue(key);
        if (result == null) {
            final ChallengeService client = getClient();

            result = client.getUserChallengeHistory(packageName, squareId, owner, startIndex, resultSize);

            if (result != null && result.size() > 0) {
                cacheValue(key, result, CACHE_DURATION);
            }
        }

        return result;
    }

    @Override
    public List<Challenge> getUserChallenges(
            final String packageName,
            final String squareId,
            final TaplerOwner owner,
            final int startIndex,
            final int resultSize) {
        final int key = generateCacheKey(packageName, squareId, owner, startIndex, resultSize);

        List<Challenge> result = getCachedValue(key);
        if (result == null) {
            final ChallengeService client = getClient();

            result = client.getUserChallenges(packageName, squareId, owner, startIndex, resultSize);

            if (result != null && result.size() > 0) {
                cacheValue(key, result, CACHE_DURATION);
            }
        }
        return result;
    }

    @Override
    public ResultOrError<Challenge> submitChallengeResult(
            final Challenge challenge,
            final TaplerOwner taplerOwner,
            final int compareResult,
            final GameRankingItem score) {
        final ChallengeService client = getClient();

        return client.submitChallengeResult(challenge, taplerOwner, compareResult, score);
    }

    /**
     * Forwards every argument unchanged; stake, shout and receiver get no local checks.
     */
    @Override
    public ResultOrError<Challenge> createChallenge(
            String packageName,
            int versionCode,
            TaplerOwner taplerOwner,
            String squareId,
            String shout,
            int stake,
            GameRankingItem scoreAndRank,
            TaplerUser receiver) {
        final ChallengeService client = getClient();

        return client.createChallenge(
                packageName, versionCode, taplerOwner, squareId, shout, stake, scoreAndRank, receiver);
    }

    @Override
    public ResultOrError<Challenge> updateChallenge(
            String challengeId,
            String packageName,
            int versionCode,
            TaplerOwner taplerOwner,
            String squareId,
            String shout,
            int stake,
            TaplerUser receiver) {
        final ChallengeService client = getClient();

        return client.updateChallenge(
                challengeId, packageName, versionCode, taplerOwner, squareId, shout, stake, receiver);
    }
}
