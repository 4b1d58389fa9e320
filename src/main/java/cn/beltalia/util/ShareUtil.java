/*
 * Builds and shows a ShareSDK one-key share panel whose text and per-platform content depend on
 * the share type fixed at construction. doShare must be called first: it stores the message and
 * link in the outer fields, then registers one of the inner callback classes. ShareSDK calls that
 * callback's onShare only after the user picks a platform, and the callback reads the same fields
 * at that moment. A second doShare call on the same instance therefore replaces what any later
 * share sends. createSDCardDir is a separate helper that prepares a folder on external storage.
 */
package cn.beltalia.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import cn.beltalia.R;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 分享工具类
 *
 */
public class ShareUtil {

	private AQuery aQuery;
	private int shareType;

	/**
	 * Set by doShare and read later by the inner callbacks; share_url stays unset for share type 1
	 * and the default branch.
	 */
	private String share_url, share_content;
	private HashMap<String, Object> params;
	/**
	 * Rebuilt on every doShare call, so panel settings such as hidden platforms never carry over
	 * between shares.
	 */
	private OnekeyShare oks;
	private int couNum;
	// 分享头像url
	private String appImgUrl = "http://member.foodapp.example/Public/logo.png";
	// 应用下载的url
	private String appDownLoadUrl = "http://m.foodapp.example/download-weixin-2.html";

	// 礼品券页面url前缀
	private String giftUrl = "http://m.foodapp.example/index.php/Index/gifts/gifts_id/";

	/**
	 * @param shareType
	 *            1=应用分享，2=公告分享，4=礼品券分享
	 */
	public ShareUtil(AQuery aQuery, int shareType) {
		super();
		this.aQuery = aQuery;
		this.shareType = shareType;
	}

	/**
	 * 
	 * @param silent
	 *            静默分享,无需选择分享平台 true 是
	 * @param content
	 *            公告具体内容，礼品券分享时为礼品券id
	 * @param url
	 *            公告地址(Url地址)
	 */
	public void doShare(boolean silent, String content, String url) {
		// The SDK is initialised on every call, before any OnekeyShare is created, so the panel
		// never depends on earlier setup.
		ShareSDK.initSDK(aQuery.getContext());
		oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize(); // 授权时不使用SSO

		// 隐藏指定的平台
		oks.addHiddenPlatform(Email.NAME);
		oks.addHiddenPlatform(Facebook.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(Twitter.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);

		// 全局属性
		oks.setSite(aQuery.getContext().getString(R.string.app_name));
		// The download page serves as the site link for every share type, even when the shared
		// item is a notice or a gift.
		oks.setSiteUrl(appDownLoadUrl);

		// Type 1 shares the app itself, type 2 a notice, type 4 a gift coupon. Other values only
		// register the app callback and set no text.
		switch (shareType) {
		case 1:
			share_content = "我用过“美食易”这手机软件，很棒，可订位点菜，吃完还有电子代金券。";
			oks.setText("我用过“美食易”这手机软件，很棒，可订位点菜，吃完还有电子代金券。点击此链接进行下载："
					+ appDownLoadUrl);
			// This text is the panel default; ShareCusApp then replaces it for WeChat, QZone, QQ
			// and SMS.
			oks.setShareContentCustomizeCallback(new ShareCusApp());
			break;
		case 2:
			share_content = content;
			share_url = url;
			// For example, content "Sale today" and url U give the text "Sale today，点击可查看：U".
			oks.setText(share_content + "，点击可查看：" + share_url);
			oks.setShareContentCustomizeCallback(new ShareCusNews());
			break;
		case 4:
			share_content = "向你分享一张礼品券。";
			// Here content is the gift id. For example, id "15" gives the gift page prefix with
			// "15" appended.
			share_url = giftUrl + content;
			oks.setText(share_content + "，点击可查看：" + share_url);
			oks.setShareContentCustomizeCallback(new ShareCusNews());
			break;
		// share_content and share_url keep whatever value an earlier doShare call on this instance
		// left in them.
		default:
			oks.setShareContentCustomizeCallback(new ShareCusApp());
			break;
		}

		// Only shows the panel. The callback registered above runs later, once for the chosen
		// platform.
		oks.show(aQuery.getContext());
	}

	/**
	 * 获取app logo 图标
	 */
	private void getImageToView() {
		Drawable d = aQuery.getContext().getResources()
				.getDrawable(R.drawable.app_icon);
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap photo = bd.getBitmap();
		BitmapDrawable drawable = new BitmapDrawable(photo);

		// 创建图片存放目录
		String path = createSDCardDir();
		if (path != null) {
			File f = new File(path, "app_logo.png");

			if (f.exists()) {
				f.delete();
			}

			FileOutputStream out;
			try {
				out = new FileOutputStream(f);
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);

				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建应用分享时候的图片存放的目录
	 *
	 * @return 目录路径，没有SD卡时为null
	 */
	public String createSDCardDir() {
		// Returns the images folder under the external storage root and creates it and any missing
		// parents. When no card is mounted it shows a toast and returns null, so callers must
		// check for null.
		String sdPath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 获取根目录
			File sdcardDir = Environment.getExternalStorageDirectory();
			// The path is built even if mkdirs below fails, so a non-null result does not prove
			// the folder exists.
			sdPath = sdcardDir.getPath() + "/beltalia/images";
			File path = new File(sdPath);
			if (!path.exists()) {
				path.mkdirs();
			}
		} else {
			Toast.makeText(aQuery.getContext(), "请插入SD卡！", Toast.LENGTH_SHORT)
					.show();
		}
		return sdPath;
	}

	/**
	 * 详细的分享内容编辑回调
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		/**
		 * Each branch matches the chosen platform through the SDK's NAME constants, and more than
		 * one branch may edit the same params.
		 */
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// 编辑微信朋友的分享内容
			if (Wechat.NAME.equals(platform.getName())) {
				paramsToShare.setText(share_content);
			}

			// 编辑朋友圈的分享内容
			if (WechatMoments.NAME.equals(platform.getName()) ||
			// 编辑微博的分享内容
					SinaWeibo.NAME.equals(platform.getName())) {
				// WeChat Moments and Sina Weibo get a fixed download page link instead of
				// share_url.
				paramsToShare
						.setUrl("http://i.foodapp.example/download/down.html");
			}

			// 修改QQ空间分享内容
			if (QZone.NAME.equals(platform.getName())) {
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setTitle("美食易,吃货的神器");
				paramsToShare.setTitleUrl(share_url); // 设置点击文字跳转到连接
				// For "A，点击可查看：B" the text becomes "A". The test is > 0, so a message that starts
				// with the marker, at index 0, is kept whole.
				if (share_content.indexOf("，点击可查看：") > 0) {
					paramsToShare.setText(share_content.split("，点击可查看：")[0]);

				} else {
					paramsToShare.setText(share_content);
				}
				paramsToShare.setImageUrl(appImgUrl);
				paramsToShare.setSite("美食易");
				paramsToShare.setSiteUrl(share_url);
			}

			// 修改Qq分享内容
			if (QQ.NAME.equals(platform.getName())) {
				paramsToShare.setText(share_content);
			}

			// 编辑短信的分享内容
			if (ShortMessage.NAME.equals(platform.getName())) {
				paramsToShare.setText(share_content);
			}
		}
	}

