/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the package on a
 * background thread and starts the system installer. A check begins in checkUpdateInfo or
 * oneDayCheckUpdateInfo, posts to the version endpoint, and stores the reply in vBean.
 * showNoticeDialog then compares version numbers; confirming leads to showDownloadDialog, which
 * starts the download thread. That thread never touches views. It posts progress to two Handlers,
 * and the one that receives DOWN_OVER calls installApk. The Handlers are created when the object
 * is, so it must be built on a thread with a Looper, normally the UI thread.
 */
package cn.beltalia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.VersionBean;
import cn.beltalia.impl.HttpListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 检查、下载并安装应用更新。
 * 
 */
public class UpdateManager {
	private Context mContext;
	private AQuery aQuery;
	// 提示语
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	// 返回的安装包url
	private String apkUrl = Constants.getUrl(null, "/Public/app/app.apk");
	// 更新提示对话框
	private Dialog noticeDialog;
	// 下载对话框
	private Dialog downloadDialog;
	// 进度区域
	private ProgressBar mProgress;

	/**
	 * Turns an HTTP status code into a message shown to the user when a non-silent check fails.
	 */
	private ErrorCode mErrorCode;
	/**
	 * What codes for mHandler; PROGRESS_TEXT travels in arg1 to txtHandler, so the two numbering
	 * schemes never collide.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int PROGRESS_TEXT = 3;
	// 文本进度显示。
	private TextView progressTextView;
	/**
	 * Written by the download thread and read by mHandler on the UI thread, as a percentage from 0
	 * to 100.
	 */
	private int progress;

	private Thread downLoadThread;

	/**
	 * Set by the cancel button and checked by the download loop after each chunk is written;
	 * nothing here resets it.
	 */
	private boolean interceptFlag = false;
	// 本地安装包的位置，就是获取sdcard上根目录
	private static final String savePath = Environment
			.getExternalStorageDirectory().getPath() + "/beltalia/";
	// 文件保存的位置。
	private static final String saveFileName = savePath + "beltalia.apk";
	/**
	 * Holds the latest server reply; showNoticeDialog reads it, so it must be set before that
	 * call.
	 */
	private VersionBean vBean = null;

