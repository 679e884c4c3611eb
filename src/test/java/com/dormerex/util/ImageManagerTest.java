/*
 * Checks that ImageManager downloads an image from the test server on a background path, stores it
 * in its cache and tells each registered listener the URL and result on the main thread. An empty
 * URL fails at once, and the URL has no valid cache entry before the download.
 */
package com.dormerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dormerex.SdkTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ImageManagerTest extends SdkTestCase {

    @Test
    public void downloadFillsTheCacheAndTellsListenersOnTheMainThread() throws Exception {
        ImageManager images = ImageManager.getInstance();
        final String url = "http://img.example/avatar/7.png";
        assertFalse(images.isImageCacheValid(url));
        // An empty URL is rejected and returns false.
        assertFalse(images.downloadBitmap(""));

        final List<String> told = new ArrayList<String>();
        images.addListener(new ImageManager.ImageDownloadListener() {
            @Override
            public void onDownloadCompleted(String done, boolean isSuccess) {
                // Records the URL, the success flag and whether the callback ran on the main
                // looper, so one string checks all three.
                told.add(done + " " + isSuccess + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        images.downloadBitmapAsync(url);
        // The download is asynchronous, so the test idles until the listener has been called.
        idleUntil(() -> !told.isEmpty());
        assertEquals("[" + url + " true true]", told.toString());
        assertTrue(images.isImageCacheValid(url));
        assertNotNull(images.loadBitmapFromUrl(url));
    }
}
