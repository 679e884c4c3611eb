package com.dormerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remote images in a disk cache (one file per URL under the cache folder), and the built-in avatar
 * icons shipped as assets "dormerex_avatars/dormerex_avatar_&lt;id&gt;.png". A null or empty URL
 * gives false or null everywhere.
 */
@SdkExportModules(SdkModule.None)
public final class ImageManager {

    private static final String TAG = ImageManager.class.getSimpleName();

    private static final String ICON_FOLDER = "dormerex_avatars";
    private static final String ICON_PREFIX = "dormerex_avatar_";
    private static final String ICON_SUFFIX = ".png";

    /** A cached image older than this is fetched again. */
    private static final long CACHE_VALID_PERIOD = 7 * 24 * 3600 * 1000L;

    /**
     * Told on the main thread when a download started by downloadBitmapAsync ends.
     */
    public interface ImageDownloadListener {
        void onDownloadCompleted(String url, boolean isSuccess);
    }

    private static ImageManager sInstance;

    /**
     * Only the first call creates the instance; later calls return it and ignore their context.
     */
    public static synchronized ImageManager init(Context context) {
        if (sInstance == null) {
            sInstance = new ImageManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized ImageManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("You must call init() method before call getInstance()");
        }
        return sInstance;
    }

    private final Context mContext;
    private final File mCacheFolder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ImageDownloadListener> mPendingListeners = new ArrayList<ImageDownloadListener>();

    private ImageManager(Context context) {
        mContext = context;
        mCacheFolder = new File(context.getCacheDir(), "images");
    }

    private File cacheFile(String url) {
        return new File(mCacheFolder, SecurityUtil.md5String(url));
    }

    public boolean isImageCacheValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File file = cacheFile(url);
        return file.length() > 0
                && System.currentTimeMillis() - file.lastModified() < CACHE_VALID_PERIOD;
    }

    /**
     * The cached image of the URL, or null when it is not cached. Never goes to the network.
     */
    public Bitmap loadBitmapFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = cacheFile(url);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] data = FileSystemUtil.readAll(new FileInputStream(file));
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fetches the image into the cache on the calling thread; true when an image was stored.
     */
    public boolean downloadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                Log.w(TAG, "Image %s answered %d", url, connection.getResponseCode());
                return false;
            }
            byte[] data = FileSystemUtil.readAll(connection.getInputStream());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            if (bounds.outWidth <= 0) {
                Log.w(TAG, "Not an image: %s", url);
                return false;
            }
            mCacheFolder.mkdirs();
            File target = cacheFile(url);
            File part = new File(mCacheFolder, target.getName() + ".part");
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(data);
            }
            return part.renameTo(target);
        } catch (IOException e) {
            Log.w(TAG, "Could not download %s: %s", url, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Registers a listener for the next downloadBitmapAsync call: it is told once, when that
     * download ends. Adding the same listener twice before the call tells it once.
     */
    public void addListener(ImageDownloadListener listener) {
        synchronized (mPendingListeners) {
            if (listener != null && !mPendingListeners.contains(listener)) {
                mPendingListeners.add(listener);
            }
        }
    }

    /**
     * Downloads in the background, then tells the listeners added since the last call.
     */
    public void downloadBitmapAsync(final String url) {
        final List<ImageDownloadListener> listeners;
        synchronized (mPendingListeners) {
            listeners = new ArrayList<ImageDownloadListener>(mPendingListeners);
            mPendingListeners.clear();
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = downloadBitmap(url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ImageDownloadListener listener : listeners) {
                            listener.onDownloadCompleted(url, success);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the cached image at once; otherwise shows the default resource (when not 0) and the
     * image once it is downloaded.
     */
    public void loadRemoteImageForImageView(final String url, final ImageView imageView, int defaultResId) {
        if (isImageCacheValid(url)) {
            imageView.setImageBitmap(loadBitmapFromUrl(url));
            return;
        }
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (downloadBitmap(url)) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(loadBitmapFromUrl(url));
                        }
                    });
                }
            }
        });
    }

    /**
     * File names of the built-in avatar icons, in the assets' (name) order.
     */
    public List<String> getIconFileList() {
        List<String> icons = new ArrayList<String>();
        try {
            String[] names = mContext.getAssets().list(ICON_FOLDER);
            if (names != null) {
                icons.addAll(Arrays.asList(names));
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not list %s: %s", ICON_FOLDER, e);
        }
        return icons;
    }

    /**
     * The avatar id in an icon file name ("dormerex_avatar_3.png" gives "3").
     */
    public String extraIconIdFromRes(String fileName) {
        String id = fileName == null ? "" : fileName;
        if (id.startsWith(ICON_PREFIX)) {
            id = id.substring(ICON_PREFIX.length());
        }
        if (id.endsWith(ICON_SUFFIX)) {
            id = id.substring(0, id.length() - ICON_SUFFIX.length());
        }
        return id;
    }

    /**
     * The built-in icon of a file name from getIconFileList, or null.
     */
    public Bitmap parseUserIconByFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        try (InputStream in = mContext.getAssets().open(ICON_FOLDER + "/" + fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The built-in icon of an avatar id, or null when there is none (e.g. id 0).
     */
    public Bitmap parseUserIconById(String avatarId) {
        if (TextUtils.isEmpty(avatarId)) {
            return null;
        }
        return parseUserIconByFileName(ICON_PREFIX + avatarId + ICON_SUFFIX);
    }
}
