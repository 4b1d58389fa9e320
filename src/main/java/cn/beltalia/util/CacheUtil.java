/*
 * Caches server JSON responses as files named by the MD5 of a request key, in a persistent store
 * under the files directory or a temporary one under the cache directory, chosen by the temporary
 * flag passed to getFile. Reads return null when no file exists, so callers can tell a miss from
 * an empty body. Writes replace the whole file. clearCache empties both stores and the image
 * loader's caches on a worker thread, then reports on the main thread.
 */
package cn.beltalia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.beltalia.bean.RestaurantInfo;
import cn.beltalia.bean.RestaurantType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

/**
 * 接口返回的JSON按请求地址缓存成文件。
 * 普通缓存放在应用的files目录；临时缓存（点菜的菜品页）放在系统可清理的cache目录
 */
public class CacheUtil {
	/**
	 * getFile and clearCache build their paths from these same names, so both must stay in step or
	 * clearing would miss cached files.
	 */
	private static final String CACHE_DIR = "json_cache";
	private static final String TEMPORARY_DIR = "json_temp";

	/**
	 * 清除缓存的结果回调（在主线程）
	 */
	public static interface ClearCache {
		/**
		 * deleted is true only if every file in both cache directories was removed.
		 */
		void clear(boolean deleted);
	}

	public static String getJsonCache(Context context, String key) throws IOException {
		return read(getFile(context, key, false));
	}

	/**
	 * 取缓存并解析：0 为 LinkedList&lt;RestaurantInfo&gt;，1 为 LinkedList&lt;RestaurantType&gt;
	 */
	public static Object getJsonCache(int type, Context context, String key) throws IOException {
		// A null result means no cache file exists; it is returned as is instead of being passed
		// to Gson.
		String json = getJsonCache(context, key);
		if (json == null) {
			return null;
		}
		// Any type other than 0 is parsed as a RestaurantType list, so for example 2 behaves like
		// 1.
		if (type == 0) {
			return new Gson().fromJson(json, new TypeToken<LinkedList<RestaurantInfo>>() {
			}.getType());
		}
		return new Gson().fromJson(json, new TypeToken<LinkedList<RestaurantType>>() {
		}.getType());
	}

	public static void setJsonCache(Context context, String key, String json) throws IOException {
		write(getFile(context, key, false), json);
	}

	public static String getTemporaryJsonCache(Context context, String key) throws IOException {
		return read(getFile(context, key, true));
	}

	public static void setTemporaryJsonCache(Context context, String key, String json) throws IOException {
		write(getFile(context, key, true), json);
	}

	public static void remove(Context context, String key, boolean temporary) {
		// File.delete returns false for a missing file and the result is ignored, so removing an
		// absent key does nothing.
		getFile(context, key, temporary).delete();
	}

	/**
	 * 在后台线程删除所有JSON缓存和图片缓存，结果在主线程回调
	 */
	public static void clearCache(final Context context, final ClearCache clearCache) {
		// The handler is bound to the main looper rather than the calling thread, so the result
		// callback runs on the UI thread whichever thread calls clearCache.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The non-short-circuit & makes sure the temporary directory is still cleared when
				// a deletion in the persistent one failed.
				final boolean deleted = deleteFiles(new File(context.getFilesDir(), CACHE_DIR))
						& deleteFiles(new File(context.getCacheDir(), TEMPORARY_DIR));
				// The image caches are skipped when the loader was never initialized, so clearing
				// still works before image loading is set up.
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (clearCache != null) {
							clearCache.clear(deleted);
						}
					}
				});
			}
		}).start();
	}

	private static boolean deleteFiles(File dir) {
		boolean deleted = true;
		// listFiles returns null for a missing or unreadable directory, which counts as success.
		// Only direct children are deleted, and a non-empty subdirectory would fail to delete and
		// make the result false.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleted &= f.delete();
			}
		}
		return deleted;
	}

	/**
	 * 缓存文件名取key的MD5
	 */
	private static File getFile(Context context, String key, boolean temporary) {
		File dir = temporary ? new File(context.getCacheDir(), TEMPORARY_DIR) : new File(context.getFilesDir(),
				CACHE_DIR);
		// The directory is created on every lookup so that read and write never hit a missing
		// parent. The result is ignored because the directory usually exists already.
		dir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			// BigInteger with signum 1 treats the digest as positive, and %032x pads on the left,
			// so a digest whose first byte is 0x0a still gives a 32-character name that starts
			// with "0a".
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 文件不存在返回null
	 */
	private static String read(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length. The loop handles short reads, and if the
			// file shrank in the meantime, only the offset bytes actually read are decoded.
			byte[] data = new byte[(int) file.length()];
			int offset = 0;
			while (offset < data.length) {
				int n = in.read(data, offset, data.length - offset);
				if (n < 0) {
					break;
				}
				offset += n;
			}
			return new String(data, 0, offset, StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static void write(File file, String json) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}
}
