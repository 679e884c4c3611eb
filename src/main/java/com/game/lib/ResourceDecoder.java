/*
 * Loads images and raw bytes from app resources and assets into small holder objects. decodeImage
 * first asks native code whether memory is available, then decodes an ARGB_8888 bitmap and copies
 * its pixels into an int array. decodeRaw and decodeAssets stream a resource or an asset into a
 * byte array, 1024 bytes at a time. A null context throws IllegalArgumentException, and a source
 * that cannot be opened gives null.
 */
package com.game.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResourceDecoder
{
	public static class ImageInfo
	{
		/**
		 * Pixels as packed ARGB ints in row-major order, width*height entries long.
		 */
		public int[] data;
		public int width;
		public int height;
	}

	public static class RawInfo
	{
		public byte[] data;
		/**
		 * Set to baos.size(), which equals data.length.
		 */
		public int length;
	}

	public static ImageInfo decodeImage(Context context, int resId)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context can not be null");
		}

		Log.e("GAMELOG" , "decode image");
		ImageInfo imageInfo = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A 0 from native code returns null before any decoding, the same result a caller gets for
		// a resource that does not decode.
		if(0==GL1Lib.nativeCheckMemoryAvalable()){
			return null;
		}
		try{
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
			if (bitmap != null)
			{
				imageInfo = new ImageInfo();
				// For example, a 64x32 image gives 2048 ints; using outWidth as the stride packs
				// the rows with no gaps.
				int data[] = new int[options.outWidth * options.outHeight];
				bitmap.getPixels(data, 0, options.outWidth, 0, 0,
						options.outWidth, options.outHeight);
				imageInfo.data = data;
				imageInfo.width = options.outWidth;
				imageInfo.height = options.outHeight;
			}
		}catch (Exception e) {
			Log.e("GAMELOG", "no memory");
		}

		return imageInfo;
	}

	public static RawInfo decodeRaw(Context context, int resId)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context can not be null");
		}
		InputStream is = null;

		try
		{
			is = context.getResources().openRawResource(resId);
		}
		catch (Exception e)
		{
			Log.i("GAMELOG", "Cant find resid");
			return null;
		}

		RawInfo rawInfo = null;

		try
		{
			rawInfo = new RawInfo();
			byte buffer[] = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

			try
			{
				// read returns -1 at end of stream, and each pass appends only the bytes that were
				// actually read; for example, a 2500-byte file is copied as 1024 + 1024 + 452.
				int bytsRead = is.read(buffer);
				while (-1 != bytsRead)
				{
					baos.write(buffer, 0, bytsRead);
					bytsRead = is.read(buffer);
				}
			}
			catch (Exception e)
			{
				// 读取失败时保留已读取的数据
			}
			finally
			{
				try
				{
					// Closing in finally releases the stream whether or not the read loop threw.
					is.close();
				}
				catch (Exception e)
				{

				}
			}
			// After a read error, data holds whatever was read before it, so a cut-short resource
			// still returns a non-null RawInfo.
			rawInfo.data = baos.toByteArray();
			rawInfo.length = baos.size();
		}
		catch (Exception e)
		{
			Log.e("GAMELOG", "no memory!");
		}

		return rawInfo;
	}

	/**
	 * Works the same way as decodeRaw, but opens the file by name from the app's assets.
	 */
	public static RawInfo decodeAssets(Context context, String fileName)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context can not be null");
		}
		InputStream is = null;

		try
		{
			is = context.getResources().getAssets().open(fileName);
		}
		catch (Exception e)
		{
			Log.i("GAMELOG", "fileName=" + fileName);
			return null;
		}

		RawInfo rawInfo = null;

		try
		{
			rawInfo = new RawInfo();
			byte buffer[] = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

			try
			{
				int bytsRead = is.read(buffer);
				while (-1 != bytsRead)
				{
					baos.write(buffer, 0, bytsRead);
					bytsRead = is.read(buffer);
				}
			}
			catch (Exception e)
			{
				// 读取失败时保留已读取的数据
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{

				}
			}

			rawInfo.data = baos.toByteArray();
			rawInfo.length = baos.size();
		}
		catch (Exception e)
		{
			Log.e("GAMELOG", "no memory!");
		}

		return rawInfo;
	}
}
