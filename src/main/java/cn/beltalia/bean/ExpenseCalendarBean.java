/*
 * Describes one membership card entry that is either a top-up or a spend, with every field set and
 * read through plain accessors. The amounts are floats, while the balance is kept as text.
 */
package cn.beltalia.bean;

/**
 * 会员卡充值、消费记录bean
 * */
public class ExpenseCalendarBean {
	private int id;//记录id
	/**
	 * Only 0 marks a top-up, so every other number, including negatives, reads as a spend.
	 */
	private int type;//类型，0充值 其他消费
	private String create_time;//时间
	private String employeeName;//操作员
	private float deposit;//充值金额
	private float bonus;//赠送金额
	private float cost;//消费金额
	/**
	 * Unlike the float amounts, balance is a String, so it has to be parsed before it is compared
	 * with them or added to them.
	 */
	private String balance;//余额

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public float getDeposit() {
		return deposit;
	}

	public void setDeposit(float deposit) {
		this.deposit = deposit;
	}

	public float getBonus() {
		return bonus;
	}

	public void setBonus(float bonus) {
		this.bonus = bonus;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
