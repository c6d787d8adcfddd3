/*
 * Acts as a client for a signed HTTP API. Each public method names one remote service, gathers
 * that service's parameters in a map, signs and sends them, then passes the reply to a matching
 * JSONFunctions parser. Every call follows the same path: assign the method field, call doParams
 * for the shared parameters, add the service's own ones, and turn the map into a signed query
 * string with doUrl or into signed POST pairs with doUrlValuePair. The request then goes through
 * the GenApiHashUrl singleton, and the reply text is parsed as a JSONObject. The method and sign
 * fields are instance state that every call shares, and doParams and getjsonPos both read method,
 * so method must be assigned before either runs. A null reply from the transport makes the method
 * return null, while reply text that is not JSON makes the JSONObject constructor throw
 * JSONException to the caller.
 */
package com.brineren.api;

import android.util.Log;

import com.brineren.beans.Account;
import com.brineren.beans.Activation;
import com.brineren.beans.AirPerson;
import com.brineren.beans.BankCard;
import com.brineren.beans.BankCardInfo;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.Bill;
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
import com.brineren.builder.JSONFunctions;
import com.brineren.utils.UiCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 工具类：封装类接口
 * 
 */
public class Get2ApiImpl implements Get2Api {

	/**
	 * Sent as parameter v on every request by doParams, so it is also part of every signature.
	 */
	private String apiVersion = "1.1"; // 接口版本号
	/**
	 * Name of the service the current call targets. Each public method overwrites it as its first
	 * step, and doParams, getjsonPos and the JSONFunctions parsers all read it, so it always holds
	 * the most recent call's service.
	 */
	private String method = "";// 服务名
	private String format = "json"; // 接口文档格式
	/**
	 * Only names the digest to the server. The digest itself is computed in doUrl and
	 * doUrlValuePair through UiCommon.toMd5.
	 */
	private String sign_method = "md5"; // md5
	/**
	 * Fallback value for access_token, used by doParams when the current user holds no token. No
	 * method shown here assigns it.
	 */
	private String access_token = ""; // access_token 访问权限验证
	/**
	 * Signature produced by the most recent doUrl or doUrlValuePair run. Each of those overwrites
	 * it before using it, so it carries nothing from one call to the next.
	 */
	private String sign = ""; // 签名

	/**
	 * Default terminal identity that doParams sends when the current user has no term_mac or
	 * term_id of their own.
	 */
	String term_mac = "E30271D0D3E44EE28C205D3179CC927F";
	String term_id = "T0000001";

	/**
	 * META URL 拼接
	 */
	private StringBuffer doUrl(List<String> keyList, Map<String, String> mParams,
			String keyName) {

		// Turns the parameter map into a signed query string. Keys are sorted, and each key and
		// its value are concatenated between two copies of UiCommon.app_secret, hashed with MD5
		// and upper-cased to form the signature. The same sorted pairs are then written as
		// key=value& with URL-encoded values, and sign goes last. Any key equal to keyName is left
		// out of both the hash and the query. Example: {v=1.1, method=m, format=json} hashes
		// secret+"formatjson"+"methodm"+"v1.1"+secret and yields
		// "format=json&method=m&v=1.1&sign=" followed by that hash.
		StringBuffer strbuf = new StringBuffer();

		try {

			// keyList is appended to, never cleared, so it must arrive empty. Every caller passes
			// a fresh list; a reused one would put keys twice into both the hash and the query.
			Iterator<String> iter = mParams.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				keyList.add(key);
			}
			// The comparator only reduces compareTo to -1, 0 or 1, so the order is plain UTF-16
			// code-unit order. Upper case sorts before "_", which sorts before lower case, and a
			// key sorts before any longer key it prefixes. So access_token comes before app_key,
			// and card_holder before card_holder_Id before card_no.
			Collections.sort(keyList, new Comparator<String>() {
				public int compare(String str1, String str2) {
					return str1.compareTo(str2) > 0 ? 1 : (str1.compareTo(str2) < 0 ? -1
							: 0);
				}
			});

			// The signing text places the sorted key-value run between two copies of the app
			// secret, with no separators. A null value adds the text "null", which is what
			// StringBuffer.append does with a null String.
			strbuf.append(UiCommon.app_secret);
			for (String strKey : keyList) {
				if (!strKey.equals(keyName)) {
					strbuf.append(strKey).append(mParams.get(strKey));
				}
			}
			strbuf.append(UiCommon.app_secret);

			// The signing text is turned into bytes as UTF-8, so non-ASCII values such as Chinese
			// text produce the same bytes on every device. The hex digest is upper-cased before it
			// is stored in sign.
			sign = UiCommon.INSTANCE.toMd5(strbuf.toString().getBytes("UTF-8"))
					.toUpperCase(); // md5

			Log.d("sean", "-2----" + sign);

			// A fresh buffer is started because the previous one held the secret-wrapped signing
			// text, and only the plain pairs belong in the URL.
			strbuf = new StringBuffer();
			for (String strKey : keyList) {
				if (!strKey.equals(keyName)) {
					strbuf.append(strKey).append("=");
					// Every branch of this chain encodes the value with the same URLEncoder.encode
					// call. Only the last branch wraps the value in String.valueOf, so a null
					// value there is sent as "null", matching what went into the hash. The
					// one-argument encode uses the platform default charset.
					if (strKey.equals("timestamp")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("ipos_json")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("order_detail_json")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("passengers")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("segments")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("pay_detail_json")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("bill_query_json")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("arrival_date")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("departure_date")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("gmt_start")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("gmt_end")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("date_time")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("img_json")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else if (strKey.equals("pictures")) {
						strbuf.append(URLEncoder.encode(mParams.get(strKey)));
					} else {
						strbuf.append(URLEncoder.encode(String.valueOf(mParams.get(strKey))));
					}

					// Each pair ends with "&", so appending sign afterwards closes the query with
					// no trailing separator.
					strbuf.append("&");
				}
			}

			strbuf.append("sign=" + sign);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strbuf;

	}

	/**
	 * POST URL 拼接
	 */
	private List<NameValuePair> doUrlValuePair(List<String> keyList, Map<String, String> mParams,
			String keyName) {

		// POST counterpart of doUrl. The signature is computed exactly as in doUrl, but the result
		// is a list of name-value pairs for a form body rather than a query string. keyName is
		// excluded only from the signature. It stays in the map, so its value is still posted; the
		// upload methods pass "file" so the file content is sent without being hashed. Returns
		// null on any exception, and callers check for that before posting.
		StringBuffer strbuf = new StringBuffer();

		try {

			Iterator<String> iter = mParams.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				keyList.add(key);
			}
			Collections.sort(keyList, new Comparator<String>() {
				public int compare(String str1, String str2) {
					return str1.compareTo(str2) > 0 ? 1 : (str1.compareTo(str2) < 0 ? -1
							: 0);
				}
			});

			strbuf.append(UiCommon.app_secret);
			for (String strKey : keyList) {
				if (!strKey.equals(keyName)) {
					strbuf.append(strKey).append(mParams.get(strKey));
				}
			}
			strbuf.append(UiCommon.app_secret);

			sign = UiCommon.INSTANCE.toMd5(strbuf.toString().getBytes("UTF-8"))
					.toUpperCase(); // md5

			Log.d("sean", "-2----" + sign);

			// Putting sign into the map makes it one of the posted pairs, and it also changes the
			// caller's map.
			mParams.put("sign", sign);

			// Pairs follow the HashMap's iteration order, not the sorted keyList. Values are added
			// as they are, without the URLEncoder step that doUrl applies.
			List<NameValuePair> mops = new ArrayList<NameValuePair>();
			 for (String key:mParams.keySet()) {
				 mops.add(new BasicNameValuePair(key, mParams.get(key)));
			 }
			return mops;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	private Map<String, String> doParams() {
		// Builds a new map holding the parameters every request carries: version, service name,
		// current time, format, app key and signature method. It adds an access token and, for
		// most services, the terminal identity. It reads the method field, so callers assign
		// method before calling it.
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("v", apiVersion);
		mParams.put("method", method);
		// The timestamp is taken once, here, so the same value goes into both the hash and the
		// query.
		mParams.put("timestamp", UiCommon.INSTANCE.getNowTime());
		mParams.put("format", format);
		mParams.put("app_key", UiCommon.app_key);
		mParams.put("sign_method", sign_method);
		// The logged-in user's token is used when it is non-null and non-empty; otherwise the
		// field fallback is sent. Either way the access_token key is always present and always
		// signed.
		if (UiCommon.INSTANCE.getiUser().getToken() != null
				&& UiCommon.INSTANCE.getiUser().getToken().length() != 0) {
			mParams.put("access_token", UiCommon.INSTANCE.getiUser().getToken());
		} else {
			mParams.put("access_token", access_token);
		}
		// 登录、注册、激活、登出之外的接口需要终端参数
		if (!method.equals("yumei.user.oauth.login")&&!method.equals("yumei.user.register")&&!method.equals("yumei.user.activation")&&!method.equals("yumei.user.oauth.logout")) {
			// Unless the service is one of the four exempt ones, the user's own term_id and
			// term_mac are used when non-empty, each falling back on its own to the class default.
			// Callers that later put their own term_id or term_mac replace these values, since
			// Map.put overwrites.
			if (UiCommon.INSTANCE.getiUser().getTerm_id() != null
					&& UiCommon.INSTANCE.getiUser().getTerm_id().length() != 0) {
				mParams.put("term_id", UiCommon.INSTANCE.getiUser().getTerm_id());
			} else {
				mParams.put("term_id", term_id);
			}
			if (UiCommon.INSTANCE.getiUser().getTerm_mac() != null
					&& UiCommon.INSTANCE.getiUser().getTerm_mac().length() != 0) {
				mParams.put("term_mac", UiCommon.INSTANCE.getiUser().getTerm_mac());
			} else {
				mParams.put("term_mac", term_mac);
			}
		}
		return mParams;
	}

	/***********************************************公共接口结束******************************************************************/

	/***********************************************用户接口开始******************************************************************/
	@Override
	public General IposActivationGet(String pos_id, String phone) throws JSONException,
			WSError {
		// Requests an activation code for a terminal and phone. This service is not one of
		// doParams' exemptions, so the terminal identity is included.
		method = "yumei.terminal.ipos.activation.code.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("pos_id", pos_id);
		mParams.put("phone", phone);

		// An empty keyName keeps every parameter in both the signature and the query. A null body
		// from Http_Get returns null without parsing.
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json,method);
		}

	}
	
