/*
 * Models one page of store-visit posts: a total count and a list of ListBean entries, each holding
 * the author, text, likes, review state and a list of ImagesBean pictures. The nested classes are
 * static, so they are created without an outer instance. ListBean and ImagesBean are Serializable
 * but the outer page class is not, so Java serialization can write single posts or images, not the
 * whole page.
 */
package cn.beltalia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 探店列表bean
 * */
public class PryShopBean {
	/**
	 * total counts all posts, so when the list holds one page it can exceed list.size(); comparing
	 * the two tells whether more pages remain.
	 */
	private int total;//探店总数
	private List<ListBean> list;//探店列表

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	/**
	 * 一条探店
	 * */
	public static class ListBean implements Serializable {
		private static final long serialVersionUID = -5425676460696746665L;
		private int id;//探店id
		private String avatar;//头像的相对路径
		private String nickname;//昵称
		private String create_time;//发布时间
		private String content;//内容
		/**
		 * Changing islike here does not change likes, so a toggle updates both fields together.
		 */
		private int islike;//我是否赞过，1赞过
		private int likes;//赞的数量
		/**
		 * examined is an int, so an unset value reads as 0, which is the pending state.
		 */
		private int examined;//审核状态，0待审核 1通过 2不通过
		private String reason;//不通过的原因
		private List<ImagesBean> images;//图片列表

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getIslike() {
			return islike;
		}

		public void setIslike(int islike) {
			this.islike = islike;
		}

		public int getLikes() {
			return likes;
		}

		public void setLikes(int likes) {
			this.likes = likes;
		}

		public int getExamined() {
			return examined;
		}

		public void setExamined(int examined) {
			this.examined = examined;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public List<ImagesBean> getImages() {
			return images;
		}

		public void setImages(List<ImagesBean> images) {
			this.images = images;
		}

		/**
		 * 探店的一张图片
		 * */
		public static class ImagesBean implements Serializable {
			private static final long serialVersionUID = -5337910586178319502L;
			private String image_url;//图片的相对路径，上传前是本地文件路径
			private String content;//图片说明
			/**
			 * ImageUploadResultBean is Serializable, so an image with an upload result attached
			 * still serializes along with its post.
			 */
			private ImageUploadResultBean imageUploadResult;//上传后的结果，只在本地用

			public String getImage_url() {
				return image_url;
			}

			public void setImage_url(String image_url) {
				this.image_url = image_url;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public ImageUploadResultBean getImageUploadResult() {
				return imageUploadResult;
			}

			public void setImageUploadResult(ImageUploadResultBean imageUploadResult) {
				this.imageUploadResult = imageUploadResult;
			}
		}
	}
}
