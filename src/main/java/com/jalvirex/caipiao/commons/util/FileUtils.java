/*
 * Empties a directory recursively but keeps the directory itself.
 */
package com.jalvirex.caipiao.commons.util;

import java.io.File;

public class FileUtils {

    /** 删除目录下的所有文件和子目录，目录本身保留；目录不存在时什么也不做 */
    public static void cleanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete can't remove a non-empty
                // directory. Failed deletes are ignored.
                cleanDirectory(file);
            }
            file.delete();
        }
    }
}
