package com.dormerex.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.dormerex.cache.CacheManager;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.WebServiceClient;

import dalvik.system.VMStack;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * This is base class for all manager.
 *
 * @param <TClient> Dormerex web service client.
 */
@SdkExportModules(SdkModule.None)
public abstract class WebServiceManager<TClient extends WebServiceClient> extends ContextWrapper {
    /**
     * Frame 2 is the method that called generateCacheKey, so call it directly from the method
     * whose name should key the cache. Going through another helper shifts the frame and keys on
     * the helper's name.
     */
    private static final int STACK_CALLER_METHOD_INDEX = 2;

    /**
     * Generates CRC32 hash code for a method call, using the calling method name and parameters.<br/>
     * The hashed string looks something similar:<br/>
     * methodName(arg1,arg2,)
     *
     * @param args Parameters passed into the method.
     * @return The generated CRC32 hash code.
     */
    public static int generateCacheKey(Object... args) {
        // The method that called this one sits at this index of the thread stack trace.
        final StackTraceElement caller = VMStack.getThreadStackTrace(Thread.currentThread())[STACK_CALLER_METHOD_INDEX];

        // Only the method name is used, not its class or parameter types, so overloads called with
        // equal arguments get the same key.
        final String methodName = caller.getMethodName();

        final StringBuilder builder = new StringBuilder();
        builder.append(methodName).append('(');
        for (Object arg : args) {
            // Each argument is appended in its string form and followed by a comma. For example,
            // getUserAchievements with "pkg" and "u1" hashes "getUserAchievements(pkg,u1,)".
            builder.append(arg != null ? arg : "<null>").append(',');
        }
        builder.append(')');

        final String result = builder.toString();
        return calculateKey(result);
    }

    /**
     * Calculates a CRC32 hash code using the specified input string.
     *
     * @param value The string to generate CRC32 hash code.
     * @return Generated CRC32 hash code.
     */
    protected static int calculateKey(String value) {
        int key = 0;
        try {
            byte[] raw = value.getBytes("UTF-8");
            CRC32 crc32 = new CRC32();
            crc32.update(raw);
            // CRC32 gives an unsigned 32-bit value in a long, and the cast keeps the low 32 bits,
            // so keys can be negative. Distinct strings can map to one key and then share a cache
            // entry.
            key = (int) crc32.getValue();
        } catch (UnsupportedEncodingException e) {
            // Should never be thrown!
            key = value.hashCode();
        }
        return key;
    }

    private final TClient mClient;

    private final CacheManager<Object> mCacheManager;

    /**
     * A Handler built without a Looper binds to the Looper of the constructing thread. Managers
     * must therefore be created on a thread that has one, and expiries run on that thread.
     */
    private final ExpirationHandler mHandler = new ExpirationHandler();

    /**
     * Initializes a new instance of the WebServiceManager class with the specified web service client.
     *
     * @param base         The base context for this manager, normally the application context should be used.
     * @param cacheManager A cache manager implementation.
     * @param client       A web service client class.
     */
    protected WebServiceManager(final Context base, final CacheManager<Object> cacheManager, final TClient client) {
        super(base);
        mClient = client;
        mCacheManager = cacheManager;
    }

    /**
     * A protected method that returns the web service client instance.
     *
     * @return Web service client which implemented in this manager.
     */
    protected final TClient getClient() {
        return mClient;
    }

    /**
     * A public method that returns the cache manager instance used by this manager.<br/>
     * When implementing the cache, you should always use the {@link #cacheValue(int, Object)} method, instead of
     * {@link CacheManager#put(int, Object)} method. This is because, some cached values are only valid for a short period of time.
     * And {@link #cacheValue(int, Object)}  is improved by supporting the expiration.
     *
     * @return Current cache manager instance used by this manager.
     */
    public final CacheManager<Object> getCacheManager() {
        return mCacheManager;
    }

    /**
     * Caches a value using the specified key, without adding the key into expire handler.
     *
     * @param key   The key for the value to put into cache with.
     * @param value The value to be cached.
     */
    protected final void putCacheValue(final int key, final Object value) {
        // A later getCachedValue on this key still schedules an expiry, because every read
        // restarts the default timer.
        mHandler.dequeue(key);
        mCacheManager.put(key, value);
    }

