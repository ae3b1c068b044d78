/*
 * Shows one image full screen from the url extra and lets the user save it to the phone's album.
 * createContentView finds the views, and setupViews, which relies on them, registers one shared
 * click listener and starts the display through Universal Image Loader. Tapping the image closes
 * the screen. The download icon opens a confirmation dialog whose ok button calls saveImage, which
 * fetches the bitmap again and writes it on a worker thread.
 */
package com.jalvirex.caipiao.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.AlbumUtil;

import java.io.IOException;

public class BigPicActivity extends AbstractActivity {
	private ImageView bigPicView;
	private ImageView downloadView;
	private TextView confirmView;
	private TextView saveView;

	@Override
	public void setupViews(Bundle savedInstanceState) {
		imageUrl = getIntent().getStringExtra("url");
		imageType = getIntent().getStringExtra("type");
		// imageType only shapes the file path built by AlbumUtil.getAlbumPath; an absent or empty
		// type extra falls back to jpg.
		if (imageType == null || "".equals(imageType))
			imageType = "jpg";
		bigPicView.setOnClickListener(clickListener);
		downloadView.setOnClickListener(clickListener);
		saveView.setOnClickListener(clickListener);
		// Must run before displayImage because it sets both imageLoader and displayOptions;
		// saveImage later reuses the same loader.
		initImageLoader();
		imageLoader.displayImage(imageUrl, bigPicView, displayOptions);
	}

	@Override
	public View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.big_pic, null);
		bigPicView = (ImageView) view.findViewById(R.id.big_pic);
		downloadView = (ImageView) view.findViewById(R.id.download);
		confirmView = (TextView) view.findViewById(R.id.ok);
		saveView = (TextView) view.findViewById(R.id.save);
		return view;
	}

	private String imageUrl;
	private String imageType;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		// Memory and disk caching let the later loadImageSync in saveImage reuse the image while
		// it is still cached.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.delayBeforeLoading(0).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MyLotteryActivity...onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log("MyLotteryActivity...onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("MyLotteryActivity...onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onButtonClick(View v) {
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.big_pic:
				finish();
				break;
			case R.id.download:
				// 提示对话框
				progressDialog = new XSHAlertDialog.Builder(BigPicActivity.this)
						.setMessage("保存此图片到手机?")
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								})
						.setNegativeButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										saveImage();
									}
								}).show();
				break;
			}
		}
	};

	/**
	 * loadImageSync blocks until the bitmap is ready, so the fetch and the file write run on a new
	 * thread, off the UI thread. An IOException from the write is only printed, and the user gets
	 * no message either way.
	 */
	private void saveImage() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				try {
					Bitmap b = imageLoader.loadImageSync(imageUrl);
					String path = AlbumUtil.getAlbumPath(imageUrl, imageType);
					AlbumUtil.saveBitmap(b, path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
}
