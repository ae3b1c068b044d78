/*
 * Image helpers. Two bitmap routines mask a picture into a circle using a SRC_IN composite.
 * Another prepares an image file by downsampling and re-encoding large files, or by copying small
 * ones, into RoomActivity.storageDir. Smaller helpers read a file's extension, copy a file through
 * NIO channels and resolve a Uri to a filesystem path.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jalvirex.caipiao.ui.RoomActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 图片处理工具类
 */
public final class ImageUtils {

	/**
	 * 将图片转化为圆形
	 * 
	 * @param bitmap
	 *            原bitmap
	 * @return 圆形图片
	 */
	public static Bitmap cropToCircle(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The output square's side is the shorter edge, for example 600 for an 800x600 bitmap.
		int size = width > height ? height : width;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// A centred source square: for 800x600 it is (100,0)-(700,600), which trims 100 pixels
		// from each end of the longer edge.
		final Rect src = new Rect((width - size) / 2, (height - size) / 2, (width - size) / 2 + size, (height - size) / 2 + size);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final RectF rectF = new RectF(0, 0, size, size);

		paint.setAntiAlias(true);
		paint.setColor(color);
		// 画出圆形canvas
		canvas.drawRoundRect(rectF, size / 2, size / 2, paint);
		// SRC_IN keeps the bitmap's pixels only where the grey circle was drawn, so the grey never
		// shows and the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 将原bitmap画在圆形区域内
		canvas.drawBitmap(bitmap, src, rectF, paint);
		return output;
	}

	/***
	 * 压缩图片，返回压缩或拷贝后的文件
	 * 
	 * @param originUri
	 *            原图片路径
	 * @return 处理后的文件
	 */
	public static File compressImageFile(String originUri) {
		String ext = "";
		File origin = new File(originUri);
		// The suffix tests have no dot, so any name ending in jpg or png matches. Whenever a new
		// file is written it is storageDir/pic plus the extension, so successive calls overwrite
		// the same file.
		if (origin.getName().endsWith("jpg")) {
			ext = "pic.jpg";
		} else if (origin.getName().endsWith("png")) {
			ext = "pic.png";
		} else {
			int dot = origin.getName().lastIndexOf('.');
			ext = dot >= 0 ? "pic" + origin.getName().substring(dot) : "pic";
		}
		File newFile;
		long oldFileSize = origin.length();
		// Files of 204800 bytes or more are downsampled and re-encoded, while smaller non-empty
		// files are copied unchanged.
		if (oldFileSize >= 200 * 1024) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(originUri, options);
			final int height = options.outHeight;
			final int width = options.outWidth;
			final int MAX_HEIGHT = 1280;
			final int MAX_WIDTH = 960;
			int p = 1;
			if (height > MAX_HEIGHT || width > MAX_WIDTH) {
				// Takes the smaller rounded ratio, then rounds it up to a power of two. A
				// 3000-wide, 4000-high image gives ratios 3 and 3, so p is 3 and becomes 4. A
				// ratio that rounds to 0 or 1 leaves p at 0 or 1, so no sampling is set.
				final int heightRatio = Math.round((float) height / (float) (MAX_HEIGHT));
				final int widthRatio = Math.round((float) width / (float) (MAX_WIDTH));
				p = heightRatio < widthRatio ? heightRatio : widthRatio;
				p = (int) Math.pow(2, Math.ceil(Math.log(p) / Math.log(2)));
			}
			if (p > 1) {
				options.inSampleSize = p;
			}

			Log.e("sss", " ok1:" + p);
			// The second pass decodes the actual pixels, downsampled by inSampleSize.
			options.inJustDecodeBounds = false;
			File f = new File(RoomActivity.storageDir);
			if (!f.exists()) {
				f.mkdirs();
			}

			Bitmap b = BitmapFactory.decodeFile(originUri, options);
			if (b == null) {
				// A file that cannot be decoded is returned as it is.
				return origin;
			}
			newFile = new File(RoomActivity.storageDir + "/" + ext);
			Log.e("sss", " ok1:" + b.getWidth());
			Log.e("sss", " ok1:" + b.getHeight());
			try {
				FileOutputStream os = new FileOutputStream(newFile);
				// Always re-encoded as JPEG at quality 50, even when the name ends in png.
				b.compress(Bitmap.CompressFormat.JPEG, 50, os);
				os.close();
				Log.e("sss", " ok21:" + b.getWidth());
				Log.e("sss", " ok21:" + b.getHeight());
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e("sss", " ok1:" + newFile.length());

			if (!b.isRecycled()) {
				// Frees the decoded pixels once they have been written.
				b.recycle();
			} else {
				File file2 = new File(RoomActivity.storageDir + "/" + ext);
				copyFile(newFile, file2);
				newFile = file2;
			}

		} else {
			// A missing or empty source has length 0 and is returned itself rather than copied.
			if (oldFileSize == 0)
				newFile = origin;
			else {
				File file2 = new File(RoomActivity.storageDir + "/" + ext);
				file2.getParentFile().mkdirs(); // the folder is made only on the large-file path above
				copyFile(origin, file2);
				newFile = file2;
			}
		}
		return newFile;
	}

	/**
	 * Returns jpg, png, or an empty string for any other name, using the same suffix tests as
	 * compressImageFile.
	 */
	public static String getImageExtension(String originUri) {
		String ext = "";
		File origin = new File(originUri);
		if (origin.getName().endsWith("jpg")) {
			ext = "jpg";
		} else if (origin.getName().endsWith("png")) {
			ext = "png";
		}
		return ext;
	}

	/**
	 * 文件快速拷贝
	 * 
	 * @param source
	 * @param dest
	 */

	public static void copyFile(final File source, final File dest) {
		FileChannel in = null, out = null;
		try {

			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();
			// Copies the whole source with one transferFrom call starting at offset 0. Failures
			// are only logged and are not reported to the caller.
			out.transferFrom(in, 0, in.size());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The channels are closed even when the copy fails.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getPathFromUri(Context context, Uri uri) {
		String imagePath = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			// A Uri with no scheme or with the file scheme is treated as a plain path.
			if (scheme == null) {
				imagePath = uri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				imagePath = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				// Content Uris are looked up in the media store's DATA column. An empty cursor, a
				// missing column or any other scheme leaves the result null.
				Cursor cursor = context.getApplicationContext().getContentResolver()
						.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (columnIndex > -1) {
							imagePath = cursor.getString(columnIndex);
						}
					}
					cursor.close();
				}
			}
		}
		return imagePath;
	}

	/**
	 * 裁剪为正方形并画成圆形
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap cropToRoundedSquare(Bitmap bitmap) {
		int bitmapwidth = bitmap.getWidth();
		int bitmapheight = bitmap.getHeight();
		float roundPx;
		int length;
		if (bitmapwidth > bitmapheight) {
			length = bitmapheight;
			// A radius of half the shorter edge turns the rounded rectangle into a full circle.
			roundPx = bitmapheight / 2; // 圆角
		} else {
			length = bitmapwidth;
			roundPx = bitmapwidth / 2;// 圆角
		}

		Bitmap output = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, length, length);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the canvas to transparent so the masked corners stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Unlike cropToCircle, the source square is taken from the top-left corner rather than
		// centred. For 800x600, pixels 0 to 600 are drawn on both axes.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