    /**
     * Returns a value indicating whether the cache contains an item with the specified key.
     *
     * @param key The key of the item to check if it's in the cache.
     * @return true if the cache contains an item with the specified key and the value has not expired; otherwise, false.
     */
    public final boolean isCached(final int key) {
        // Unlike getCachedValue, this leaves the expiry timer untouched.
        return mCacheManager.contains(key);
    }

    /**
     * Puts a value into cache with the specified key. And add the key into expire handler with default duration.
     *
     * @param key   The key for the value to put into cache with.
     * @param value The value to be cached.
     */
    public final <T> void cacheValue(final int key, final T value) {
        mCacheManager.put(key, value);
        mHandler.queue(key);
    }

    /**
     * Puts a value into cache with the specified key. And add the key into expire handler with the given duration.
     *
     * @param key      The key of the cache item to add.
     * @param value    The item to store in the cache.
     * @param duration The time span of the expired duration.
     */
    public final <T> void cacheValue(final int key, final T value, final long duration) {
        mCacheManager.put(key, value);
        // The given duration lasts only until the next read, which requeues with the default 60 s.
        // A 30 s entry read at 10 s therefore expires at 70 s.
        mHandler.queue(key, duration);
    }

    /**
     * Gets a value from cache with the specified key. The expiration of the key is restarted with the default duration.
     *
     * @param key The key of the item to get.
     * @return The cached value, or null if the specified key does not matches any item in the cache, or any of its expired duration has passed.
     */
    public final <T> T getCachedValue(final int key) {
        mHandler.queue(key);
        return getCachedValue(key, null);
    }

    /**
     * Gets a value from cache with the specified key, and if no value matching the key is available in the cache, returns the specified default value instead.
     * The expiration of the key is restarted with the default duration.
     *
     * @param key          The key of the cache item to get.
     * @param defaultValue The default value.
     * @return Default value will be returned if the key does not match a value in the cache, or any of the expired duration has passed.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getCachedValue(final int key, final T defaultValue) {
        // The timer restarts before the lookup, even when the key is missing.
        mHandler.queue(key);
        return (T) mCacheManager.get(key, defaultValue);
    }

    /**
     * Removes a cache item with the specified key from cache manager.<br/>
     *
     * @param key The key of the cache item to remove.
     * @return Previous value associated with specified key, or null if the cache contains no mapping for the key.
     */
    @SuppressWarnings("unchecked")
    public final <T> T removeCache(final int key) {
        // Any pending expiry for the key stays queued and removes whatever is stored under it when
        // it fires.
        return (T) mCacheManager.remove(key);
    }

    /**
     * Removes all cache items from cache manager.
     */
    public final void clearCache() {
        mCacheManager.clear();
    }

    /**
     * Removes cache entries after a delay by posting one MSG_EXPIRE message per key, carrying that
     * key's token as its object.
     */
    protected class ExpirationHandler extends Handler {
        protected static final long DEFAULT_EXPIRATE_DURATION = 60 * 1000;

        protected static final int MSG_EXPIRE = 1;

        // Handler matches message objects by identity, so each key keeps a single boxed instance.
        private final SparseArray<Integer> mTokens = new SparseArray<Integer>();

        /**
         * Synchronized because queue is reached from background tasks that read the cache. Tokens
         * are never removed, so the map keeps one entry per distinct key.
         */
        private Integer getToken(final int key) {
            synchronized (mTokens) {
                Integer token = mTokens.get(key);
                if (token == null) {
                    token = key;
                    mTokens.put(key, token);
                }
                return token;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXPIRE:
                    final int key = (Integer) msg.obj;
                    removeCache(key);
                    break;
            }
        }

        protected void queue(final int key, final long duration) {
            // Dropping the pending message first keeps at most one expiry per key, so repeated
            // calls move the deadline instead of stacking removals.
            dequeue(key);

            final Message msg = obtainMessage(MSG_EXPIRE, getToken(key));
            sendMessageDelayed(msg, duration);
        }

        protected void queue(final int key) {
            queue(key, DEFAULT_EXPIRATE_DURATION);
        }

        protected void dequeue(final int key) {
            removeMessages(MSG_EXPIRE, getToken(key));
        }

        /**
         * Cancels every pending expiry but leaves cached values in place.
         */
        protected void clear() {
            removeMessages(MSG_EXPIRE);
        }
    }
}
