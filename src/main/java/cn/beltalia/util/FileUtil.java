/*
 * Resolves a gallery result Uri to a File. File-scheme Uris use their path directly; any other Uri
 * is queried through the ContentResolver for the MediaStore DATA column of its first row. Null is
 * returned when there is no cursor, no row or no path.
 */
package cn.beltalia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 相册返回的Uri对应的文件：file://直接取路径，content://查询媒体库的文件路径
	 */
	public static File getUriFile(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path == null ? null : new File(path);
	}
}
