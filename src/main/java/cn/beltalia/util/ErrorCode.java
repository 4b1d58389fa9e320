/*
 * Maps short string result codes from the server to user-facing toast messages and decides whether
 * each code counts as an error, while a second table maps negative network status codes to
 * messages. Both tables are filled once in the static initializer and only read afterwards. One
 * shared instance holds the Context used for toasts. A one-shot toast flag lets a caller suppress
 * the message for exactly one show call.
 */
package cn.beltalia.util;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 异常信息
 * 
 */
public class ErrorCode {
	/**
	 * Created on the first getInstance call; every later caller gets this same object, whatever
	 * Context it passes.
	 */
	private static ErrorCode mInstance;
	private static final SparseArray<String> HTTP_CODE = new SparseArray<String>();
	/**
	 * Fallback text used by show when a code has no entry, and by both showHttpError methods when
	 * a status code has no entry.
	 */
	private static final String valueIfKeyNotFound = "网络请求失败";
	/**
	 * Keys are the codes exactly as received, so "0300" or " 300" does not match "300"; the string
	 * "null" is a key of its own and shares its text with "40001".
	 */
	private static final Map<String, String> CODE_ARRAY = new HashMap<String, String>();

	static {
		// 服务器返回数据错误
		CODE_ARRAY.put("null", "没有更多数据");
		// 访问服务器网络错误
		CODE_ARRAY.put("-10", "网络不给力");

		// header公用的错误提示

		// access_token过期
		CODE_ARRAY.put("40000", "access_token验证失败");
		// 没有更多数据
		CODE_ARRAY.put("40001", "没有更多数据");
		// 必填项没填全
		CODE_ARRAY.put("40002", "必填项没填全");
		// 注册失败信息
		CODE_ARRAY.put("40003", "注册失败代码");
		// 用户登录失败
		CODE_ARRAY.put("40004", "用户登录验证失败,重新登录");

		// 用户注册
		CODE_ARRAY.put("200", "用户注册成功");// 注册
		CODE_ARRAY.put("203", "必填项没填全");
		CODE_ARRAY.put("204", "注册手机已经注册过账户");

		// 登录
		CODE_ARRAY.put("300", "登录成功");
		CODE_ARRAY.put("301", "密码错误");
		CODE_ARRAY.put("303", "登录成功");// 自动登录
		CODE_ARRAY.put("305", "用户注销成功");
		CODE_ARRAY.put("306", "用户还没登录");

		// 餐馆详情
		CODE_ARRAY.put("804", "不存在该ID餐馆");

		// 收藏
		CODE_ARRAY.put("1001", "收藏成功");
		CODE_ARRAY.put("1002", "该餐馆已在收藏列表");
		CODE_ARRAY.put("1004", "添加收藏失败");

		// 取消收藏
		CODE_ARRAY.put("1101", "取消收藏成功");
		CODE_ARRAY.put("1104", "取消收藏失败,该餐馆不在收藏列表");

		// 修改密码
		CODE_ARRAY.put("308", "修改密码失败");
		CODE_ARRAY.put("309", "修改密码成功");

		// 反馈
		CODE_ARRAY.put("2900", "反馈成功");
		CODE_ARRAY.put("2901", "反馈失败");

		// 点菜
		CODE_ARRAY.put("3200", "点菜成功");
		CODE_ARRAY.put("3201", "该订台单号不存在");

		// 评论
		CODE_ARRAY.put("2700", "评论成功");
		CODE_ARRAY.put("2701", "未到用餐时间，不能评价！");

		// 预订
		CODE_ARRAY.put("1500", "预订成功");
		CODE_ARRAY.put("1503", "选取的时间在当前日期之前");
		CODE_ARRAY.put("1504", "选取的时间不在营业时间里面");
		CODE_ARRAY.put("1507", "预订失败,数据库出错");

		// 取消预定
		CODE_ARRAY.put("3600", "取消预订成功");
		CODE_ARRAY.put("3601", "该订单已经取消");

		// 会员卡领取
		CODE_ARRAY.put("3300", "领取会员卡成功！");
		CODE_ARRAY.put("3301", "亲,您已经领取过该会员卡！");
		CODE_ARRAY.put("3302", "领取会员卡失败！");

		// 获取会员卡
		CODE_ARRAY.put("3401", "获取失败");
		CODE_ARRAY.put("3402", "没有会员卡");

		// 发送验证码
		CODE_ARRAY.put("4000", "验证码已经发送您的手机！");
		CODE_ARRAY.put("4001", "验证码发送失败！");
		CODE_ARRAY.put("4002", "手机号码不存在！");
		CODE_ARRAY.put("4003", "手机号码已经存在！");

		// 验证码校验
		CODE_ARRAY.put("4100", "验证码校验成功！");
		CODE_ARRAY.put("4101", "验证码校验失败,请重新发送！");

		// 重置密码
		CODE_ARRAY.put("4200", "重置密码成功！");
		CODE_ARRAY.put("4201", "验证码失效,请重新发送短信验证！");

		// 用户个人信息
		CODE_ARRAY.put("4600", "修改个人信息成功！");
		CODE_ARRAY.put("4601", "修改个人信息失败！");

		// 订单信息
		CODE_ARRAY.put("4701", "没有订单信息");
		// 修改用户订单信息
		CODE_ARRAY.put("5100", "修改订单成功");
		CODE_ARRAY.put("5101", "修改订单失败");

		// 代金劵
		CODE_ARRAY.put("5701", "找不到有效代金券");

		// 找不到代金劵
		CODE_ARRAY.put("7200", "找不到代金券");
		CODE_ARRAY.put("7201", "非常感谢您的反馈，本代金券将消失。");
		CODE_ARRAY.put("7202", "调查提交失败！");

		// 代金券转赠
		CODE_ARRAY.put("7700", "此手机号码未注册！");
		CODE_ARRAY.put("7701", "代金券不能自转！");
		CODE_ARRAY.put("7702", "无券可转！");
		CODE_ARRAY.put("7703", "恭喜您，转赠代金券成功！！");
		CODE_ARRAY.put("7800", "今天没有推荐餐馆！");
		CODE_ARRAY.put("7900", "今天没有推荐菜品！");

		// 收藏消费列表
		CODE_ARRAY.put("8000", "没有更多数据！");
		// 收藏消费详细列表
		CODE_ARRAY.put("8300", "没有您的消费记录！");

		// 获取礼品列表
		CODE_ARRAY.put("9000", "没有更多数据！");
		// 领取礼品券
		CODE_ARRAY.put("9200", "领取礼品券失败！");
		CODE_ARRAY.put("9201", "恭喜您，领取礼品券成功！");
		CODE_ARRAY.put("9202", "该礼品券已经被领完！");
		CODE_ARRAY.put("9203", "该礼品券已过期，领取失败！");
		// 使用代金劵
		CODE_ARRAY.put("9400", "使用代金券失败！");
		CODE_ARRAY.put("9401", "使用代金券成功！");
		CODE_ARRAY.put("9402", "该礼品券已经超过使用时限！");
		CODE_ARRAY.put("9300", "没有您的礼品券信息！");

		HTTP_CODE.append(-101, "网络不给力");
		HTTP_CODE.append(-102, "授权失败");

		HTTP_CODE.append(-102, "授权失败");
	}
	/**
	 * Set once by the private constructor; every toast from this instance uses it.
	 */
	private Context mContext = null;
	/**
	 * One-shot switch: show(code, false) clears it for the next lookup, and show always sets it
	 * back to true, so suppression never carries over to a later call.
	 */
	private boolean toast = true;

