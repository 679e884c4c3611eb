package com.dormerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;

/**
 * <p>
 * Avatar image view, the simplest way to display an avatar just with a avatar
 * URL or a avatar ID with the proper default icon resource ID or icon drawable.
 * </p>
 * <p>
 * This will download the avatar image if it is not in the cache automatically.
 * </p>
 *
 *
 */
@SdkExportModules({SdkModule.None})
public class AvatarImageView extends ImageView {

    // Kept for the download callback. Each loadAvatarIcon call overwrites it.
    private Drawable mDefaultIcon;
    private String mAvatarUrl;

    private final String TAG = AvatarImageView.class.getSimpleName();

    // On a failed download nothing changes, and the view keeps its current image. A successful
    // download that cannot be loaded falls back to the default icon.
    private final ImageManager.ImageDownloadListener mIconDownloadListener = new ImageManager.ImageDownloadListener() {
        @Override
        public void onDownloadCompleted(String url, boolean isSuccess) {
            if (isSuccess && url.equals(mAvatarUrl)) {
                final ImageManager imageManager = ImageManager.getInstance();
                final Bitmap realIcon = imageManager.loadBitmapFromUrl(url);
                if (realIcon != null) {
                    setImageBitmap(realIcon);
                }else{
                    setImageDrawable(mDefaultIcon);
                }
            }
        }
    };

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context) {
        super(context);
    }

    /**
     * <p>
     * Load the avatar icon into this
     * </p>
     *
     * @param avatarUrl the avatar URL
     * @param avatarId the avatar ID
     * @param defaultIconRes the default icon resource to be set with
     */
    public void loadAvatarIcon(final String avatarUrl, final int avatarId, final int defaultIconRes) {
        // If the resource is missing, null is passed on, and a null default clears the image
        // instead of showing an icon.
        Drawable defaultIcon = null;

        try {
            defaultIcon = getResources().getDrawable(defaultIconRes);
        } catch (Exception e) {
            Log.e(TAG, "Could not find specified icon resource");
        }
        this.loadAvatarIcon(avatarUrl, avatarId, defaultIcon);
    }

    /**
     * <p>
     * Load the avatar icon into this
     * </p>
     *
     * @param avatrarUrl the avatar URL
     * @param avatrarId the avatar ID
     * @param defaultIcon the default icon image to be set with
     */
    public void loadAvatarIcon(String avatrarUrl, int avatrarId, Drawable defaultIcon) {
        // Stored before any branch so the async callback can use it.
        mDefaultIcon = defaultIcon;
        mAvatarUrl = avatrarUrl;

        final ImageManager imageManager = ImageManager.getInstance();
        // An empty URL means the image is looked up by ID. A valid cache entry is shown
        // synchronously. Otherwise the image is downloaded, and the view is left unchanged until
        // the listener fires.
        if (TextUtils.isEmpty(avatrarUrl)) {
            final Bitmap parsedImage = imageManager.parseUserIconById(String.valueOf(avatrarId));
            if (parsedImage != null) {
                setImageBitmap(parsedImage);
            } else {
                setImageDrawable(defaultIcon);
            }
        } else if (imageManager.isImageCacheValid(avatrarUrl)) {
            final Bitmap cachedImage = imageManager.loadBitmapFromUrl(avatrarUrl);
            if (cachedImage != null) {
                setImageBitmap(cachedImage);
            } else {
                setImageDrawable(defaultIcon);
            }
        } else {
            imageManager.addListener(mIconDownloadListener);
            imageManager.downloadBitmapAsync(avatrarUrl);
        }
    }
}
