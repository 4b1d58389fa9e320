package cn.beltalia.util;

import android.content.Context;
import android.widget.Toast;

import cn.beltalia.FoodApp;

/**
 * 提示，新的提示替换还在显示的提示
 */
public class ToastUtil {
	private static Toast mToast;

	public static void showToast(Context context, String text) {
		if (context == null) {
			context = FoodApp.getInstance();
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
