/*
 * Declares the calls of the signed gateway as one interface. Each method takes plain strings or
 * bean objects and returns a reply bean. Many of these beans extend General, such as Account,
 * BankOrderResult, BillInfoResult and BlanceResult. Amounts, pages, dates and codes all travel as
 * strings, so any formatting is up to the caller. Some replies feed later calls by type: a
 * BillInfo goes into GetBillOrder, and ImageFile objects go into the completion and update calls.
 */
package com.brineren.api;

import com.brineren.beans.Account;
import com.brineren.beans.Activation;
import com.brineren.beans.AirPerson;
import com.brineren.beans.BankCard;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.BillInfo;
import com.brineren.beans.BillInfoResult;
import com.brineren.beans.BlanceResult;
import com.brineren.beans.BranchsResult;
import com.brineren.beans.CardResult;
import com.brineren.beans.Cardaddresult;
import com.brineren.beans.Citys;
import com.brineren.beans.Company;
import com.brineren.beans.CreditCardResult;
import com.brineren.beans.CreditCarddetailResult;
import com.brineren.beans.FareForm;
import com.brineren.beans.FareRequestment;
import com.brineren.beans.FlightInfos;
import com.brineren.beans.FlightInfosResult;
import com.brineren.beans.General;
import com.brineren.beans.ImageFile;
import com.brineren.beans.JIAOYI;
import com.brineren.beans.NoticesResult;
import com.brineren.beans.OrderResult;
import com.brineren.beans.PayOrderResult;
import com.brineren.beans.PhoneCardInfo;
import com.brineren.beans.PhoneOrderResult;
import com.brineren.beans.Province;
import com.brineren.beans.Schedules;
import com.brineren.beans.SchedulesListResult;
import com.brineren.beans.UpdateVersionResult;
import com.brineren.beans.User;
import com.brineren.beans.UserInfo;
import com.brineren.beans.WithdrawResult;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.beans.WithdrawdetailResult;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calls of the older signed gateway (see Get2ApiImpl). Every call may fail with a JSONException
 * (unreadable reply) or a WSError.
 */
public interface Get2Api {

	General IposActivationGet(String pos_id, String phone) throws JSONException, WSError;

	/**
	 * Unlike IposActivationGet, which only returns a General, this call returns an Activation bean
	 * and also needs the device id and login user id.
	 */
	Activation IposActivation(String pos_id, String device_id, String login_user_id) throws JSONException, WSError;

	General Register(String phone, String login_pwd, String id_no, String member_name) throws JSONException, WSError;

	General RegisterCode(String phone, String code) throws JSONException, WSError;

	User Login(String phone, String login_pwd) throws JSONException, WSError;

	General Logont() throws JSONException, WSError;

	UserInfo UserInfo(String member_id) throws JSONException, WSError;

	/**
	 * Every criterion, including isDirect and level, is a string. departureDate is sent in
	 * whatever text form the caller builds.
	 */
	FlightInfosResult jipiao_get(String airline, String arrival, String departure, String departureDate, String isDirect, String level) throws JSONException, WSError;

	/**
	 * The contact person travels apart from the passenger list, both as AirPerson. allPrice is a
	 * string total, and type is the only int input.
	 */
	OrderResult order_Create(AirPerson link_person, ArrayList<AirPerson> persons, String allPrice, ArrayList<FlightInfos> infos, int type) throws JSONException, WSError;

	PhoneOrderResult phoneOrder_Create(PhoneCardInfo info) throws JSONException, WSError;

	/**
	 * Takes the whole BankCardInfo rather than separate card fields. The reply amount is a boxed
	 * Float in BlanceResult, so callers must allow for null.
	 */
	BlanceResult iposGetbalance(BankCardInfo info) throws JSONException, WSError;

	BankOrderResult BankOrderCreate(String amount, String biz_code, String ext_order_no, String summary, String toCardNo, String mobileNumber) throws JSONException, WSError;

	/**
	 * Shares its first six parameters with BankOrderCreate and adds cardHolder, outname and
	 * idCard. The variant below drops mobileNumber and outname. All are strings, so argument order
	 * must match exactly.
	 */
	BankOrderResult KUAHANGOrderCreate(String amount, String biz_code, String ext_order_no, String summary, String toCardNo, String mobileNumber, String cardHolder, String outname, String idCard) throws JSONException, WSError;

	BankOrderResult KUAHANGOrderCreate2(String amount, String biz_code, String ext_order_no, String summary, String toCardNo, String cardHolder, String idCard) throws JSONException, WSError;

	/**
	 * Both pay calls take pay_channel, trade_no and coordinates. The account variant adds
	 * accountID and a password, and the card variant adds a BankCardInfo instead. trade_no has the
	 * same name as the field that BankOrderResult returns.
	 */
	PayOrderResult accountOrderPay(String pay_channel, String accountID, String trade_no, String password, String coordinates) throws JSONException, WSError;

	PayOrderResult cswiperOrderPay(String pay_channel, BankCardInfo info, String trade_no, String coordinates) throws JSONException, WSError;

	/**
	 * Like BankOrderCreate, but with memberNo in place of toCardNo and mobileNumber.
	 */
	BankOrderResult rechargeByUser(String amount, String biz_code, String ext_order_no, String summary, String memberNo) throws JSONException, WSError;

	JIAOYI querypaging(String gmt_start, String gmt_end, String page, String page_size) throws JSONException, WSError;

	/**
	 * Paged queries pass page and page_size as strings. The Account reply carries its own items
	 * count next to the row list.
	 */
	Account accountreport(String account, String gmt_start, String gmt_end, String page, String page_size) throws JSONException, WSError;

