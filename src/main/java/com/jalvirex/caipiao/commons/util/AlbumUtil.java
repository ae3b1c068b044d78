/*
 * Builds image file paths under a fixed album folder on external storage, nested two folder levels
 * deep by the encoded name, and writes bitmaps to such paths as JPEG.
 */
package com.jalvirex.caipiao.commons.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlbumUtil {
	private static String albumDir = Environment.getExternalStorageDirectory().getPath() + "/Jalvirex/album";

	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File f = new File(path);
		// A file already at the path is left untouched, so the first bitmap saved to a path is the
		// one kept; JPEG quality is 80 of 100.
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		}
	}

	public static String getAlbumPath(String name, String suffix) {
		String path = "";
		try {
			String encodeName = CommonUtils.encodeString(name);
			// Example: an encoded name abcdef12 with suffix jpg gives album/ab/cd/ef12.jpg; an
			// encoded name shorter than four characters throws here, and the method returns an
			// empty string.
			path = albumDir + File.separator + encodeName.substring(0, 2) + File.separator + encodeName.substring(2, 4)
					+ File.separator + encodeName.substring(4, encodeName.length()) + "." + suffix;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

}
