/*
 * Builds cache file paths and unique file names from encoded text. A path nests the encoded name
 * under the audio directory, with two directory levels taken from its first four characters.
 */
package com.jalvirex.caipiao.commons.util;

import com.jalvirex.caipiao.audio.AudioRecordButton;

import java.io.File;
import java.util.Date;
import java.util.Random;

/**
 * 缓存文件工具类
 */
public class CacheFileUtils {

	/**
	 * 构建缓存文件的路径
	 * 
	 */
	public static String buildCachePath(String fileName, String fileType) {
		String ret = "";
		try {
			// An encoded name such as abcdef gives audioDir/ab/cd/ef.type. Fewer than four
			// characters make substring throw, which leaves ret empty.
			String encodeFileName = CommonUtils.encodeString(fileName);
			// 根据编码后文件名的前四位生成2级hash目录
			ret = AudioRecordButton.audioDir + File.separator + encodeFileName.substring(0, 2) + File.separator
					+ encodeFileName.substring(2, 4) + File.separator + encodeFileName.substring(4, encodeFileName.length())
					+ "." + fileType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * 生成唯一的文件名
	 * 
	 * 
	 */
	public static String generateUniqueName(String raw) {
		String ret = "";
		try {
			// Adding millisecond time and a random number from 0 to 9999 makes two calls with the
			// same raw text unlikely to produce the same name.
			ret = CommonUtils.encodeString(raw + "_" + new Date().getTime() + "_" + new Random().nextInt(10000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