	CardResult bankbind(BankCard card, String userid) throws JSONException, WSError;

	BankOrderResult tixianGet(UserInfo info, String amount, String biz_code, String ext_order_no, String summary, String memberNo) throws JSONException, WSError;

	/**
	 * Both password changes take the new value before the old one. Since all three parameters are
	 * strings, swapping them would not be caught by the compiler.
	 */
	General loginpassword(String login_id, String new_login_pwd, String old_login_pwd) throws JSONException, WSError;

	General paypassword(String login_id, String new_pay_pwd, String old_pay_pwd) throws JSONException, WSError;

	Province getProvince(String biz_type) throws JSONException, WSError;

	SchedulesListResult trainScheduleGet(String departure, String arrival, String departure_date) throws JSONException, WSError;

	Citys getCity(String biz_type, String province) throws JSONException, WSError;

	/**
	 * The bill picker narrows step by step. getCity takes a province, getCompany takes a province
	 * and a city, and getCompanyFare takes a company. Both company calls also take uniqu_key.
	 */
	Company getCompany(String biz_type, String province, String city, String uniqu_key) throws JSONException, WSError;

	FareRequestment getCompanyFare(String biz_type, String company, String uniqu_key) throws JSONException, WSError;

	/**
	 * Returns a BillInfoResult whose BillInfo has the same type as the info parameter of
	 * GetBillOrder.
	 */
	BillInfoResult ebppBillGet(ArrayList<FareForm> fareforms, String biz_type, String check_code, String city, String company, String province, String uniqu_key) throws JSONException, WSError;

	BankOrderResult GetBillOrder(String amount, String bill_date, BillInfo info, String biz_type, String charge_inst, String memo, String phone, String sub_biz_type) throws JSONException, WSError;

	/**
	 * Unlike allPrice, the fee is an int. The train schedule is passed as one Schedules object
	 * with the seat type as text.
	 */
	OrderResult trianOrder_Create(AirPerson link_person, ArrayList<AirPerson> persons, String allPrice, int fee, Schedules dule, String seatType) throws JSONException, WSError;

	General imageUpload(String head_img, String id_img, String login_id) throws JSONException, WSError;

	General smscodeGet(String member_id) throws JSONException, WSError;

	General forgotReset(String code, String member_id, String password) throws JSONException, WSError;

	UpdateVersionResult updateCheck(String app_key, String version) throws JSONException, WSError;

	General smscodeVerify(String code, String member_id) throws JSONException, WSError;

	BranchsResult branchGet(String bank_code, String city_code, String province_code, String keyword, String page, String page_size) throws JSONException, WSError;

	OrderResult prepaidCard(String address, String amount, String fee, String name, String phone) throws JSONException, WSError;

	UserInfo UserInfo_other(String member_id) throws JSONException, WSError;

	BankOrderResult MemberOrderCreate(String amount, String biz_code, String ext_order_no, String summary, String toCardNo, String mobileNumber) throws JSONException, WSError;

	NoticesResult notice_get(String app_key) throws JSONException, WSError;

	/**
	 * Returns an ImageFile. The completion and update calls below take a map of ImageFile values
	 * keyed by Integer.
	 */
	ImageFile servicecmfileupload(String file, String login_user_id, String name, String type) throws JSONException, WSError;

	WithdrawResult withdrawt0querypaging(String card_no, String gmt_end, String gmt_start, String page, String page_size, String status) throws JSONException, WSError;

	/**
	 * The four pictures are passed as string ids (img_id_front and the rest) rather than as files.
	 */
	Withdrawcreateresult withdrawtocreate(String amount, String bank_branch_code, String card_holder, String card_no, String phone, String term_id, String term_mac, String img_id_front, String img_id_opposite, String img_ccr_front, String img_head, String biz_code) throws JSONException, WSError;

	WithdrawdetailResult withdrawtoquery(String order_no) throws JSONException, WSError;

	General withdrawtocomplete(String order_no, HashMap<Integer, ImageFile> maps) throws JSONException, WSError;

	CreditCardResult creditcardt0v2querypaging(String login_user_id) throws JSONException, WSError;

	ImageFile servicecmfileupload2(String file, String login_user_id, String name, String property, String type) throws JSONException, WSError;

	Cardaddresult creditcardt0v2add(String login_user_id, String card_no, String term_id, String img_id_front, String img_id_opposite, String img_ccr_front, String img_head) throws JSONException, WSError;

	/**
	 * Same parameter list as withdrawt0v5create. credit_card_id is a string, like the field of the
	 * same name in BankListBeans.
	 */
	Withdrawcreateresult withdrawt0v2create(String amount, String bank_branch_code, String biz_code, String card_holder, String card_no, String credit_card_id, String login_user_id, String login_id, String phone, String term_id, String term_mac) throws JSONException, WSError;

	CreditCarddetailResult creditcardt0v2query(String card_id) throws JSONException, WSError;

	General creditcardt0v2update(String card_id, HashMap<Integer, ImageFile> maps) throws JSONException, WSError;

	Withdrawcreateresult withdrawt0v5create(String amount, String bank_branch_code, String biz_code, String card_holder, String card_no, String credit_card_id, String login_user_id, String login_id, String phone, String term_id, String term_mac) throws JSONException, WSError;

	/**
	 * Unlike the v2 add call, the pictures travel in a single string rather than four separate
	 * image ids.
	 */
	Cardaddresult creditcardt0v5add(String approval_type, String card_holder, String card_holder_Id, String card_no, String login_id, String login_user_id, String phone, String pictures, String term_id) throws JSONException, WSError;
}
