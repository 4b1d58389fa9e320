package cn.beltalia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.beltalia.bean.CouponBean;
import cn.beltalia.ui.CouponpresentActivity;

import com.androidquery.AQuery;

import java.util.HashMap;

/**
 * 代金券转赠：选定后进入CouponpresentActivity，输入对方手机号赠送
 */
public class PersonalOnekeyShare {
	private AQuery aQuery;
	private CouponBean couponBean;

	public PersonalOnekeyShare(AQuery aQuery, CouponBean couponBean) {
		this.aQuery = aQuery;
		this.couponBean = couponBean;
	}

	/**
	 * @param silent
	 *            true 直接进入赠送界面，false 先确认
	 * @param qty
	 *            赠送的张数
	 * @param type
	 *            1=全部赠送，2=赠送一张
	 * @param params
	 *            赠送接口的参数（qty、userId、res_id、expDate），赠送界面再加上phone
	 */
	public void doCouponShare(boolean silent, int qty, int type, final HashMap<String, Object> params) {
		final Context context = aQuery.getContext();
		if (silent) {
			present(context, params);
			return;
		}
		String resName = couponBean == null || couponBean.getRes_name() == null ? "" : couponBean.getRes_name();
		String message = (type == 1 ? "全部赠送：" : "赠送：") + resName + "代金券" + qty + "张";
		new AlertDialog.Builder(context).setTitle("代金券转赠").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						present(context, params);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void present(Context context, HashMap<String, Object> params) {
		Intent intent = new Intent(context, CouponpresentActivity.class);
		intent.putExtra("params", params);
		context.startActivity(intent);
	}
}
