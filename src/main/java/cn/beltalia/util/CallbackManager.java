/*
 * Singleton registry of in-flight AQuery callbacks grouped by an integer id. Callers add each
 * request's callback under a group when it is created, and abort(group) cancels everything
 * registered there at once. Both methods are synchronized on the single instance.
 */
package cn.beltalia.util;

import android.content.Context;
import android.util.SparseArray;

import com.androidquery.callback.AjaxCallback;

import java.util.LinkedList;
import java.util.List;

/**
 * 按组登记网络请求，关闭提示框等时候取消整组请求
 */
public class CallbackManager {
	private static CallbackManager mInstance;
	private SparseArray<List<AjaxCallback<?>>> mGroups = new SparseArray<List<AjaxCallback<?>>>();

	private CallbackManager() {
	}

	public static synchronized CallbackManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CallbackManager();
		}
		return mInstance;
	}

	public synchronized void add(AjaxCallback<?> cb, int group) {
		List<AjaxCallback<?>> list = mGroups.get(group);
		if (list == null) {
			list = new LinkedList<AjaxCallback<?>>();
			mGroups.put(group, list);
		}
		list.add(cb);
	}

	/**
	 * 取消该组登记的请求并移出
	 */
	public synchronized void abort(int group) {
		List<AjaxCallback<?>> list = mGroups.get(group);
		if (list != null) {
			for (AjaxCallback<?> cb : list) {
				cb.abort();
			}
			// The list is cleared after aborting so that a later abort of the same group does not
			// cancel these callbacks again; the empty list stays in the map and is reused by the
			// next add.
			list.clear();
		}
	}
}