	@Override
	public Activation IposActivation(String pos_id, String device_id,
			String login_user_id)
			throws JSONException, WSError {
		// Activates a terminal for a device and a login user id. The reply is parsed by
		// IposActivation into an Activation instead of the generic General result.
		method = "yumei.terminal.ipos.activation";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("pos_id", pos_id);
		mParams.put("device_id", device_id);
		mParams.put("login_user_id", login_user_id);
		
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.IposActivation(json,method);
		}
	}

	@Override
	public General Register(String phone, String login_pwd, String id_no,
			String member_name) throws JSONException, WSError {

		// Registration is one of the four services that doParams exempts from term_id and
		// term_mac. The phone number is sent as both member_id and phone.
		method = "yumei.user.register";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("login_pwd", login_pwd);
		mParams.put("member_id", phone);
		mParams.put("phone", phone);
		mParams.put("id_no", id_no);
		mParams.put("member_name", member_name);

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json,method);
		}

	}
	
	@Override
	public General RegisterCode(String phone, String code)
			throws JSONException, WSError {
		// Confirms a registration with the received code. member_id is the phone number, as in
		// Register, and no terminal identity is sent.
		method = "yumei.user.activation";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("code", code);
		mParams.put("member_id", phone);

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json, method);
		}
	}

	@Override
	public User Login(String phone, String login_pwd) throws JSONException,
			WSError {

		// Login sends no terminal identity. If the current user still holds a token, doParams
		// sends it as access_token. The password goes out exactly as given, and
		// JSONFunctions.Login builds the User.
		method = "yumei.user.oauth.login";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("member_id", phone);
		mParams.put("password", login_pwd);

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.Login(json, method);
		}
	}

	@Override
	public General Logont() throws JSONException,
			WSError {
		// Carries only the shared parameters and, like login, no terminal identity.
		method = "yumei.user.oauth.logout";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json, method);
		}
	}
	
	@Override
	public UserInfo UserInfo(String member_id)
			throws JSONException, WSError {
		// Fetches one member's details. UserInfo_other calls a different service but reuses the
		// same parser.
		method = "yumei.user.oauth.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("member_id", member_id);

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.UserInfo(json, method);
		}
	}

	@Override
	public FlightInfosResult jipiao_get(String airline,
			String arrival, String departure,
			String departureDate, String isDirect, String level)
			throws JSONException, WSError {
		// Flight search for a route, date, airline, direct flag and level. departure_date appears
		// in doUrl's encoding chain, but it is encoded the same way as every other value.
		method = "yumei.jipiao.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("airline", airline);
		mParams.put("arrival", arrival);
		mParams.put("departure", departure);
		mParams.put("departure_date", departureDate);
		mParams.put("is_direct", isDirect);
		mParams.put("level", level);

		// This is the only call sent through Http_Get60s instead of Http_Get.
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get60s(
				jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jipiao_get(json, method);
		}
	}

	@Override
	public OrderResult order_Create(AirPerson link_person, ArrayList<AirPerson> persons,
			String allPrice, ArrayList<FlightInfos> infos,
			int type)
			throws JSONException, WSError {

		// Creates a flight order from a contact, the passengers, a total price and the chosen
		// flights. fares is the float sum of each flight's selected cabin fare, and price is the
		// caller's allPrice passed through unchanged; the two are sent separately. Passengers and
		// segments go out as single-quoted JSON-like text built by hand.
		method = "yumei.jipiao.order.create";
		List<String> keyList = new ArrayList<String>();
		StringBuilder paramPerson = new StringBuilder();
		StringBuilder infosparam = new StringBuilder();
		Map<String, String> mParams = doParams();
		float total=0;
		// Example: cabin fares of 500.0 and 320.5 give a total of 820.5, sent as "820.5"; an empty
		// flight list gives "0.0".
		for (int k = 0; k < infos.size(); k++) {
			total+=infos.get(k).getSelectCabinInfos().getFare();
		}
	    mParams.put("fares", String.valueOf(total));
		mParams.put("link_name", link_person.getName());
		mParams.put("link_tel", link_person.getTel());
		paramPerson.append("[");
		// Every passenger gets the contact's phone and an empty birthday. The last element closes
		// with "'}" and earlier ones with "'},", so an empty passenger list gives "[]".
		for (int i = 0; i < persons.size(); i++) {
			paramPerson.append("{'birthday':'");
			paramPerson.append("");
			paramPerson.append("','cardNo':'");
			paramPerson.append(persons.get(i).getIdentity());
			paramPerson.append("','cardType':'");
			paramPerson.append(String.valueOf(persons.get(i).getIDtype()));
			paramPerson.append("','name':'");
			paramPerson.append(persons.get(i).getName());
			paramPerson.append("','phone':'");
			paramPerson.append(link_person.getTel());
			paramPerson.append("','passengerType':'");
			paramPerson.append(String.valueOf(persons.get(i).getPassengerType()));
			if (i == persons.size() - 1) {
				paramPerson.append("'}");
			} else {
				paramPerson.append("'},");
			}
		}
		paramPerson.append("]");
		mParams.put("passengers", paramPerson.toString());
		mParams.put("price", allPrice);
		infosparam.append("[");
		for (int j = 0; j < infos.size(); j++) {
			infosparam.append("{'airLine':'");
			// Only the first two characters of the airline are sent, so it needs at least two
			// characters, or substring throws StringIndexOutOfBoundsException. A null airline
			// becomes "null" through String.valueOf and is sent as "nu".
			infosparam.append(String.valueOf(infos.get(j).getAirline()).substring(0, 2));
			infosparam.append("','airportTax':'");
			infosparam.append(infos.get(j).getAirportTax());
			infosparam.append("','arrive':'");
			infosparam.append(infos.get(j).getArrive_city().get_code());
			infosparam.append("','arriveTime':'");
			infosparam.append(infos.get(j).getArrivalTime());
			infosparam.append("','baseCabin':'");
			// baseCabin and cabin both take the selected cabin's name.
			infosparam.append(infos.get(j).getSelectCabinInfos().getCabinName());
			infosparam.append("','cabin':'");
			infosparam.append(infos.get(j).getSelectCabinInfos().getCabinName());
			infosparam.append("','cabinPrice':'");
			infosparam.append(infos.get(j).getSelectCabinInfos().getFare());
			infosparam.append("','departure':'");
			infosparam.append(infos.get(j).getGo_city().get_code());
			infosparam.append("','departureTime':'");
			infosparam.append(infos.get(j).getDepartureTime());
			infosparam.append("','discount':'");
			infosparam.append(infos.get(j).getSelectCabinInfos().getDiscountRate());
			infosparam.append("','flightNo':'");
			infosparam.append(infos.get(j).getFlightNo());
			infosparam.append("','fuelTax':'");
			infosparam.append(infos.get(j).getFuelTax());
			infosparam.append("','planeType':'");
			infosparam.append(infos.get(j).getPlaneType());
			if (j == infos.size() - 1) {
				infosparam.append("'}");
			} else {
				infosparam.append("'},");
			}
		}
		infosparam.append("]");
		mParams.put("segments", infosparam.toString());
		// The int type goes out as team_type in decimal text, so 1 becomes "1". Segments and
		// passengers must already be in the map here, because doUrl signs what the map holds at
		// that moment.
		mParams.put("team_type", String.valueOf(type));
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.order_Create(json, method);
		}
	}

	@Override
	public PhoneOrderResult phoneOrder_Create(PhoneCardInfo info)
			throws JSONException, WSError {
		// Mobile top-up order. String.valueOf turns the amount and the operator type into text,
		// whatever their type.
		method = "yumei.recharge.phone.order.create";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("amount", String.valueOf(info.getAmount()));
		mParams.put("mobile_area", info.getAttribution());
		mParams.put("phone", info.getTelNumber());
		mParams.put("operator", String.valueOf(info.getOperateType()));
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.phoneOrder_Create(json, method);
		}
	}

	@Override
	public BlanceResult iposGetbalance(BankCardInfo info)
			throws JSONException, WSError {
		// Balance query built from card data read from the terminal. method is set to the balance
		// service before getjsonPos runs, so ipos_json gets no signBillImage field.
		method = "yumei.trade.ipos.getbalance";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("ipos_json", getjsonPos(info).toString());
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.iposGetbalance(json, method);
		}
	}

	/**
	 * Packs card-reader output into single-quoted JSON text under the keys ksn, cardNo, encPin,
	 * encTrack2, encTrack3, track2Length, track3Length and encWorkingKey. Its shape depends on the
	 * method field at the time of the call. Only when method names the order-pay service, as it
	 * does in cswiperOrderPay, is the base64 picture added as signBillImage. The closing "'}"
	 * comes last, after that optional field.
	 */
	private StringBuilder getjsonPos(BankCardInfo info){
		StringBuilder param = new StringBuilder();
		param.append("{'ksn':'");
		param.append(info.getKsn());
		param.append("','cardNo':'");
		param.append(info.getMaskedPAN());
		param.append("','encPin':'");
		param.append(info.getEncPin());
		param.append("','encTrack2':'");
		param.append(info.getEncTrack2());
		param.append("','encTrack3':'");
		param.append(info.getEncTrack3());
		param.append("','track2Length':'");
		param.append(info.getTrack2Length());
		param.append("','track3Length':'");
		param.append(info.getTrack3Length());
		param.append("','encWorkingKey':'");
		param.append(info.getEncWorkingKey());
		Log.e("sean2", "$$$$$$:cardInfo");

		if(method.equals("yumei.trade.order.pay")){
			param.append("','signBillImage':'");
			param.append(info.getBase64Pic());
		}
		param.append("'}");
		return param;
	}

	@Override
	public BankOrderResult BankOrderCreate(String amount, String
			biz_code, String ext_order_no, String summary,
			String toCardNo, String mobileNumber)
			throws JSONException, WSError {
		// Uses the order-create service, which BankOrderCreate shares with the KUAHANG methods,
		// rechargeByUser, tixianGet and MemberOrderCreate. What differs between them is mainly
		// order_detail_json.
		method = "yumei.trade.order.create";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams = getmParams(mParams,amount,biz_code,ext_order_no,summary);
		// order_detail_json is built by concatenation, so the values sit between single quotes
		// exactly as passed; null ones appear as "null".
		mParams.put("order_detail_json", "{'toCardNo':'"+toCardNo+"','mobileNumber':'"+mobileNumber+"'}");
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.BankOrderCreate(json,method);
		}
	}
	
	//公共参数
	private Map<String, String> getmParams(Map<String, String> mParams,
			String amount, String biz_code, String ext_order_no,String summary) {
		// Adds the four fields every order-create call needs to the given map and returns that
		// same map. The reassignment in callers therefore keeps the same object.
		mParams.put("amount", amount);
		mParams.put("biz_code", biz_code);
		mParams.put("ext_order_no", ext_order_no);
		mParams.put("summary", summary);
		return mParams;
	}

	@Override
	public BankOrderResult KUAHANGOrderCreate(String amount,
			String biz_code, String ext_order_no, String summary,
			String toCardNo, String mobileNumber, 
			String cardHolder, String outname,String idCard)
			throws JSONException, WSError {
		method = "yumei.trade.order.create";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams = getmParams(mParams,amount,biz_code,ext_order_no,summary);
		// toCardNo is packed with the holder, outname and id, joined by "-": for example, "6222",
		// "A", "B" and "C" give "6222-A-B-C". cardHolder is also sent again as its own field.
		mParams.put("order_detail_json", "{'toCardNo':'" + toCardNo+ "-"
				+cardHolder+"-"+outname+"-"+idCard
				+"','mobileNumber':'"+mobileNumber+"','cardHolder':'"+cardHolder+"'}");
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.BankOrderCreate(json,method);
		}
	}
	@Override
	public BankOrderResult KUAHANGOrderCreate2(String amount,
			String biz_code, String ext_order_no, String summary,
			String toCardNo, String cardHolder, String idCard)
			throws JSONException, WSError {
		method = "yumei.trade.order.create";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams = getmParams(mParams,amount,biz_code,ext_order_no,summary);
		// Three-part variant: "6222", "A" and "C" give "6222-A-C". mobileNumber is the current
		// user's member id rather than an argument.
		mParams.put("order_detail_json", "{'toCardNo':'" + toCardNo+ "-"
				+cardHolder+"-"+idCard
				+"','mobileNumber':'"+UiCommon.INSTANCE.getiUser().getMemberId()+"','cardHolder':'"+cardHolder+"'}");
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			Log.e("json",json.toString());
			return JSONFunctions.BankOrderCreate(json,method);
		}
	}

	//余额支付
	@Override
	public PayOrderResult accountOrderPay(String pay_channel, String accountID,
										  String trade_no, String password, String coordinates) throws JSONException,
			WSError {
		// Pays an order from the account balance. pay_detail_json carries memberNo and the MD5 of
		// the payment password, which, unlike the request signature, is not upper-cased here. The
		// reply uses the same parser as card payment.
		method = "yumei.trade.order.pay";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("pay_channel", pay_channel);
		mParams.put("trade_no", trade_no);
		mParams.put("coordinates", coordinates);
		StringBuilder param = new StringBuilder();
		param.append("{'memberNo':'");
		param.append(accountID);
		param.append("','paymentPwd':'");
		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run. If it did, paymentPwd would be sent empty.
		try {
			param.append(UiCommon.INSTANCE.toMd5(password.toString().getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		param.append("'}");
		mParams.put("pay_detail_json", param.toString());
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.cswiperOrderPay(json,method);
		}
	}

	//刷卡支付
	@Override
	public PayOrderResult cswiperOrderPay(String pay_channel, BankCardInfo info,
										  String trade_no, String coordinates) throws JSONException, WSError {
		// Card payment is the only order call sent by POST. method is set before getjsonPos runs,
		// so pay_detail_json includes signBillImage with the base64 picture.
		method = "yumei.trade.order.pay";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("pay_channel", pay_channel);
		mParams.put("trade_no", trade_no);
		mParams.put("coordinates", coordinates);
		mParams.put("pay_detail_json", getjsonPos(info).toString());
		// With keyName empty, every parameter, including the card data and picture, is part of the
		// signature.
		List<NameValuePair> jsonBuf = doUrlValuePair(keyList, mParams, "");
		String jsonStr = null;
		// doUrlValuePair returns null after an exception. In that case nothing is posted, and the
		// method returns null just as for a failed request.
		if(jsonBuf!=null)
			jsonStr = GenApiHashUrl.getInstance().Http_Post(jsonBuf);
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.cswiperOrderPay(json,method);
		}
	}

	//充值
	@Override
	public BankOrderResult rechargeByUser(String amount, String biz_code,
										  String ext_order_no, String summary, String memberNo)
			throws JSONException, WSError {
		// Recharge order for a member; order_detail_json holds only memberNo.
		method = "yumei.trade.order.create";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams = getmParams(mParams,amount,biz_code,ext_order_no,summary);
		mParams.put("order_detail_json", "{'memberNo':'"+memberNo+"'}");
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.BankOrderCreate(json,method);
		}
	}
	
	//查询交易记录
	@Override
	public JIAOYI querypaging(String gmt_start, String gmt_end,
			String page, String page_size)
			throws JSONException, WSError {
		// Paged trade history between gmt_start and gmt_end. merchant_id is always the empty
		// string, but because it is in the map it is signed and sent like any other key.
		method = "yumei.trade.order.querypaging";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("gmt_start", gmt_start);
		mParams.put("gmt_end", gmt_end);
		mParams.put("merchant_id", "");
		mParams.put("page", page);
		mParams.put("page_size", page_size);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.querypaging(json,method);
		}
	}
	
	
	@Override
	public Account accountreport(String account, String gmt_start,
			String gmt_end, String page, String page_size)
			throws JSONException, WSError {
		// Paged account statement for one account between two times. page and page_size are passed
		// through as text.
		method = "yumei.trade.user.accountreport.querypaging";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("gmt_start", gmt_start);
		mParams.put("gmt_end", gmt_end);
		mParams.put("account", account);
		mParams.put("page", page);
		mParams.put("page_size", page_size);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.accountreport(json,method);
		}
	}
	
	@Override
	public CardResult bankbind(BankCard card, String userid)
			throws JSONException, WSError {
		// Binds a bank card to the login. The branch code is stored on the current user as str1
		// before the request goes out, so it stays set even if the request fails or returns null.
		method = "yumei.user.bankbind.update";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("bank_name", card.getCardname());
		mParams.put("card_holder", card.getCardholder());
		mParams.put("card_no", card.getCardNumber());
		mParams.put("login_id", userid);
		mParams.put("bank_branch_code", card.getBank_branch_code());
		UiCommon.INSTANCE.getiUser().setStr1(card.getBank_branch_code());
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.bankbind(json,method);
		}
	}
	
	
	@Override
	public BankOrderResult tixianGet(UserInfo info,String amount,
			String biz_code, String ext_order_no,
			String summary, String memberNo)
			throws JSONException, WSError {
		// Withdrawal order through the order-create service. memberNo comes from the argument,
		// while the bank name, holder, branch code and card number come from the given UserInfo.
		method = "yumei.trade.order.create";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams = getmParams(mParams,amount,biz_code,ext_order_no,summary);
		mParams.put("order_detail_json", "{'memberNo':'"+memberNo
				+"','bankName':'"+info.getBank_name()
				+"','cardHolder':'"+info.getCard_holder()
				+"','bankBranchCode':'"+info.getBank_branch_code()
				+"','cardNo':'"+info.getCard_no()
				+"'}");
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.BankOrderCreate(json,method);
		}
	}
	

	@Override
	public General loginpassword(String login_id, String new_login_pwd,
			String old_login_pwd) throws JSONException, WSError {
		// The old and new login passwords are passed through unchanged; nothing is hashed here,
		// unlike the payment password in accountOrderPay.
		method = "yumei.user.loginpassword.update";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("login_id", login_id);
		mParams.put("new_login_pwd", new_login_pwd);
		mParams.put("old_login_pwd", old_login_pwd);

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json,method);
		}
	}
	
	@Override
	public General paypassword(String login_id, String new_pay_pwd,
			String old_pay_pwd) throws JSONException, WSError {
		// Same request shape as loginpassword, but for the payment password; both values are again
		// sent as given.
		method = "yumei.user.paypassword.update";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("login_id", login_id);
		mParams.put("new_pay_pwd", new_pay_pwd);
		mParams.put("old_pay_pwd", old_pay_pwd);

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json,method);
		}
	}
	/************************************生活缴费***************************************************************/
	
	@Override
	public Province getProvince(String biz_type) throws JSONException,
			WSError {
		// Lists provinces for a bill-payment business type. getCity and getCompany send the same
		// biz_type along with the narrower choices.
		method = "yumei.ebpp.province.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("biz_type", biz_type);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.getProvince(json, method);
		}
	}

	@Override
	public SchedulesListResult trainScheduleGet(String departure, String arrival,
												String departure_date) throws JSONException, WSError {
		// Train schedule search for a route and date, sent with the ordinary Http_Get rather than
		// the flight search's Http_Get60s.
		method = "yumei.train.schedule.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("arrival", arrival);
		mParams.put("departure", departure);
		mParams.put("departure_date", departure_date);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.trainScheduleGet(json, method);
		}
	}



	@Override
	public Citys getCity(String biz_type, String province)
			throws JSONException, WSError {
		// Lists the cities of one province for the given business type.
		method = "yumei.ebpp.city.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("biz_type", biz_type);
		mParams.put("province", province);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.getCity(json, method);
		}
	}

	@Override
	public Company getCompany(String biz_type, String province,
			String city, String uniqu_key)
			throws JSONException, WSError {
		// Lists companies for a business type, province and city; uniqu_key is passed through as
		// given.
		method = "yumei.ebpp.company.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("biz_type", biz_type);
		mParams.put("province", province);
		mParams.put("city", city);
		mParams.put("uniqu_key", uniqu_key);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.getCompany(json, method);
		}
	}

	@Override
	public FareRequestment getCompanyFare(String biz_type,
			String company, String uniqu_key)
			throws JSONException, WSError {
		// Fetches what a company requires for the given business type and key, parsed into a
		// FareRequestment.
		method = "yumei.ebpp.company.fare.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("biz_type", biz_type);
		mParams.put("company", company);
		mParams.put("uniqu_key", uniqu_key);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.getCompanyFare(json, method);
		}
	}
	
	@Override
	public BillInfoResult ebppBillGet(ArrayList<FareForm> fareforms,
			String biz_type, String check_code, String city,
			String company, String province,
			String uniqu_key)
			throws JSONException, WSError {
		// Queries a bill. Each FareForm becomes an object with label, name, type and value in
		// bill_query_json, with no comma after the last, so an empty list sends "[]".
		method = "yumei.ebpp.bill.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("biz_type", biz_type);
		mParams.put("company", company);
		mParams.put("uniqu_key", uniqu_key);
		mParams.put("check_code", check_code);
		mParams.put("city", city);
		mParams.put("province", province);
		StringBuilder paramPerson = new StringBuilder();
		paramPerson.append("[");
		for (int i = 0; i < fareforms.size(); i++) {
			paramPerson.append("{'label':'");
			paramPerson.append(fareforms.get(i).getLabel());
			paramPerson.append("','name':'");
			paramPerson.append(fareforms.get(i).getName());
			paramPerson.append("','type':'");
			paramPerson.append(fareforms.get(i).getType());
			paramPerson.append("','value':'");
			paramPerson.append(fareforms.get(i).getValue());
			if (i == fareforms.size() - 1) {
				paramPerson.append("'}");
			} else {
				paramPerson.append("'},");
			}
		}
		paramPerson.append("]");
		mParams.put("bill_query_json", paramPerson.toString());
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.ebppBillGet(json, method);
		}
	}
	
	@Override
	public BankOrderResult GetBillOrder(String amount, String bill_date,
			BillInfo info, String biz_type, String charge_inst, String memo,
			String phone, String sub_biz_type)
			throws JSONException, WSError {
		// Places a bill-payment order. bill_key and bill_user_name come only from the first Bill
		// in info, so info must hold at least one bill, or get(0) throws; any further bills are
		// not sent.
		method = "yumei.ebpp.bill.order.add";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("amount", amount);
		mParams.put("bill_date", bill_date);
		// The element is cast to Bill, so info.getBill() has to hold Bill objects, or a
		// ClassCastException is thrown.
		mParams.put("bill_key",((Bill) info.getBill().get(0)).getBill_key());
		mParams.put("bill_user_name", ((Bill) info.getBill().get(0)).getBill_user_name());
		mParams.put("city", info.getCity());
		mParams.put("province", info.getProvince());
		mParams.put("biz_type", biz_type);
		mParams.put("charge_inst", charge_inst);
		mParams.put("charge_inst_name", info.getCharge_inst_name());
		mParams.put("memo", memo);
		mParams.put("phone", phone);
		mParams.put("sub_biz_type", sub_biz_type);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.GetBillOrder(json,method);
		}
	}
	
	@Override
	public OrderResult trianOrder_Create(AirPerson link_person, ArrayList<AirPerson> persons,
			String allPrice, int fee, Schedules dule,
			String seatType)
			throws JSONException, WSError {

		// Train ticket order for the passengers on one schedule. amount is allPrice as given, and
		// the arrival and departure dates are the schedule's times. The reply goes through the
		// same order_Create parser used for flights.
		method = "yumei.train.order.create";
		List<String> keyList = new ArrayList<String>();
		StringBuilder paramPerson = new StringBuilder();

		Map<String, String> mParams = doParams();

		mParams.put("amount", allPrice);
		mParams.put("arrival", dule.getArrival());
		mParams.put("departure", dule.getDeparture());
		mParams.put("arrival_date", dule.getArrival_time());
		mParams.put("departure_date", dule.getDeparture_time());
		// fee is the per-ticket fee times the passenger count, so 3 passengers at 5 give "15", and
		// ticket_count is "3".
		mParams.put("fee", String.valueOf(persons.size() * fee));
		mParams.put("ticket_count", String.valueOf(persons.size()));
		mParams.put("train_code", dule.getTrain_code());
		paramPerson.append("[");
		// Every passenger is sent with the fixed ticket type 成人票, the single seat type given, and
		// the contact's phone. As in order_Create, only the last object lacks a trailing comma.
		for (int i = 0; i < persons.size(); i++) {
			paramPerson.append("{'ticketType':'");
			paramPerson.append("成人票");
			paramPerson.append("','seatType':'");
			paramPerson.append(seatType);
			paramPerson.append("','name':'");
			paramPerson.append(persons.get(i).getName());
			paramPerson.append("','phone':'");
			paramPerson.append(link_person.getTel());
			paramPerson.append("','idType':'");
			paramPerson.append(String.valueOf(persons.get(i).getIDtype()));
			paramPerson.append("','idCard':'");
			paramPerson.append(persons.get(i).getIdentity());
			
			if (i == persons.size() - 1) {
				paramPerson.append("'}");
			} else {
				paramPerson.append("'},");
			}
		}
		paramPerson.append("]");
		mParams.put("passengers", paramPerson.toString());
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.order_Create(json, method);
		}
	}
	
	
	//上传图片
	@Override
	public General imageUpload(String head_img, String id_img,
			String login_id) throws JSONException, WSError {
		// Uploads a head image and an ID image. The file names are derived from login_id, so "u1"
		// gives "u1head.jpg" and "u1id.jpg".
		method = "yumei.user.auth.image.upload";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		
		mParams.put("head_image_name", login_id+"head.jpg");
		mParams.put("id_img_name", login_id+"id.jpg");
		mParams.put("login_id", login_id);
		
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		// Only the names and login_id are signed. The two image arguments go to Http_Post beside
		// the signed query string and are never in the map.
		String jsonStr = GenApiHashUrl.getInstance().Http_Post(jsonBuf.toString(),head_img,id_img);
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json, method);
		}
		
		
	}

	//忘记密码
	@Override
	public General smscodeGet(String member_id) throws JSONException, WSError {
		// Asks for a password-recovery SMS code for member_id. smscodeVerify and forgotReset send
		// a code back with a member_id.
		method = "yumei.user.password.forgot.smscode.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("member_id", member_id);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json, method);
		}
	}

	@Override
	public General forgotReset(String code, String member_id,
			String password) throws JSONException, WSError {
		// Sends the code, member id and new password in one request; the password is not hashed
		// here.
		method = "yumei.user.password.forgot.reset";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		
		mParams.put("code", code);
		mParams.put("member_id", member_id);
		mParams.put("password", password);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json, method);
		}
	}

	@Override
	public UpdateVersionResult updateCheck(String app_key, String
			version) throws JSONException, WSError {
		// The caller's app_key replaces the one doParams put in, so the signature covers the
		// caller's value.
		method = "yumei.terminal.client.update.check";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("app_key", app_key);
		mParams.put("version", version);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.updateCheck(json, method);
		}
	}

	@Override
	public General smscodeVerify(String code, String member_id)
			throws JSONException, WSError {
		// Checks a recovery code for member_id and parses the reply with the generic jsonGet.
		method = "yumei.user.password.forgot.smscode.verify";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("code", code);
		mParams.put("member_id", member_id);
		
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json, method);
		}
	}
	
	/**
	 * 查询分行
	 */
	@Override
	public BranchsResult branchGet(String bank_code, String city_code, String province_code,
			String keyword, String page, String page_size) throws JSONException, WSError {
		// Paged search for bank branches by bank, city, province and keyword. All six values are
		// signed and sent; a null one becomes "null" in doUrl.
		method = "yumei.util.bank.branch.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		
		mParams.put("bank_code", bank_code);
		mParams.put("city_code", city_code);
		mParams.put("province_code", province_code);
		mParams.put("keyword", keyword);
		mParams.put("page", page);
		mParams.put("page_size", page_size);
		
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.branchGet(json, method);
		}
	}

	@Override
	public OrderResult prepaidCard(String address,
			String amount, String fee,
			String name, String phone)
			throws JSONException, WSError {
		// Orders a prepaid card. The reply is parsed with the same order_Create parser used for
		// flight and train orders.
		method = "yumei.prepaidcard.order.create";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("address", address);
		mParams.put("amount", amount);
		mParams.put("fee", fee);
		mParams.put("name", name);
		mParams.put("phone", phone);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.order_Create(json, method);
		}
	}

	@Override
	public UserInfo UserInfo_other(String member_id)
			throws JSONException, WSError {
		// Queries another member through a different service from UserInfo, but parses the reply
		// into the same UserInfo type.
		method = "yumei.user.query";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("member_id", member_id);

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.UserInfo(json, method);
		}
	}
	
	@Override
	public BankOrderResult MemberOrderCreate(String amount,String biz_code,
			String ext_order_no, String summary, String toCardNo, String mobileNumber)
			throws JSONException, WSError {
		// order_detail_json repeats summary as memo and sends mobileNumber as sendMemberNo.
		method = "yumei.trade.order.create";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams = getmParams(mParams,amount,biz_code,ext_order_no,summary);
		mParams.put("order_detail_json", "{'memo':'"+summary+"','sendMemberNo':'"+mobileNumber+"'}");
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.BankOrderCreate(json,method);
		}
	}

	@Override
	public NoticesResult notice_get(String app_key) throws JSONException, WSError {
		// Fetches notices. As in updateCheck, the caller's app_key overrides the default one.
		method = "yumei.app.notice.get";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();

		mParams.put("app_key", app_key);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.notice_get(json, method);
		}
	}
	
	@Override
	public ImageFile servicecmfileupload(String file,String login_user_id,String name,String type) throws JSONException, WSError {
		// Uploads a file by POST. Passing "file" as keyName keeps the file content out of the
		// signature while it is still posted; login_user_id, name and type are signed.
		method = "yumei.service.cm.file.upload";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();

		mParams.put("file", file);
		mParams.put("login_user_id", login_user_id);
		mParams.put("name", name);
		mParams.put("type", type);
		// Unlike doUrl, this path posts the map's pairs directly, so the values are not
		// URL-encoded here.
		List<NameValuePair> jsonBuf = doUrlValuePair(keyList, mParams, "file");
		String jsonStr;
		jsonStr = null;
		if(jsonBuf!=null)
			jsonStr = GenApiHashUrl.getInstance().Http_Post(jsonBuf);
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.servicecmfileupload(json, method);
		}
	}

	@Override
	public WithdrawResult withdrawt0querypaging(String card_no, String gmt_end,
			String gmt_start, String page, String page_size, String status)
			throws JSONException, WSError {
		// Paged withdrawal history filtered by card, time range and status, all passed through as
		// text.
		method = "yumei.member.withdraw.t0.querypaging";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();
		mParams.put("gmt_start", gmt_start);
		mParams.put("gmt_end", gmt_end);
		mParams.put("card_no", card_no);
		mParams.put("page", page);
		mParams.put("page_size", page_size);
		mParams.put("status", status);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.withdrawt0querypaging(json,method);
		}
	}
	
	@Override
	public Withdrawcreateresult withdrawtocreate(String amount,
			String bank_branch_code, String card_holder, 
			String card_no, String phone,
			String term_id, String term_mac,String img_id_front,String img_id_opposite,
			String img_ccr_front,String img_head,String biz_code) throws JSONException, WSError {
		// The term_id and term_mac arguments overwrite the values doParams put in, so the caller's
		// terminal identity is both signed and sent. The four image ids and biz_code complete the
		// request.
		method = "yumei.member.withdraw.t0.create";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();
		mParams.put("amount", amount);
		mParams.put("bank_branch_code", bank_branch_code);
		mParams.put("card_holder", card_holder);
		mParams.put("card_no", card_no);
		mParams.put("phone", phone);
		mParams.put("term_id", term_id);
		mParams.put("term_mac", term_mac);
		mParams.put("img_id_front", img_id_front);
		mParams.put("img_id_opposite", img_id_opposite);
		mParams.put("img_ccr_front", img_ccr_front);
		mParams.put("img_head", img_head);
		mParams.put("biz_code", biz_code);
		Log.e("biz_code",biz_code);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.withdrawtocreate(json,method);
		}
	}
	
	@Override
	public WithdrawdetailResult withdrawtoquery(String order_no) throws JSONException, WSError {
		// Reads one withdrawal order by its number.
		method = "yumei.member.withdraw.t0.query";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();
		mParams.put("order_no", order_no);
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.withdrawtoquery(json,method);
		}
	}
	
	@Override
	public General withdrawtocomplete(String order_no,
			HashMap<Integer,ImageFile> maps) throws JSONException, WSError {
		// Completes a withdrawal by naming its uploaded images. Each map entry becomes an object
		// with the image's name and, as type, the entry's Integer key, in the HashMap's iteration
		// order.
		method = "yumei.member.withdraw.t0.complete";
		List<String> keyList = new ArrayList<String>();
		Map<String, String> mParams = doParams();
		mParams.put("order_no", order_no);
		StringBuilder paramPerson = new StringBuilder();
		paramPerson.append("[");
		Iterator<Map.Entry<Integer, ImageFile>> iter = maps.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, ImageFile> entry = iter.next();
			paramPerson.append("{'name':'");
			paramPerson.append(entry.getValue().getName());
			paramPerson.append("','type':'");
			paramPerson.append(entry.getKey());
			paramPerson.append("'},");
		}
		// Removes the comma after the last object. With an empty map it removes the "[" instead,
		// and img_json becomes "]".
		paramPerson.deleteCharAt(paramPerson.length()-1);
		paramPerson.append("]");
		
		mParams.put("img_json", paramPerson.toString());
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json,method);
		}
	}
	
	@Override
	public CreditCardResult creditcardt0v2querypaging(String login_user_id) throws JSONException, WSError {
		// Lists the user's cards with page_size fixed at "30" and no page parameter.
		method = "yumei.member.creditcard.t0.v2.querypaging";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();
		mParams.put("login_user_id", login_user_id);
		mParams.put("page_size", "30");
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			Log.e("json", jsonStr+"");
			return JSONFunctions.creditcardt0v2querypaging(json,method);
		}
	}
	
	@Override
	public ImageFile servicecmfileupload2(String file,String login_user_id,String name,String property,String type) throws JSONException, WSError {
		// Same signed POST as servicecmfileupload, sent to a picture-upload service, with an added
		// property field. file is again excluded from the signature only.
		method = "yumei.memberprod.picture.v2.upload";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();

		mParams.put("file", file);
		mParams.put("login_user_id", login_user_id);
		mParams.put("name", name);
		mParams.put("property", property);
		mParams.put("type", type);
		// A null result from doUrlValuePair skips the post and returns null.
		List<NameValuePair> jsonBuf = doUrlValuePair(keyList, mParams, "file");
		String jsonStr;
		jsonStr = null;
		if(jsonBuf!=null)
			jsonStr = GenApiHashUrl.getInstance().Http_Post(jsonBuf);
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.servicecmfileupload(json, method);
		}
	}
	
	@Override
	public Cardaddresult creditcardt0v2add(String login_user_id, String card_no, String term_id,
			String img_id_front, String img_id_opposite, String img_ccr_front,
			String img_head) throws JSONException, WSError {
		// Adds a card. pictures is built with org.json, so, unlike the hand-built fields, it uses
		// double quotes. The array holds four objects that all carry the same fixed name string.
		// JSONObject.put can throw JSONException, which this method declares.
		method = "yumei.member.creditcard.t0.v2.add";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();

		mParams.put("term_id", term_id);
		
		JSONArray array = new JSONArray();
		JSONObject obj1 = new JSONObject();
		obj1.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
		array.put(obj1);
		JSONObject obj2 = new JSONObject();
		obj2.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
		array.put(obj2);
		JSONObject obj3 = new JSONObject();
		obj3.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
		array.put(obj3);
		JSONObject obj4 = new JSONObject();
		obj4.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
		array.put(obj4);
		
		mParams.put("pictures", array.toString());
		mParams.put("card_no", card_no);
		
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.creditcardt0v2add(json, method);
		}
	}
	
	@Override
	public Withdrawcreateresult withdrawt0v2create(String amount,
			String bank_branch_code, String biz_code, String card_holder,
			String card_no, String credit_card_id, String login_user_id,
			String login_id, String phone, String term_id, String term_mac)
			throws JSONException, WSError {
		// As in withdrawtocreate, the caller's term_id and term_mac replace the defaults.
		// credit_card_id, login_user_id and login_id are sent alongside the card details.
		method = "yumei.member.withdraw.t0.v2.create";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();
		mParams.put("amount", amount);
		mParams.put("bank_branch_code", bank_branch_code);
		mParams.put("biz_code", biz_code);
		mParams.put("card_holder", card_holder);
		mParams.put("card_no", card_no);
		mParams.put("credit_card_id", credit_card_id);
		mParams.put("login_user_id", login_user_id);
		mParams.put("login_id", login_id);
		mParams.put("phone", phone);
		mParams.put("term_id", term_id);
		mParams.put("term_mac", term_mac);
		
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.withdrawtocreate(json,method);
		}
	}
	@Override
	public CreditCarddetailResult creditcardt0v2query(String card_id) throws JSONException, WSError {
		// Reads one card's details by card_id.
		method = "yumei.member.creditcard.t0.v2.query";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();
		mParams.put("card_id", card_id);
		
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.creditcardt0v2query(json,method);
		}
	}
	
	@Override
	public General creditcardt0v2update(String card_id, HashMap<Integer, ImageFile> maps) throws JSONException, WSError {
		// Each image contributes only its name to pictures; the map keys are not sent. An empty
		// map leaves pictures as "]" after the comma deletion.
		method = "yumei.member.creditcard.t0.v2.update";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();
		mParams.put("card_id", card_id);
		
		StringBuilder paramPerson = new StringBuilder();
		paramPerson.append("[");
		Iterator<Map.Entry<Integer, ImageFile>> iter = maps.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, ImageFile> entry = iter.next();
			paramPerson.append("{'name':'");
			paramPerson.append(entry.getValue().getName());
			paramPerson.append("'},");
		}
		paramPerson.deleteCharAt(paramPerson.length()-1);
		paramPerson.append("]");
		
		mParams.put("pictures", paramPerson.toString());
		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.jsonGet(json,method);
		}
	}

	@Override
	public Withdrawcreateresult withdrawt0v5create(String amount,
			String bank_branch_code, String biz_code, String card_holder,
			String card_no, String credit_card_id, String login_user_id,
			String login_id, String phone, String term_id, String term_mac)
			throws JSONException, WSError {
		// Sends the same service name and the same parameters as withdrawt0v2create, so the two
		// build identical requests for equal arguments, apart from the timestamp.
		method = "yumei.member.withdraw.t0.v2.create";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();
		mParams.put("amount", amount);
		mParams.put("bank_branch_code", bank_branch_code);
		mParams.put("biz_code", biz_code);
		mParams.put("card_holder", card_holder);
		mParams.put("card_no", card_no);
		mParams.put("credit_card_id", credit_card_id);
		mParams.put("login_user_id", login_user_id);
		mParams.put("login_id", login_id);
		mParams.put("phone", phone);
		mParams.put("term_id", term_id);
		mParams.put("term_mac", term_mac);

		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.withdrawtocreate(json,method);
		}
	}

	@Override
	public Cardaddresult creditcardt0v5add(String approval_type, String card_holder,
										   String card_holder_Id, String card_no, String login_id,
										   String login_user_id, String phone, String pictures,
										   String term_id) throws JSONException, WSError {
		// Calls the same add service as creditcardt0v2add, but adds approval_type and the holder,
		// holder id, login and phone fields; pictures is again the fixed four-object array. In
		// sorted order card_holder comes before card_holder_Id, which comes before card_no, and
		// that is the order in which they enter the signature.
		method = "yumei.member.creditcard.t0.v2.add";
		List<String> keyList = new ArrayList<>();
		Map<String, String> mParams = doParams();

		mParams.put("approval_type", approval_type);

		JSONArray array = new JSONArray();
		JSONObject obj1 = new JSONObject();
		obj1.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
		array.put(obj1);
		JSONObject obj2 = new JSONObject();
		obj2.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
		array.put(obj2);
		JSONObject obj3 = new JSONObject();
		obj3.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
		array.put(obj3);
		JSONObject obj4 = new JSONObject();
		obj4.put("name", "2d8781c7-b8f2-4911-ab25-940a851e91af");
		array.put(obj4);

		mParams.put("card_holder", card_holder);
		mParams.put("card_holder_Id", card_holder_Id);
		mParams.put("card_no", card_no);
		mParams.put("login_id", login_id);
		mParams.put("login_user_id", login_user_id);
		mParams.put("phone", phone);
		mParams.put("pictures", array.toString());
		mParams.put("term_id", term_id);


		StringBuffer jsonBuf = doUrl(keyList, mParams, "");
		String jsonStr = GenApiHashUrl.getInstance().Http_Get(jsonBuf.toString());
		if (jsonStr == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(jsonStr);
			return JSONFunctions.creditcardt0v2add(json, method);
		}

	}




}
