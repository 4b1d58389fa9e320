/*
 * Holds one feedback option: its id, its order number and its text.
 */
package cn.beltalia.bean;

/**
 * 代金券反馈的选项
 * */
public class QuestionBean {
	private String id;//选项id
	/**
	 * sequence is text, so "10" sorts before "2"; parse it before ordering options.
	 */
	private String sequence;//序号
	private String options;//选项内容

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}
}
