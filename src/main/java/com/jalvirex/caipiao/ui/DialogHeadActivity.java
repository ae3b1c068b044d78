/*
 * Lets the user pick a new avatar from the camera or the gallery, crop it to a square, save it as
 * a PNG and upload it, all from a window sized like a dialog. Each step is started with
 * startActivityForResult and comes back through onActivityResult by request code: 1 for the
 * gallery, 2 for the camera, 3 for the crop. Both sources lead to cropImage, whose result is
 * scaled, written by saveBitmap, and uploaded with AvatarUploadTask only when the avatarSaved flag
 * shows the write succeeded. Cancelling at any step closes the activity.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.AvatarUploadResponse;
import com.jalvirex.caipiao.task.AvatarUploadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DialogHeadActivity extends Activity implements View.OnClickListener {
	private LinearLayout dialogLayout;
	private TextView cameraView;
	private TextView photoView;
	private TextView cancelView;
	//保存路径
    public static String saveDir = "/sdcard/file/";
    //访问URL
    public static String uploadUrl = "http://app.lottery.example/avatar/upload";
	/**
	 * Bitmap returned by the crop step, read from the "data" extra.
	 */
	private Bitmap avatarBitmap;
	/**
	 * Set only by saveBitmap and read right after each call to decide whether to upload.
	 */
	private boolean avatarSaved;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_head);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window takes 94% of the display height and 96% of its width, truncated. For example,
        // a 1920x1080 display gives 1804 x 1036.
        lp.height = (int) (display.getHeight() * 0.94);
        lp.width = (int) (display.getWidth() * 0.96);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.TOP);
        
        dialogLayout = (LinearLayout) findViewById(R.id.dialog);
        cameraView = (TextView) findViewById(R.id.camera);
        photoView = (TextView) findViewById(R.id.photo);
        cancelView = (TextView) findViewById(R.id.cancle);
        
        // Tapping the outer layout acts like the cancel button and closes the activity.
        dialogLayout.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera:
			//用于保存调用相机拍照后所生成的文件
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes its full image to userImage.png at the external storage root. Case
            // 2 of onActivityResult rebuilds this same path, so the two must stay in step.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "userImage.png")));
            startActivityForResult(intent, 2);
			break;
		case R.id.photo:
			//调用图库
            Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
            openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(openAlbumIntent, 1);
			break;
		case R.id.dialog:
		case R.id.cancle:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On any cancel, at any step, the activity closes without calling setResult, so the caller
		// gets RESULT_CANCELED.
		if (resultCode == RESULT_CANCELED) {
            finish();
        } else {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        // The gallery returns the chosen image as the intent's data URI, which is
                        // passed straight to the crop step.
                        Uri uri = data.getData();
                        cropImage(uri);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        File temp = new File(Environment.getExternalStorageDirectory() + "/userImage.png");
                        cropImage(Uri.fromFile(temp));
                    }
                    break;
                case 3:
                    if (data != null) {                      

                        Bundle extras = data.getExtras();
                        // The crop step returns the bitmap inline because cropImage asks for
                        // "return-data".
                        avatarBitmap = extras.getParcelable("data");
                        if (avatarBitmap != null) {
                            //缩放图片

                            saveBitmap(Bitmap.createScaledBitmap(avatarBitmap, 180, 180, true));
                            // saveBitmap reports failure by leaving avatarSaved false. In that
                            // case the activity closes without uploading.
                            if (!avatarSaved) {
                                finish();
                                break;
                            }
                            com.a.a.b.b params = new com.a.a.b.b();
                            params.a("file", new File(saveDir + "/userImage.png"), true);
                            new AvatarUploadTask(this, true, params){		//调用AvatarUploadTask上传头像
                            	@Override
                            	protected void onSuccess(AvatarUploadResponse response) {
                            		// Only response code 0 hands response.data back to the caller
                            		// under "avatar" with RESULT_OK. Any other code closes the
                            		// activity with no result set.
                            		if(response.code == 0){
                            			Intent intent = new Intent();
                            			intent.putExtra("avatar", response.data);
                            			setResult(RESULT_OK, intent);
                            		}
                            		finish();
                            	};
                            }.executeTask(true);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 安卓系统自带的图片裁剪功能
     * @param uri 图片资源的uri
     */
	public void cropImage(Uri uri) {
        // Starts the system crop activity with a 1:1 aspect ratio and a 180x180 output. Its bitmap
        // comes back in the result extras under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);   
        startActivityForResult(intent, 3);
    }
    /**
     * 保存图片到外部存储器
     */
    private void saveBitmap(Bitmap bitmap) {
        // Cleared first, so that unmounted storage or a failed open leaves the flag false.
        avatarSaved = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File pictureFile = new File(saveDir);
            // Creates saveDir and any missing parents. The return value is ignored because the
            // file open below fails anyway if the directory is absent.
            pictureFile.mkdirs();
            String fileName = saveDir + "userImage.png";
            FileOutputStream out = null;
            try {
                // PNG is lossless, so the quality value of 100 passed to compress has no effect on
                // the output.
                out = new FileOutputStream(fileName);
              //通过调用compress的方法压缩图片
                avatarSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                	//清空缓冲区
                    if (out != null) {
                        // The stream is flushed and closed in finally, so it is released even
                        // after an exception. If close fails, the flag is cleared even though
                        // compress reported success.
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    avatarSaved = false;
                    e.printStackTrace();
                }
            }
        }
    }
}
