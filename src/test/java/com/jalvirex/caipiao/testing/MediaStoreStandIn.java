package com.jalvirex.caipiao.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the device's media provider (authority "media"), which the host (Robolectric) lacks:
 * on SDK 35 an app that targets SDK 22 and hands the camera a file (EXTRA_OUTPUT) has that file scanned
 * (Intent.migrateExtraStreamToClipData calls MediaStore.scanFile) and puts the Uri the scan answers in
 * its place. The stand-in indexes nothing and answers the file's own Uri, so the camera gets the file.
 * AppDriver registers it.
 */
public class MediaStoreStandIn extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle scanned = new Bundle();
		scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return scanned;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
