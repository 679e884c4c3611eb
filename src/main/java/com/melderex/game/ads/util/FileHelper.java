/*
 * Keeps images as PNG files in one fixed album directory on external storage, where they are
 * written, checked for, loaded and deleted by bare file name, and also fetches a bitmap from a
 * URL. The save path and the download path each report failure only by their return value (false
 * or null), never by throwing.
 */
package com.melderex.game.ads.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileHelper {

	public static boolean saveFile(Bitmap bm, String fileName) {
		boolean result = false;
		if(bm!= null && fileName!= null){
			// mkdir creates only this last directory, so if its parent is absent the stream below
			// fails and false is returned.
			File dirFile = new File("/sdcard/myalbum/");
			
			if (!dirFile.exists()) {
				dirFile.mkdir(); 
			}
	
			File myCaptureFile = new File("/sdcard/myalbum/" + fileName);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				// PNG is lossless, so the quality value 80 has no effect.
				bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
				bos.flush();
				bos.close();
				result = true;
			} catch (Exception e) {				
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ioe) {
					}
				}
			}
		}
		return result;
	}
	
	public static boolean isFileExist(String fName){
		File dirFile = new File("/sdcard/myalbum/"+fName);
		return dirFile.exists();
	}
	
	public static boolean delImage(String fName){
		File dirFile = new File("/sdcard/myalbum/", fName);
		return dirFile.delete();
	}
	
	public static Bitmap fetchImage(String fileName){
		// Yields null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile("/sdcard/myalbum/"+fileName);
	}

	public static Bitmap downloadImage(String mPromotionImagePath, boolean enableCache) {
		if(mPromotionImagePath != null){
			URLConnection conn = null;
			InputStream is = null; 
			Bitmap bitmap = null;
			try {
				conn = new URL(mPromotionImagePath).openConnection(); 
	            // A timeout of zero means waiting without limit.
	            conn.setConnectTimeout(0); 
	            conn.setReadTimeout(0); 
	
	            conn.setUseCaches(enableCache);
				conn.connect();
				is = conn.getInputStream();
				
				// Null is returned if the data is not a decodable image, and any exception also
				// becomes null.
				bitmap = BitmapFactory.decodeStream(is);	 
				return bitmap;
			} catch (Exception e) {
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ioe) {
					}
				}
			}
		} else {
			return null;
		}	
	}
	
}
