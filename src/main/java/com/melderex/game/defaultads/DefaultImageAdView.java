/*
 * Shows one banner image that flips into view once and hands taps to AdClickListener together with
 * the image URL. The constructor loads the bitmap through loadImage and wraps it in an ImageView.
 * loadImage reads a stored file, or falls back to a bundled asset using the static context the
 * constructor sets. isPackageInstalled and extractMarketId are package-level helpers for market
 * links.
 */
package com.melderex.game.defaultads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.melderex.game.ads.Rotate3dAnimation;
import com.melderex.game.ads.util.FileHelper;
import com.dormerex.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

public class DefaultImageAdView extends ViewAnimator{
	private static String defaultImageName = "DBanner.jpg";
	/**
	 * Shared by all instances. Each constructor call with a non-empty URL sets it, and loadImage
	 * reads it for asset access.
	 */
	static Context context;
	
	public DefaultImageAdView(Context context, final String imageUrl, String imageName) {
		super(context);
		
		// With an empty URL the view stays empty and the static context is not updated.
		if (StringUtil.isNullOrEmpty(imageUrl)) {
			return;
		}
		
		DefaultImageAdView.context = context;
		final Uri uri = Uri.parse(imageUrl);
		
		final ImageView iv = new ImageView(context);
		
		Bitmap bmp = null;

		bmp = StringUtil.isNullOrEmpty(imageName) ? loadImage(null) : loadImage(imageName);
		
		iv.setImageBitmap(bmp);

		// flip the image in, rotating around this view's centre once it has been laid out
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed on the first call, so the flip runs only once, after layout has given
				// the view a size. For example, a width of 320 px gives a depth of -128.
				getViewTreeObserver().removeOnPreDrawListener(this);
				float fromDegrees = 90f;
				float centerX = getWidth() / 2.0f;
				float centerY = getHeight() / 2.0f;
				float depthZ = -0.4f * getWidth();
				Rotate3dAnimation anim = new Rotate3dAnimation(fromDegrees, 0.0f, centerX, centerY, depthZ, false);
				anim.setDuration(700);
				anim.setFillAfter(true);
				anim.setInterpolator(new DecelerateInterpolator());
				iv.startAnimation(anim);
				return true;
			}
		});
		
		iv.setOnClickListener(new AdClickListener(this, uri, imageUrl, context));

		addView(iv);

	}


	/**
	 * A named file that exists is fetched through FileHelper. Otherwise, including for a null
	 * name, the bundled asset is decoded; any failure yields null.
	 */
	private static Bitmap loadImage(String imageName) {
		InputStream is = null;
		if (FileHelper.isFileExist(imageName) && imageName != null) {
			return FileHelper.fetchImage(imageName);
		}
		try {
			is = context.getAssets().open(defaultImageName);
			return BitmapFactory.decodeStream(is);
		} catch (Exception ex) {
			return null;
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException iex) {
				// ignored
			}
		}
	}


	/**
	 * Returns true for a null package name. Otherwise it returns false when the package manager
	 * throws, for example for a package that is not installed.
	 */
	static boolean isPackageInstalled(Context ctx, String packageName) {
		boolean installed = true;
		if (packageName != null) {
			try {
				ctx.getPackageManager().getPackageInfo(packageName, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
				installed = false;
			}
		}

		return installed;
	}
	
	
	static String extractMarketId(String marketUrl) {
		String marketId = null;
		if (marketUrl != null) {
			if (marketUrl.contains("market://search?q=")) {
				String[] parts = marketUrl.split("[=:]");
				if (parts.length > 0) {
					try {
						marketId = parts[parts.length - 1];
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			if (marketUrl.contains("market://details?id=")) {
				String[] parts = marketUrl.split("=");
				if (parts.length > 0) {
					try {
						marketId = parts[parts.length - 1];
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return marketId;
	}
}
