/*
 * Moves a file by renaming it, creating the destination's parent folders first; a failed rename is
 * ignored silently.
 */
package com.jalvirex.caipiao.commons.util;

import java.io.File;

public class FileUtil {

    public static void moveFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }

        if (oldFile.renameTo(newFile)) {
            oldFile.delete();
        }
    }

}
