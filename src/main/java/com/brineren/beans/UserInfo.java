/*
 * User-info reply built on General. It carries the member's phone, name, uid and sex; two amount
 * strings; the settlement card's bank name, holder, number, state and branch code; and an int
 * state with its text, a head image url and a memo.
 */
package com.brineren.beans;

/**
 * Member profile, balance and settlement card of the user-info query.
 */
public class UserInfo extends General {

	private static final long serialVersionUID = 1L;

	/**
	 * A String here but a long in User. Copying it across needs Long.parseLong, which throws
	 * NumberFormatException on empty or non-digit text.
	 */
	private String phone;
	private String name;
	/**
	 * Both amounts arrive as strings. Converting them with BigDecimal keeps decimals exact; for
	 * example, "100.10" minus "0.60" gives 99.50, where float arithmetic can drift.
	 */
	private String amount;
	private String toCashAmount;
	private String uid;
	/**
	 * A String here but an int in User, so moving it between the two needs a parse.
	 */
	private String sex;
	private String bank_name;
	private String card_holder;
	private String card_no;
	/**
	 * Text, while state below is an int. They are separate fields, and nothing here relates them.
	 */
	private String bank_state;
	private String bank_branch_code;
	private int state;
	private String headUrl;
	private String memo;
	private String state_msg;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getToCashAmount() {
		return toCashAmount;
	}

	public void setToCashAmount(String toCashAmount) {
		this.toCashAmount = toCashAmount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCard_holder() {
		return card_holder;
	}

	public void setCard_holder(String card_holder) {
		this.card_holder = card_holder;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getBank_state() {
		return bank_state;
	}

	public void setBank_state(String bank_state) {
		this.bank_state = bank_state;
	}

	public String getBank_branch_code() {
		return bank_branch_code;
	}

	public void setBank_branch_code(String bank_branch_code) {
		this.bank_branch_code = bank_branch_code;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getState_msg() {
		return state_msg;
	}

	public void setState_msg(String state_msg) {
		this.state_msg = state_msg;
	}
}
