/*
 * Sums the stored byte sizes of videos or images that MediaStore lists on internal or external
 * storage. Each method queries only the SIZE column of its content URI, walks every row and adds
 * the values into a long. A null cursor, an empty result and a failed query all give 0, so callers
 * cannot tell an error from no media. The video methods catch Throwable and print the stack trace,
 * while the image methods catch only Exception and log nothing.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 媒体文件大小工具类
 *
 */
public class MediaSizeUtil {
	
	/**
	 * 返回内置存储视频文件总大小
	 */
	public static long getInternalVideoSize(final Context context) {
		long size = 0;
		try {
			// A one-column projection, so getLong(0) below always reads the size.
			String[] dataInColumn = new String[] {
					MediaStore.Video.Media.SIZE
			};
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Video.Media.INTERNAL_CONTENT_URI,
					dataInColumn, null, null, null);
			// ContentResolver.query may return null; that is reported as 0, the same as having no
			// media.
			if (cursor == null) {
				return 0;
			}
			// moveToFirst is false on an empty result, so the loop is skipped and 0 is returned.
			if (cursor.moveToFirst()) {
				do {
					// Example: rows of 100 and 250 bytes give 350.
					long s = cursor.getLong(0);
					size += s;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure during the query or the iteration returns 0, not a partial sum.
			return 0;
		}
		return size;
	}
	
	
	/**
	 * 返回外置存储视频文件总大小
	 */
	public static long getExternalVideoSize(final Context context) {
		long size = 0;
		try {
			String[] dataInColumn = new String[] {
					MediaStore.Video.Media.SIZE
			};
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					dataInColumn, null, null, null);
			if (cursor == null) {
				return 0;
			}
			if (cursor.moveToFirst()) {
				do {
					long s = cursor.getLong(0);
					size += s;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
			return 0;
		}
		return size;
	}
	
	
	/**
	 * 返回内置存储图片文件总大小
	 */
	public static long getInternalImageSize(final Context context) {
		long size = 0;
		try {
			String[] dataInColumn = new String[] {
					MediaStore.Images.Media.SIZE
			};
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.INTERNAL_CONTENT_URI,
					dataInColumn, null, null, null);
			if (cursor == null) {
				return 0;
			}
			if (cursor.moveToFirst()) {
				do {
					long s = cursor.getLong(0);
					size += s;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			// Failures are swallowed without logging, and an Error is not caught here, unlike in
			// the video methods.
			return 0;
		}
		return size;
	}
	
	
	/**
	 * 返回外置存储图片文件总大小
	 */
	public static long getExternalImageSize(final Context context) {
		long size = 0;
		try {
			String[] dataInColumn = new String[] {
					MediaStore.Images.Media.SIZE
			};
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					dataInColumn, null, null, null);
			if (cursor == null) {
				return 0;
			}
			if (cursor.moveToFirst()) {
				do {
					long s = cursor.getLong(0);
					size += s;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			return 0;
		}
		return size;
	}
}
