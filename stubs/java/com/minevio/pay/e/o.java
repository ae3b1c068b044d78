// Stand-in for the com.minevio.pay plugin's bitmap helper (the SDK is not served): turns a bitmap
// into PNG bytes, recycling it when asked.
package com.minevio.pay.e;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class o {
	public static byte[] a(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
