/*
 * Builds a share image: the window's drawing cache is cropped below the status and title bars, a
 * bundled header picture scaled to screen width is stacked above it, and the composite is written
 * to a fixed file in the app storage folder. takeScreenshot runs capture, then save, and reads the
 * static success flag that saving sets to decide whether to return the path.
 */
package com.jalvirex.caipiao.module;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.StorageDirUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtil {

	/**
	 * Shared by all calls; takeScreenshot clears it before each capture so an earlier success
	 * isn't reported for a later failed write.
	 */
	static boolean saveSuccess = false;

	private static Bitmap captureWindowBitmap(final Activity activity,
			boolean isDetailShareShot) {
		//截取不带顶部状态栏和标题栏的快照
		View view = activity.getWindow().getDecorView();  
        view.setDrawingCacheEnabled(true);  
        view.buildDrawingCache();  
        Bitmap b1 = view.getDrawingCache();  
        
        Rect frame = new Rect();  
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        // The top of the visible frame is the status bar height in pixels, the first band cut from
        // the window image.
        int statusBarSize = frame.top;//状态栏高度
        Log.i("TAG", statusBarSize+"");
        
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight(); 
        
        // The sample size is derived from the screen size to limit decoding memory; the next step
        // rescales the header to exactly the screen width so it lines up with the crop below.
        Bitmap scaleBitmap = decodeScaledResource(activity.getResources(), R.drawable.ad_2, width, height);
        scaleBitmap = scaleBitmapToWidth(scaleBitmap, width);
        
        int titleBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.common_title_height);
        
        int screenHeight = height - statusBarSize - titleBarHeight;
        //详情分享时去掉底部栏高度
        if(isDetailShareShot){
        	screenHeight -= activity.getResources().getDimensionPixelSize(R.dimen.webview_detail_share_bottom_height);
        }
        
        // E.g. height 1920, status bar 72 and title bar 144 keep 1704 rows starting at y 216; the
        // detail-share case also removes the bottom bar height.
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarSize + titleBarHeight,width ,screenHeight);  
        view.destroyDrawingCache(); 
        
        //合并两个Bitmap 
        Bitmap temp = Bitmap.createBitmap(width, scaleBitmap.getHeight() + b.getHeight(), Bitmap.Config.ARGB_4444);
        Paint p=new Paint();  
        p.setColor(Color.WHITE);
        Canvas combound = new Canvas(temp);
        //顶部图片
        if(scaleBitmap.getWidth() < width){
        	combound.drawBitmap(scaleBitmap, (width - scaleBitmap.getWidth())/2, 0, p);  
        }else{
        	combound.drawBitmap(scaleBitmap, 0, 0, p);
        }
        //截图图片
        combound.drawBitmap(b, 0, scaleBitmap.getHeight(), p);
        
        combound.save(Canvas.ALL_SAVE_FLAG);  
        combound.restore(); 
        return temp;
	}
	
	/**
	 * The uniform scale mWidth / width keeps the aspect ratio: 720×200 with mWidth 1080 scales by
	 * 1.5 to 1080×300.
	 */
	public static Bitmap scaleBitmapToWidth(Bitmap bitmap, int mWidth){
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleU = (float) mWidth / w;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleU, scaleU);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return bitmap;
	}
	
	/**
	 * The first pass only fills outWidth and outHeight for calculateInSampleSize; the second pass
	 * decodes pixels at that sample size.
	 */
	private static Bitmap decodeScaledResource(Resources res, int resId,
			int reqHeight, int reqWidth) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqHeight,
				reqWidth);
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Returns 1 unless the source exceeds the request; otherwise it divides the shorter side by
	 * its requested size and rounds, e.g. 2160×4000 against 1080×1920 gives 2. A result of 0, as
	 * for 500×3000, acts as 1 in BitmapFactory.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw dimensions of bitmap
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Scale by the ratio of the shorter side to its requested size
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Recycles the bitmap in every outcome, so the caller must not use it afterwards; I/O errors
	 * are printed and leave saveSuccess unchanged.
	 */
	private static void saveBitmapAsPng(Bitmap bmpToSave, String path) {
		try {
			FileOutputStream fileStream = new FileOutputStream(path);
			if (fileStream != null) {
				bmpToSave.compress(Bitmap.CompressFormat.PNG, 50, fileStream);
				fileStream.flush();
				fileStream.close();
			}
			saveSuccess = true;
			Logger.log("print screen... save bitmap success %1s", saveSuccess);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bmpToSave.recycle();
		}
	}

	/**
	 * Returns null when the write failed; the fixed file name means each call replaces the
	 * previous image.
	 */
	public static String takeScreenshot(final Activity activity,
			boolean isDetailShareShot) {
		String filePath = null;
		saveSuccess = false;
		File storeFolder = StorageDirUtil.getStorageDir(activity);
		Logger.log("print screen... file path %1s", storeFolder.getPath());
		Bitmap bitmap = captureWindowBitmap(activity, isDetailShareShot);
		saveBitmapAsPng(bitmap, storeFolder.getPath() + "/" + "xshshot.jpg");
		if (saveSuccess) {
			filePath = storeFolder.getPath() + "/" + "xshshot.jpg";
		}
		return filePath;
	}
}
