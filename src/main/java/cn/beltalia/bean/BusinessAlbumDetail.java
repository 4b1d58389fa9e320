/*
 * Holds one picture's URL, title and description as plain data, with getters and setters and no
 * logic.
 */
package cn.beltalia.bean;

/**
 * 相册图片bean（桌位、相册、分店图片；菜品图片也转成它来翻页显示）
 * */
public class BusinessAlbumDetail {
	private String pic_url;//图片url
	private String pic_desc;//图片描述
	private String pic_title;//图片标题

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPic_desc() {
		return pic_desc;
	}

	public void setPic_desc(String pic_desc) {
		this.pic_desc = pic_desc;
	}

	public String getPic_title() {
		return pic_title;
	}

	public void setPic_title(String pic_title) {
		this.pic_title = pic_title;
	}
}