	/**
	 * Runs on the thread that created this object. It moves the progress bar, and on DOWN_OVER
	 * starts installation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			// 下载结束
			case DOWN_OVER:
				installApk();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * （文本刷新）
	 */
	private Handler txtHandler = new Handler() {
		// Switches on arg1, not what, because the download loop puts PROGRESS_TEXT in arg1.
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case PROGRESS_TEXT:
				String current = msg.getData().getString("current");
				String total = msg.getData().getString("total");
				// 用于接受刷新的文本
				if (progressTextView != null) {
					progressTextView.setText("进度：" + current + "M" + "/" + total
							+ "M");
				}
				break;
			}
		}
	};
	// 在后台线程中下载安装包
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			// Any network or file error is only logged. The dialog stays open, and no install
			// starts.
			try {
				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Total size in bytes, the divisor for both the percentage and the megabyte total.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					// mkdir creates only the last folder, so it needs the storage root to exist
					// already.
					file.mkdir();
				}
				String apkFile = saveFileName;
				File apkfile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(apkfile);
				int count = 0;
				byte[] buf = new byte[1024];
				// Bytes converted to megabytes; for example 3,145,728 bytes gives 3.0.
				float total = (float) length / 1024 / 1024;
				// Reads 1 KB chunks, posting progress before each write. A read returning -1 at
				// end of stream ends the loop through the numread <= 0 test below.
				for (;;) {
					int numread = is.read(buf);
					count += numread;
					// For example, with length 2,097,152 and count 1,048,576 this gives 50, and
					// the text shows "进度：1.0M/2.0M".
					progress = (int) (((float) count / length) * 100);

					float current = ((float) count) / 1024 / 1024;

					// At least one digit before the point and exactly one after, so 0.25 MB prints
					// as "0.2" or "0.3" depending on rounding and never as ".25".
					DecimalFormat fnum = new DecimalFormat("##0.0");

					Message message = Message.obtain();
					Bundle txtBundle = new Bundle();
					message.arg1 = PROGRESS_TEXT;
					txtBundle.putString("current", "" + fnum.format(current));
					txtBundle.putString("total", "" + fnum.format(total));
					message.setData(txtBundle);
					txtHandler.sendMessage(message);

					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// 下载完毕。
					if (numread <= 0) {
						// 下载完毕，通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						downloadDialog.dismiss();
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
					// 用户取消了下载
					if (interceptFlag) {
						// Leaving here skips DOWN_OVER, so a cancelled download never reaches
						// installApk and the partial file stays on disk.
						break;
					}
				}

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Keeps the given context, which must be able to show dialogs and start activities.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
		this.aQuery = new AQuery(context);
		mErrorCode = ErrorCode.getInstance(context);
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdateInfo() {
		// Non-silent check: network errors and "no new version" are both shown to the user.
		get_new_app_msg(false);
	}

	/**
	 * 一天检查一次app更新（上一次检查的日期不是今天时才检查）
	 */
	public void oneDayCheckUpdateInfo() {
		PreferencesUtil mPreferencesUtil = PreferencesUtil
				.getInstance(aQuery.getContext());
		String lastCheck = mPreferencesUtil.getValue(
				"key_last_check_update_date", "2000-1-1");
		// The "2000-1-1" default never matches today, so the first call on a device always checks.
		if (!lastCheck.equals(DateTimeUtil.getShortToday())) {
			get_new_app_msg(true);
			// Today is stored when the request is sent, not when it succeeds, so a failed silent
			// check still counts for the day.
			mPreferencesUtil.setValue("key_last_check_update_date",
					DateTimeUtil.getShortToday());
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(boolean noUpdateNoShow) {
		PackageManager mPackageManager = aQuery.getContext()
				.getPackageManager();
		String cur_version = AppManager.getVersionName(aQuery.getContext(),
				mPackageManager, aQuery.getContext().getPackageName());
		// 构造对话框
		noticeDialog = new Dialog(mContext, R.style.clearDialog);
		Window window = noticeDialog.getWindow();
		window.getAttributes().gravity = Gravity.CENTER; // 对话框居中显示

		window.setContentView(R.layout.update_tip_dialog);
		window.findViewById(R.id.noButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						noticeDialog.dismiss();
					}
				});

		TextView descView = (TextView) window
				.findViewById(R.id.update_tip_text);

		boolean isNewVersion = false;
		String msg = "";
		// split takes a regex, so the dot is escaped; "1.2.3" becomes {"1","2","3"}.
		String[] netVersion = vBean.getVersion().split("\\.");
		String[] curVersion = cur_version.split("\\.");
		isNewVersion = VersionUtil.isNewVersion(curVersion, netVersion);
		if (isNewVersion) {
			// 有利于换行的操作
			msg += "有新的版本" + vBean.getVersion() + "(" + vBean.getAndroidSize()
					+ ")" + "，建议更新!" + "<br>新功能包括：" + "<br>";
			msg += vBean.getDescription();

			// Only in this branch does confirming lead on to the download, after closing this
			// dialog.
			window.findViewById(R.id.comfirmUpdateButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
							showDownloadDialog();
						}
					});
		} else {
			// 隐藏更新
			window.findViewById(R.id.comfirmUpdateButton).setVisibility(
					View.GONE);
			// With nothing to install, the dismiss button is relabelled as cancel and is the only
			// action left.
			Button noButton = (Button) window.findViewById(R.id.noButton);
			noButton.setText("取消");
			msg = "暂时没有新的版本！";
		}

		/**
		 * 静默检查，没有新版本时不显示
		 */
		if (isNewVersion || !noUpdateNoShow) {
			// Parsed as HTML so the "<br>" tags above become line breaks, and the server
			// description may carry markup too.
			descView.setText(Html.fromHtml(msg));
			noticeDialog.show();
		}

	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		downloadDialog = new Dialog(mContext, R.style.clearDialog);

		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		progressTextView = (TextView) v.findViewById(R.id.progressTextView);

		Window window = downloadDialog.getWindow();
		window.getAttributes().gravity = Gravity.CENTER;
		window.setContentView(v);
		window.findViewById(R.id.cancelDownloadButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadDialog.dismiss();
						// The loop sees this only after its current chunk is written, so it stops
						// after at most one more chunk.
						interceptFlag = true;
					}
				});
		downloadDialog.show();
		// The dialog is shown before the thread starts, so mProgress and progressTextView exist
		// before the first progress message arrives.
		downloadApk();
	}

	/**
	 * 检查最新版本，查询失败时根据noUpdateNoShow（静默检查）参数决定是否提示客户。<br/>
	 * 静默模式没有新版本也不弹出提示框
	 * 
	 * @param noUpdateNoShow
	 *            true 静默检查，不提示网络错误，没有新版本时不弹出提示框
	 * 
	 */
	private void get_new_app_msg(final boolean noUpdateNoShow) {
		TypeToken<VersionBean> mTypeToken = new TypeToken<VersionBean>() {
		};
		// The TypeToken keeps the generic type at runtime, so HttpUtil can build a VersionBean
		// from the reply.
		HttpUtil<VersionBean> httpUtil = new HttpUtil<VersionBean>(aQuery,
				mTypeToken.getType());
		httpUtil.setOnHttpListener(new HttpListener<VersionBean>() {
			@Override
			public void abort() {
			}

			@Override
			public void callback(String url, String ajaxResult, VersionBean t,
					AjaxStatus status) {
				// 静默模式不提示网络错误
				if (!noUpdateNoShow) {
					// A failure needs both a non-200 code and no body; in silent mode this block
					// is skipped and errors pass unnoticed.
					int notHttpCode = status.getCode();
					if (notHttpCode != 200 && ajaxResult == null) {
						mErrorCode.showHttpError(notHttpCode);
						return;
					}
				}
				// A null bean means no usable reply: nothing is shown and vBean keeps its old
				// value.
				if (t != null) {
					vBean = t;
					showNoticeDialog(noUpdateNoShow);
				}
			}

			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
			}
		}).post(Constants.getUrl(aQuery.getContext(),
				"/index.php/Version/getLastVersion"), null);
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// A new thread on every call; the runnable and its shared fields are reused each time.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		// Returns quietly when no package file exists, so nothing opens.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI plus the package-archive MIME type lets the system package installer handle
		// the intent.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
