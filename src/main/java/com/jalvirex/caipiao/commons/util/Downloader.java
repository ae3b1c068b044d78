/*
 * Streams a URL to a file path over HttpURLConnection and tells the caller's listener when the
 * attempt ends. The connection is opened before checking whether the target file exists, so an
 * existing file is skipped only after the request has been made.
 */
package com.jalvirex.caipiao.commons.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {

	/**
	 * Shared by every download and replaced on each call; each download notifies the listener
	 * passed to it.
	 */
	private static DownloadListener listener;

	public static void setListener(DownloadListener listener) {
		Downloader.listener = listener;
	}

	public static void download(String url, String path,DownloadListener downloadListener) {
		Downloader.setListener(downloadListener);
		InputStream inputStream = null;
		OutputStream outputStream = null;
		boolean completed = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			File file = new File(path);

			inputStream = connection.getInputStream();
			if (file.exists()) {
				// 文件已存在，finally 中统一通知监听
				return;
			}

			file.getParentFile().mkdirs();
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
			completed = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				// Only a file this call opened for writing is deleted, and only if the copy loop
				// did not finish; a pre-existing file is kept because outputStream stays null on
				// that path.
				if (outputStream != null && !completed) {
					new File(path).delete();
				}
				System.out.println("success");
				// onFinish runs after success, skip and failure alike, so the listener can't tell
				// them apart; it is skipped only if closing a stream throws.
				if (downloadListener != null) {
					downloadListener.onFinish();
				}
			} catch (IOException e) {
				System.out.println("fail");
				e.printStackTrace();
			}

		}
	}

	public interface DownloadListener {
		void onFinish();
	}
}
