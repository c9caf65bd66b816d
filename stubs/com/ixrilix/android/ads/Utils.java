/*
 * Stand-in for the ad service's helpers (outside code, not rebuilt here).
 */
package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {
	//缓存的图片保存一天
	private static final long CACHE_TIME = 1000L * 60 * 60 * 24;

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * The cached file's name starts with its save time, yyyyMMddHHmmss; a name that does not
	 * counts as timed out.
	 */
	public static boolean isCachedFileTimeout(String fileName) {
		try {
			Date saved = new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName.substring(0, 14));
			return System.currentTimeMillis() - saved.getTime() > CACHE_TIME;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Adds each URL of a ';'-separated list.
	 */
	public static void splitTrackUrl(String urls, List list) {
		for (String url : urls.split(";"))
			if (url.trim().length() > 0)
				list.add(url.trim());
	}

	public static Bitmap convertStreamToBitmap(InputStream stream) {
		return BitmapFactory.decodeStream(stream);
	}
}
