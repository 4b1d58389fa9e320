package cn.beltalia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载提示框，每个界面（context）一个
 */
public class ProgressDialogUtil {
	private static final Map<Context, WeakReference<ProgressDialogUtil>> INSTANCES = new WeakHashMap<Context, WeakReference<ProgressDialogUtil>>();
	private ProgressDialog mProgressDialog;
	private DismissListener mDismissListener;

	/**
	 * 提示框关闭时回调（按返回键取消或dismiss）
	 */
	public static interface DismissListener {
		void onDismiss();
	}

	private ProgressDialogUtil(Context context) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("正在加载...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	public static synchronized ProgressDialogUtil getInstance(Context context) {
		WeakReference<ProgressDialogUtil> ref = INSTANCES.get(context);
		ProgressDialogUtil instance = ref == null ? null : ref.get();
		if (instance == null) {
			instance = new ProgressDialogUtil(context);
			INSTANCES.put(context, new WeakReference<ProgressDialogUtil>(instance));
		}
		return instance;
	}

	public void setMessage(String title, String message) {
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
	}

	public void setOnDismissListener(DismissListener dismissListener) {
		this.mDismissListener = dismissListener;
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		mProgressDialog.setOnKeyListener(onKeyListener);
	}

	public boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	public void show() {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismiss() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
