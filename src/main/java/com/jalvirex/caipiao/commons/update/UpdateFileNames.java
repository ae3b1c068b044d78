package com.jalvirex.caipiao.commons.update;

import com.jalvirex.caipiao.commons.util.AppInfo;

/**
 * 更新文件存放命名规则
 * 
 */
public class UpdateFileNames {
	/**
	 * apk文件
	 */
	public static final String apkFileName = "xshcaipiao"
			+ AppInfo.getVersionName().replace(".", "_") + ".apk";
	/**
	 * 临时文件
	 */
	public static final String tempFileName = apkFileName + ".tmp";
}
