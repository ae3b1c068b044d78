package com.jalvirex.caipiao.testing;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's DownloadManager.Request as a device has it while the app keeps legacy external storage
 * (ShadowEnvironment.setIsExternalStorageLegacy, which AppDriver sets): a public folder of any name is
 * made and used. Robolectric's own request allows only the standard folders on SDK 29 and later,
 * whatever that setting says.
 */
@Implements(DownloadManager.Request.class)
public class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {

	@RealObject
	private DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
		if (!Environment.isExternalStorageLegacy()) {
			return super.setDestinationInExternalPublicDir(dirType, subPath);
		}
		File dir = Environment.getExternalStoragePublicDirectory(dirType);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("Unable to create directory: " + dir);
		}
		setDestinationFromBase(dir, subPath);
		return request;
	}
}
