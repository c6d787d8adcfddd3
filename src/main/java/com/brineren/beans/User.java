/*
 * Login member state held in one object that extends General, so it also carries code and msg.
 * Behind plain accessors it holds identity fields (memberId, phone as a long, name, uid), the
 * session token with time and expires_in, city and profile data, and the reader's pos_id, term_id
 * and term_mac. It also holds several status and spare string slots and references to a BankCard
 * and an Ipos. It does not declare Serializable itself but inherits it from General.
 */
package com.brineren.beans;

/**
 * The logged-in member: filled by the login reply, kept by database.DataHelperImpl (current
 * screens) and db.DatabaseImpl (table lyj_user, older screens); UiCommon.getiUser() holds it in memory.
 */
public class User extends General {

	private static final long serialVersionUID = 1L;

	private long memberId;
	/**
	 * A long rather than an int, because an 11-digit number exceeds Integer.MAX_VALUE (2147483647)
	 * but sits far below Long.MAX_VALUE. Being numeric, it drops any leading zero: 0123 is stored
	 * as 123.
	 */
	private long phone;
	private String name;
	private String uid;
	/**
	 * token, time and expires_in are stored independently; nothing here computes an expiry from
	 * them.
	 */
	private String token;
	private int cityID;
	private String cityName;
	private int sex;
	private String address;
	private long time;
	/**
	 * This class fixes no unit for it, so any expiry check must use the same unit as time.
	 */
	private long expires_in;
	private String pos_id;
	/**
	 * term_id and term_mac match Ipos's trim_id and pos_mac under different names. The ipos field
	 * keeps its own copies, and nothing here keeps the two in step.
	 */
	private String term_id;
	private String term_mac;
	/**
	 * An int flag defaulting to 0. Its getter is getIsSave, not isIsSave, because the type is not
	 * boolean.
	 */
	private int isSave;
	/**
	 * An int whose text lives separately in state_msg; each is set on its own.
	 */
	private int state;
	private String headUrl;
	private String state_msg;
	private String memo;
	/**
	 * status1 to status4 and str1 to str4 are generic slots with no meaning fixed in this class.
	 * Their use is decided by callers, so changing one means checking every caller.
	 */
	private int status1;
	private int status2;
	private int status3;
	private int status4;
	private String str1;
	private String str2;
	private String str3;
	private String str4;
	/**
	 * setCard and setIpos store the argument reference itself, so later changes to that object
	 * show through this User.
	 */
	private BankCard card;
	private Ipos ipos;

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getPhone() {
		return phone;
	}

	public void setPhone(long phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public String getPos_id() {
		return pos_id;
	}

	public void setPos_id(String pos_id) {
		this.pos_id = pos_id;
	}

	public String getTerm_id() {
		return term_id;
	}

	public void setTerm_id(String term_id) {
		this.term_id = term_id;
	}

	public String getTerm_mac() {
		return term_mac;
	}

	public void setTerm_mac(String term_mac) {
		this.term_mac = term_mac;
	}

	public int getIsSave() {
		return isSave;
	}

	public void setIsSave(int isSave) {
		this.isSave = isSave;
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

	public String getState_msg() {
		return state_msg;
	}

	public void setState_msg(String state_msg) {
		this.state_msg = state_msg;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getStatus1() {
		return status1;
	}

	public void setStatus1(int status1) {
		this.status1 = status1;
	}

	public int getStatus2() {
		return status2;
	}

	public void setStatus2(int status2) {
		this.status2 = status2;
	}

	public int getStatus3() {
		return status3;
	}

	public void setStatus3(int status3) {
		this.status3 = status3;
	}

	public int getStatus4() {
		return status4;
	}

	public void setStatus4(int status4) {
		this.status4 = status4;
	}

	public String getStr1() {
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}

	public String getStr3() {
		return str3;
	}

	public void setStr3(String str3) {
		this.str3 = str3;
	}

	public String getStr4() {
		return str4;
	}

	public void setStr4(String str4) {
		this.str4 = str4;
	}

	public BankCard getCard() {
		return card;
	}

	public void setCard(BankCard card) {
		this.card = card;
	}

	public Ipos getIpos() {
		return ipos;
	}

	public void setIpos(Ipos ipos) {
		this.ipos = ipos;
	}
}
