/*
 * Holds one entry shared by three uses (column items, spending records and pushed messages), so
 * any one use may leave some fields unset. Every value is a String behind a plain getter and
 * setter, and nothing here records which use an entry belongs to.
 */
package cn.beltalia.bean;

/**
 * 专题bean（栏目、消费记录、推送共用）
 * */
public class SubjectBean {
	private String id;//id
	private String type;//类型
	private String title;//标题
	/**
	 * columnName, column_id and column_type describe the column the entry belongs to, separate
	 * from the entry's own id and type.
	 */
	private String columnName;//栏目名称
	private String column_id;//栏目id
	private String column_type;//栏目类型
	private String create_time;//创建时间
	/**
	 * isRead is a string flag, so compare it with equals.
	 */
	private String isRead;//是否已读
	private String logoURL;//图片的url
	private String res_name;//店铺名字
	/**
	 * action is text, so match the three words exactly; case matters under equals.
	 */
	private String action;//推送的操作，create、update、delete
	/**
	 * Only the last element carries the total, so read it from the final item of a page.
	 */
	private String news_total;//总数，只在列表最后一条

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getColumn_type() {
		return column_type;
	}

	public void setColumn_type(String column_type) {
		this.column_type = column_type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getRes_name() {
		return res_name;
	}

	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getNews_total() {
		return news_total;
	}

	public void setNews_total(String news_total) {
		this.news_total = news_total;
	}
}
