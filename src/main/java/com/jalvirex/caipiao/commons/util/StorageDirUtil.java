/*
 * Picks a directory for app files, falling back to internal storage.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;

import java.io.File;

public class StorageDirUtil {

    /** 截图等文件的存放目录：应用的外部文件目录，不可用时用内部文件目录 */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The mkdirs result is ignored, and a directory that already exists is fine.
        dir.mkdirs();
        return dir;
    }
}
