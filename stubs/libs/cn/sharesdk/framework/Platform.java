/*
 * Stand-in for cn.sharesdk.framework.Platform (ShareSDK, not served by any registry): a share
 * target named by its NAME, and the ShareParams that a ShareContentCustomizeCallback edits
 * before the content is shared (the stand-in's ACTION_SEND carries title, text and link).
 */
package cn.sharesdk.framework;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;

	public abstract String getName();

	public static class ShareParams {
		private String text;
		private String title;
		private String titleUrl;
		private String url;
		private String imageUrl;
		private String site;
		private String siteUrl;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public String getSite() {
			return site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