	// 应用分享界面
	public class ShareCusApp implements ShareContentCustomizeCallback {

		/**
		 * Matches platforms by literal name strings, and every branch points to the app download
		 * URL, never to share_url.
		 */
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// 编辑微信、朋友圈的分享内容
			if ("Wechat".equals(platform.getName())
					|| "WechatMoments".equals(platform.getName())) {
				// share_content here is the fixed app line set by doShare, shown as the link
				// card's title above a short fixed body.
				paramsToShare.setTitle(share_content);
				paramsToShare.setText("用过的人都说好！");
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setImageUrl(appImgUrl);
				paramsToShare.setUrl(appDownLoadUrl);
			}

			// 编辑QQ空间的分享内容
			if ("QZone".equals(platform.getName())) {
				paramsToShare.setTitle("美食易,吃货的神器");
				paramsToShare.setText("我用过“美食易”这手机软件，很棒，可订位点菜，吃完还有电子代金券。");
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setImageUrl(appImgUrl);
				paramsToShare.setTitleUrl(appDownLoadUrl); // 设置点击文字跳转到连接
				paramsToShare.setSiteUrl(appDownLoadUrl);
				paramsToShare.setSite(aQuery.getContext().getString(
						R.string.app_name));

			}

			// 编辑新浪微博的分享内容
			if ("SinaWeibo".equals(platform.getName())) {
				paramsToShare.setTitle("美食易,吃货的神器");
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setImageUrl(appImgUrl);
				paramsToShare.setUrl(appDownLoadUrl);
			}

			// 编辑Qq和短信的分享内容
			if ("QQ".equals(platform.getName())
					|| "ShortMessage".equals(platform.getName())) {
				// QQ and SMS get plain text, the app line followed by the download prompt and the
				// download URL.
				paramsToShare.setText(share_content + "点击此链接进行下载："
						+ appDownLoadUrl);
			}
		}
	}

	// 公告分享界面
	public class ShareCusNews implements ShareContentCustomizeCallback {

		/**
		 * Same platform branches as ShareCusApp, but every link points to share_url, the notice
		 * address or the gift page.
		 */
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// 编辑微信、朋友圈的分享内容
			if ("Wechat".equals(platform.getName())
					|| "WechatMoments".equals(platform.getName())) {
				paramsToShare.setTitle(share_content);
				// For WeChat the message sits in the title, so the body is left empty.
				paramsToShare.setText("");
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setImageUrl(appImgUrl);
				paramsToShare.setUrl(share_url);
			}

			// 编辑QQ空间的分享内容
			if ("QZone".equals(platform.getName())) {
				paramsToShare.setTitle("美食易,吃货的神器");
				paramsToShare.setText(share_content);
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setImageUrl(appImgUrl);
				paramsToShare.setTitleUrl(share_url); // 设置点击文字跳转到连接
				paramsToShare.setSiteUrl(share_url);
				paramsToShare.setSite(aQuery.getContext().getString(
						R.string.app_name));

			}

			// 编辑新浪微博的分享内容
			if ("SinaWeibo".equals(platform.getName())) {
				paramsToShare.setTitle("美食易,吃货的神器");
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setImageUrl(appImgUrl);
				paramsToShare.setUrl(share_url);
			}

			// 编辑Qq和短信的分享内容
			if ("QQ".equals(platform.getName())
					|| "ShortMessage".equals(platform.getName())) {
				// Rebuilds the same "message，点击可查看：link" text that doShare set as the panel
				// default.
				paramsToShare.setText(share_content + "，点击可查看：" + share_url);
			}
		}
	}
}