	private ErrorCode(Context context) {
		this.mContext = context;
	}

	public static ErrorCode getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ErrorCode(context);
		}
		return mInstance;
	}

	/**
	 * Returns true for an error and false for the listed success codes, toasting the mapped text
	 * unless suppressed. Example: show("301") toasts the wrong-password text and returns true;
	 * show("xyz") toasts the fallback text and returns true.
	 */
	public boolean show(String code) {
		boolean isError = true;
		if (code == null) {
			// A null code is reported as the network-failure code "-10". The recursive call toasts
			// its text, but its return value is dropped and this call still returns true.
			show("-10");
		} else {
			// Anything longer than ten characters after trimming is not treated as a code. Nothing
			// is toasted, the flag is reset and false is returned, so callers treat it as a normal
			// response body.
			if (code.trim().length() > 10) {
				toast = true;
				return false;
			}
			String str = CODE_ARRAY.get(code);
			if (StringCheck.isEmpty(str)) {
				str = valueIfKeyNotFound;
			}

			if (toast)
				ToastUtil.showToast(mContext, str);

			// Reset before the success check so the next call toasts by default.
			toast = true;
			// Codes listed here yield false; every other code yields true, including known ones
			// such as "301". "20000" has no message entry, so it toasts the fallback text yet
			// still counts as success.
			if ("200".equals(code) || "300".equals(code) || "305".equals(code)
					|| "303".equals(code) || "1001".equals(code)
					|| "1500".equals(code) || "1101".equals(code)
					|| "309".equals(code) || "2900".equals(code)
					|| "3200".equals(code) || "2700".equals(code)
					|| "3600".equals(code) || "3300".equals(code)
					|| "4000".equals(code) || "4100".equals(code)
					|| "4200".equals(code) || "4600".equals(code)
					|| "4701".equals(code) || "5100".equals(code)
					|| "7201".equals(code) || "7703".equals(code)
					|| "9201".equals(code) || "9401".equals(code)
					|| "20000".equals(code)) {
				isError = false;
			}
		}
		return isError;
	}

	/**
	 * The toast choice applies to this one call only, because show resets the flag.
	 */
	public boolean show(String code, boolean toast) {
		this.toast = toast;
		return show(code);
	}

	/**
	 * The toast puts the numeric code before the text, as in "-101 : " followed by its message;
	 * unknown codes get the fallback text.
	 */
	public void showHttpError(int code) {
		String str = HTTP_CODE.get(code, valueIfKeyNotFound);
		ToastUtil.showToast(mContext, code + " : " + str);
	}

	/**
	 * Same lookup, but the toast holds only the text and appears only when e is true.
	 */
	public void showHttpError(int code, boolean e) {
		String str = HTTP_CODE.get(code, valueIfKeyNotFound);
		if (e)
			ToastUtil.showToast(mContext, str);
	}
}
