/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK's one-key share UI, not served by
 * any registry): show() lists the platforms that are not hidden; the chosen one gets the text,
 * site and site url set here, the customize callback edits them for that platform, and the result
 * (title, text and link) is handed to Android's ACTION_SEND chooser.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnekeyShare {

	private static final Platform[] PLATFORMS = { new Wechat(), new WechatMoments(), new SinaWeibo(), new QQ(),
			new QZone(), new ShortMessage(), new Email(), new TencentWeibo(), new WechatFavorite(), new Facebook(),
			new Twitter() };
	private static final String[] LABELS = { "微信好友", "微信朋友圈", "新浪微博", "QQ", "QQ空间", "短信", "邮件", "腾讯微博",
			"微信收藏", "Facebook", "Twitter" };

	private final Set<String> hiddenPlatforms = new HashSet<String>();
	private String text;
	private String site;
	private String siteUrl;
	private ShareContentCustomizeCallback customizeCallback;

	public OnekeyShare() {
	}

	/** 授权时不用客户端单点登录；这里不做授权，无事可做 */
	public void disableSSOWhenAuthorize() {
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(final Context context) {
		final List<Platform> platforms = new ArrayList<Platform>();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < PLATFORMS.length; i++) {
			if (!hiddenPlatforms.contains(PLATFORMS[i].getName())) {
				platforms.add(PLATFORMS[i]);
				labels.add(LABELS[i]);
			}
		}
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, platforms.get(which));
					}
				}).show();
	}

	private void share(Context context, Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		params.setSite(site);
		params.setSiteUrl(siteUrl);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		// Nothing is sent through the platform's own client; the text with the link appended (text
		// "Hi" and url L give "Hi L") goes to the system chooser, so any platform-specific fields
		// set by the callback are dropped.
		String body = params.getText() == null ? "" : params.getText();
		String link = !TextUtils.isEmpty(params.getUrl()) ? params.getUrl() : params.getTitleUrl();
		if (!TextUtils.isEmpty(link) && !body.contains(link)) {
			body = TextUtils.isEmpty(body) ? link : body + " " + link;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, body);
		String subject = !TextUtils.isEmpty(params.getTitle()) ? params.getTitle() : params.getSite();
		if (!TextUtils.isEmpty(subject)) {
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		Intent chooser = Intent.createChooser(send, "分享");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
