/*
 * Turns JSON replies from the remote service into result beans, with one static parser per service
 * call. Every public parser first asks doJson for the object stored under the call's response key.
 * If that object is absent, the result gets code -1. If "success" is false, the result copies
 * result_code and result_code_msg; if it is true, each parser fills its own bean from nested
 * objects and arrays. A JSONException anywhere prints its trace and returns null, while
 * number-parsing and cast exceptions propagate to the caller. Login also writes into the shared
 * UiCommon user, and the credit-card listing makes one blocking HTTP lookup per card.
 */
package com.brineren.builder;

import android.util.Log;

import com.brineren.beans.Account;
import com.brineren.beans.AccountRow;
import com.brineren.beans.Activation;
import com.brineren.beans.BankCard;
import com.brineren.beans.BankOrderResult;
import com.brineren.beans.Bill;
import com.brineren.beans.BillInfo;
import com.brineren.beans.BillInfoResult;
import com.brineren.beans.BlanceResult;
import com.brineren.beans.Branch;
import com.brineren.beans.BranchsResult;
import com.brineren.beans.CabinInfos;
import com.brineren.beans.CardMore;
import com.brineren.beans.CardResult;
import com.brineren.beans.Cardaddresult;
import com.brineren.beans.City;
import com.brineren.beans.Citys;
import com.brineren.beans.Company;
import com.brineren.beans.CreditCard;
import com.brineren.beans.CreditCardResult;
import com.brineren.beans.CreditCarddetailResult;
import com.brineren.beans.CreditoderResult;
import com.brineren.beans.FareForm;
import com.brineren.beans.FareRequestment;
import com.brineren.beans.FlightInfos;
import com.brineren.beans.FlightInfosResult;
import com.brineren.beans.General;
import com.brineren.beans.ImageFile;
import com.brineren.beans.JIAOYI;
import com.brineren.beans.JIAOYIrow;
import com.brineren.beans.Notice;
import com.brineren.beans.NoticesResult;
import com.brineren.beans.OrderResult;
import com.brineren.beans.PayOrderResult;
import com.brineren.beans.PhoneOrderResult;
import com.brineren.beans.Province;
import com.brineren.beans.Schedules;
import com.brineren.beans.SchedulesListResult;
import com.brineren.beans.TrianSeatInfo;
import com.brineren.beans.UpdateVersionResult;
import com.brineren.beans.User;
import com.brineren.beans.UserInfo;
import com.brineren.beans.UserKL;
import com.brineren.beans.WithdrawItem;
import com.brineren.beans.WithdrawResult;
import com.brineren.beans.Withdrawcreateresult;
import com.brineren.beans.WithdrawdetailResult;
import com.brineren.service.httpsConnection;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. Each parser builds a fresh bean per call and keeps
 * nothing between calls; the one exception is Login's write into the application-wide user held by
 * UiCommon.
 */
public class JSONFunctions {

	/**
	 * 解析json 取得 key_response的jsonobject
	 * 
	 * @param json
	 * @param method
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject doJson(JSONObject json, String method)
			throws JSONException {
		// The response key comes from the interface name: every dot becomes an underscore and
		// "_response" is appended, so "a.b.c" gives "a_b_c_response". replaceAll takes a regular
		// expression, so the dot must be escaped; an unescaped "." would replace every character.
		final String VALUE = method.replaceAll("\\.", "_") + "_response";

		// A reply without that key is not treated as an error here. Returning null tells each
		// caller to report code -1 instead of throwing, so a reply meant for a different method
		// also ends up as -1.
		if (json.has(VALUE)) {
			JSONObject json_data = json.getJSONObject(VALUE);
			return json_data;
		} else {
			return null;
		}
	}

	/**
	 * 网络处理后的json 1.总是处理成功则逻辑正常。 2.接口反馈错误 ，直接获取错误码。 3.缺少对应响应为
	 * -1
	 * 
	 * @param json
	 * @param method
	 * @return
	 */
	public static General jsonGet(JSONObject json, String method) {
		// Status-only parser that gives code 0 on success, the server's code and message on a
		// reported failure, and -1 when the response key is absent. getBoolean throws when
		// "success" is missing or not boolean-like; org.json also accepts the strings "true" and
		// "false". That exception turns the whole result into null, so callers must test for null
		// before reading the code.
		try {
			General obj = new General();
			JSONObject json_data = doJson(json, method);
			if (json_data != null) {
				if (json_data.getBoolean("success")) {
					obj.setCode(0);
				} else {
					// A failure reply must carry both result_code and result_code_msg. If either
					// is missing, the method returns null rather than a result with a code, and
					// every parser below shares this rule.
					obj.setCode(json_data.getInt("result_code"));
					obj.setMsg(json_data.getString("result_code_msg"));
				}
			} else {
				obj.setCode(-1);
			}
			return obj;

		} catch (JSONException e) {
			// Null here means the reply could not be parsed, not that the server reported a
			// failure; every parser in the class follows this same contract.
			e.printStackTrace();
			return null;
			}
		}

		/**
		 * Parses a terminal activation reply. On success the "terminal" object and both its
		 * term_id and term_mac strings are required. If any of them is missing, the JSONException
		 * makes the method return null, even though code 0 was already set on the discarded bean.
		 */
		public static Activation IposActivation(JSONObject json, String method) {
			try {
				Activation obj = new Activation();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						JSONObject term = json_data.getJSONObject("terminal");
						obj.setTerm_id(term.getString("term_id"));
						obj.setTerm_mac(term.getString("term_mac"));
					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * JsonGet 当你要取得json就调碧方法，
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static User Login(JSONObject json, String method) {
			// Fills a User from three optional sections of the reply: member, token and
			// authenticate. Each section is guarded by has(), so an absent section leaves its
			// fields at the bean defaults. Inside a section, a key that is present but has the
			// wrong type still throws and yields null.
			try {
				User obj = new User();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						if (json_data.has("member")) {
							JSONObject json_member = json_data
									.getJSONObject("member");
							if (json_member.has("member_id")) {
								obj.setMemberId(json_member
										.getLong("member_id"));
							}
							// Login reads phone as a long through getLong, which also converts a
							// numeric string. A phone value with non-digit characters therefore
							// throws, and the whole login result becomes null.
							if (json_member.has("phone")) {
								obj.setPhone(json_member.getLong("phone"));
							}
							if (json_member.has("member_name")) {
								obj.setName(json_member
										.getString("member_name"));
							}
							if (json_member.has("cert_no")) {
								obj.setUid(json_member.getString("cert_no"));
							}

							// Writes the certificate number into the application-wide user as a
							// side effect of parsing. optString gives "" when cert_no is absent,
							// so a member section without it overwrites any earlier value with an
							// empty string. This line runs whenever a member object exists,
							// regardless of the has() check above.
							UiCommon.INSTANCE.getiUser().setUid(
									"" + json_member.optString("cert_no"));

							// A BankCard is attached whenever a member section exists, even if
							// none of bank_name, card_holder or card_no is present. Callers then
							// get an empty card rather than no card.
							BankCard card = new BankCard();
							if (json_member.has("bank_name")) {
								card.setCardname(json_member
										.getString("bank_name"));
							}
							if (json_member.has("card_holder")) {
								card.setCardholder(json_member
										.getString("card_holder"));
							}

							if (json_member.has("card_no")) {
								card.setCardNumber(json_member
										.getString("card_no"));
							}
							obj.setCard(card);

						}

						// The token section is independent of member. A reply with a token but no
						// member still yields the access token and expiry, while member id, phone,
						// name and card stay unset.
						if (json_data.has("token")) {
							JSONObject json_token = json_data
									.getJSONObject("token");

							if (json_token.has("access_token")) {
								obj.setToken(json_token
										.getString("access_token"));
							}

							if (json_token.has("expires_in")) {
								long expires_in = json_token
										.getLong("expires_in");
								// expires_in is divided by 1000 with long division, so 7200000
								// becomes 7200 and 1500 becomes 1; any remainder below 1000 is
								// dropped.
								obj.setExpires_in(expires_in / 1000);
							}
						}

						if (json_data.has("authenticate")) {
							JSONObject json_token = json_data
									.getJSONObject("authenticate");

							if (json_token.has("status")) {
								// status arrives as a string and is converted with
								// Integer.parseInt. A non-numeric value such as "" throws
								// NumberFormatException, which the JSONException handler does not
								// catch, so the exception leaves this method.
								int status = Integer.parseInt(json_token
										.getString("status"));
								obj.setState(status);

							}
							if (json_token.has("head_image_url")) {
								String head_image_url = json_token
										.getString("head_image_url");
								obj.setHeadUrl(head_image_url);
							}
							// memo falls back to an empty string instead of staying unset.
							// status_msg has no such fallback in Login, unlike in UserInfo below.
							if (json_token.has("memo")) {
								obj.setMemo(json_token.getString("memo"));
							} else {
								obj.setMemo("");
							}
							if (json_token.has("status_msg")) {
								obj.setState_msg(json_token
										.getString("status_msg"));
							}
						}

					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * Parses the member profile and keeps every value as the raw string from the reply,
		 * including the two amounts and the phone. Here phone is a string, whereas Login reads it
		 * as a long.
		 */
		public static UserInfo UserInfo(JSONObject json, String method) {
			try {
				UserInfo obj = new UserInfo();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						if (json_data.has("member")) {
							JSONObject json_member = json_data
									.getJSONObject("member");
							if (json_member.has("phone")) {
								obj.setPhone(json_member.getString("phone"));
							}
							if (json_member.has("name")) {
								obj.setName(json_member.getString("name"));
							}
							if (json_member.has("amount")) {
								obj.setAmount(json_member.getString("amount"));
							}

							if (json_member.has("to_cash_amount")) {
								obj.setToCashAmount(json_member
										.getString("to_cash_amount"));
							}

							if (json_member.has("sex")) {
								obj.setSex(json_member.getString("sex"));
							}
							if (json_member.has("bank_name")) {
								obj.setBank_name(json_member
										.getString("bank_name"));
							}
							if (json_member.has("card_holder")) {
								obj.setCard_holder(json_member
										.getString("card_holder"));
							}
							if (json_member.has("card_no")) {
								obj.setCard_no(json_member.getString("card_no"));
							}

							if (json_member.has("bank_branch_code")) {
								obj.setBank_branch_code(json_member
										.getString("bank_branch_code"));
							}

							// authenticate sits at the top level of the reply but is only examined
							// inside the member branch. A reply that carries authenticate without
							// member therefore leaves state, head URL, memo and status message all
							// unset.
							if (json_data.has("authenticate")) {
								JSONObject json_token = json_data
										.getJSONObject("authenticate");

								if (json_token.has("status")) {
									int status = Integer.parseInt(json_token
											.getString("status"));
									obj.setState(status);

								}
								if (json_token.has("head_image_url")) {
									String head_image_url = json_token
											.getString("head_image_url");
									obj.setHeadUrl(head_image_url);
								}
								if (json_token.has("memo")) {
									obj.setMemo(json_token.getString("memo"));
								} else {
									// In UserInfo both memo and status_msg default to an empty
									// string when absent, so once authenticate is present the bean
									// always carries text for them.
									obj.setMemo("");
								}
								if (json_token.has("status_msg")) {
									obj.setState_msg(json_token
											.getString("status_msg"));
								} else {
									obj.setState_msg("");
								}
							}

						}

					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		
		
		/**
		 * JsonGet 当你要取得json就调碧方法，
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static FlightInfosResult jipiao_get(JSONObject json, String method) {
			// Builds the flight list. On success the code is copied from result_code rather than
			// set to 0, so that key is required even in a successful reply; without it the whole
			// result becomes null. "flightInfos" and each flight's "cabinInfos" are read without
			// has() checks and are also required.
			try {
				FlightInfosResult obj = new FlightInfosResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSuccess(true);
						obj.setCode(json_data.getInt("result_code"));
						JSONArray array = json_data.getJSONArray("flightInfos");
						ArrayList<FlightInfos> list = new ArrayList<FlightInfos>();
						for (int i = 0; i < array.length(); i++) {
							FlightInfos info = new FlightInfos();
							JSONObject js = array.getJSONObject(i);
							if (js.has("airline")) {
								String airline = js.getString("airline");
								info.setAirline(airline);
							}
							if (js.has("airportTax")) {
								String airportTax = js.getString("airportTax");
								// Numeric fields arrive as strings and are converted with
								// Float.valueOf. A non-numeric string such as "" throws
								// NumberFormatException; that is not a JSONException, so it
								// escapes this method instead of producing null.
								info.setAirportTax(Float.valueOf(airportTax));
							}
							// The arrival code is kept as the City code and turned into a display
							// name by UiCommon.code_to_city. The City is attached only when
							// arrival is present, so the arrival city can remain unset.
							City city = new City();
							if (js.has("arrival")) {
								String arrival = js.getString("arrival");
								city.set_code(arrival);
								city.setCity(UiCommon.INSTANCE
										.code_to_city(arrival));
								info.setArrive_city(city);
							}
							if (js.has("arrivalTime")) {
								String arrivalTime = js.getString("arrivalTime");
								info.setArrivalTime(arrivalTime);
							}

							// A flight without a cabinInfos array throws here, and that discards
							// every flight already collected, not just this one.
							JSONArray array_cabinInfos = js
									.getJSONArray("cabinInfos");
							ArrayList<CabinInfos> list_cabin = new ArrayList<CabinInfos>();
							for (int j = 0; j < array_cabinInfos.length(); j++) {
								CabinInfos cInfos = new CabinInfos();

								JSONObject js_cabin = array_cabinInfos
										.getJSONObject(j);
								// airportFee is the one cabin field read without a has() check. A
								// single cabin without it makes the whole flight search return
								// null.
								String airportFee = js_cabin
										.getString("airportFee");
								cInfos.setAirportFee(Float.valueOf(airportFee));

								if (js_cabin.has("cabinInfo")) {
									String cabinInfo = js_cabin
											.getString("cabinInfo");
									cInfos.setCabinInfo(cabinInfo);
								}

								if (js_cabin.has("cabinName")) {
									String cabinName = js_cabin
											.getString("cabinName");
									cInfos.setCabinName(cabinName);
								}
								if (js_cabin.has("cost")) {
									String cost = js_cabin.getString("cost");
									cInfos.setCost(Float.valueOf(cost));
								}
								if (js_cabin.has("discountRate")) {
									String discountRate = js_cabin
											.getString("discountRate");
									cInfos.setDiscountRate(discountRate);
								}

								if (js_cabin.has("fare")) {
									String fare = js_cabin.getString("fare");
									cInfos.setFare(Float.valueOf(fare));
								}
								if (js_cabin.has("oilFee")) {
									String oilFee = js_cabin.getString("oilFee");
									cInfos.setOilFee(Float.valueOf(oilFee));
								}
								if (js_cabin.has("points")) {
									String points = js_cabin.getString("points");
									cInfos.setPoints(points);
								}
								list_cabin.add(cInfos);
							}
							info.setCabinInfosList(list_cabin);
							// Fields after the cabin loop are still set on the same FlightInfos,
							// so the order of these reads does not matter. Only the position of
							// list.add, after all of them, does.
							if (js.has("costFare")) {
								String costFare = js.getString("costFare");
								info.setCostFare(Float.valueOf(costFare));
							}

							// A separate City object is built for departure, so the arrival and
							// departure cities never share an instance.
							City city_go = new City();
							if (js.has("departure")) {
								String departure = js.getString("departure");
								city_go.set_code(departure);
								city_go.setCity(UiCommon.INSTANCE
										.code_to_city(departure));
								info.setGo_city(city_go);
							}
							if (js.has("departureTime")) {
								String departureTime = js
										.getString("departureTime");
								info.setDepartureTime(departureTime);
							}

							if (js.has("flightNo")) {
								String flightNo = js.getString("flightNo");
								info.setFlightNo(flightNo);
							}
							if (js.has("fuelTax")) {
								String fuelTax = js.getString("fuelTax");
								info.setFuelTax(Float.valueOf(fuelTax));
							}
							if (js.has("planeType")) {
								String planeType = js.getString("planeType");
								info.setPlaneType(planeType);
							}
							if (js.has("priceFare")) {
								String priceFare = js.getString("priceFare");
								info.setPriceFare(Float.valueOf(priceFare));
							}
							if (js.has("stopNo")) {
								String stopNo = js.getString("stopNo");
								// stopNo is parsed as an int, so "1" gives 1. As with the floats,
								// a bad value throws NumberFormatException past the handler.
								info.setStopNo(Integer.parseInt(stopNo));
							}
							if (js.has("isFood")) {
								// "0"表示有餐食,"1"表示无餐食空，
								String isFood = js.getString("isFood");
								// Only the exact strings "0" and "1" change the flag. Any other
								// value, such as "" or "2", leaves the food flag at the
								// FlightInfos default.
								if (isFood.equals("0")) {
									info.setFood(true);
								} else if (isFood.equals("1")) {
									info.setFood(false);
								}
							}
							list.add(info);
						}

						obj.setFlightInfosList(list);

					} else {
						// The failure branch sets the success flag to false explicitly. A reply
						// without the response key sets only code -1 and leaves the flag at its
						// default.
						obj.setSuccess(false);
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 创建订单
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static OrderResult order_Create(JSONObject json, String method) {
			// Reports a created order. On success the reply must have a top-level trade_no;
			// without it the method returns null. orderCreate below reads order_no and trade_no
			// from a nested order object instead, and accepts their absence.
			try {
				OrderResult obj = new OrderResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						obj.setSuccess(true);
						obj.setTrade_no(json_data.getString("trade_no"));
					} else {
						obj.setSuccess(false);
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * phoneOrder_Create
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static PhoneOrderResult phoneOrder_Create(JSONObject json,
				String method) {
			// Same shape as order_Create but returns a PhoneOrderResult. trade_no is again
			// required on success.
			try {
				PhoneOrderResult obj = new PhoneOrderResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						obj.setSuccess(true);
						obj.setTrade_no(json_data.getString("trade_no"));
					} else {
						obj.setSuccess(false);
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * BankOrderCreate
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static BankOrderResult BankOrderCreate(JSONObject json,
				String method) {
			// On success the reply must carry result_code and result_code_msg. It also needs an
			// order object with biz_code, ext_order_no, trade_no, status and status_msg, and a
			// nested amount holding amount and cent. If any one of these is missing, the method
			// returns null.
			try {
				BankOrderResult obj = new BankOrderResult();
				JSONObject json_data = doJson(json, method);

				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSuccess(true);
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));

						JSONObject jsonorder = json_data.getJSONObject("order");
						obj.setBiz_code(jsonorder.getString("biz_code"));
						obj.setExt_order_no(jsonorder
								.getString("ext_order_no"));
						obj.setTrade_no(jsonorder.getString("trade_no"));
						// status is a string converted with Integer.parseInt, so a non-numeric
						// status throws NumberFormatException out of the method instead of
						// returning null.
						obj.setStatus(Integer.parseInt(jsonorder
								.getString("status")));
						obj.setStatus_msg(jsonorder.getString("status_msg"));

						// Money is kept as two strings, amount and cent, exactly as sent. Nothing
						// here checks that they agree with each other.
						JSONObject amonunt = jsonorder.getJSONObject("amount");
						obj.setAmount(amonunt.getString("amount"));
						obj.setCent(amonunt.getString("cent"));

					} else {
						obj.setSuccess(false);
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 
		 * 订单支付
		 * 
		 * @param json
		 * @param method
		 * @return
		 */
		public static PayOrderResult cswiperOrderPay(JSONObject json,
				String method) {
			// Only the status matters for a payment. Success copies result_code into the code, so
			// that key is needed on success as well as on failure.
			try {
				PayOrderResult obj = new PayOrderResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSuccess(true);
						obj.setCode(json_data.getInt("result_code"));

					} else {
						obj.setSuccess(false);
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 
		 * 获取用户余额
		 * 
		 * @param json
		 * @param method
		 * @return
		 */
		public static BlanceResult iposGetbalance(JSONObject json, String method) {
			// On success no code is set, so the code keeps the BlanceResult default, and callers
			// tell success apart by the success flag. The balance object and its amount and cent
			// keys are required.
			try {
				BlanceResult obj = new BlanceResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSuccess(true);
						JSONObject balance = json_data.getJSONObject("balance");
						// amount becomes a float and cent an int; for example amount "12.34" and
						// cent "1234" give 12.34f and 1234. Non-numeric text throws
						// NumberFormatException out of the method.
						obj.setAmount(Float.valueOf(balance.getString("amount")));
						obj.setCent(Integer.parseInt(balance.getString("cent")));
					} else {
						obj.setSuccess(false);
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 分页查询交易流水信息
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static JIAOYI querypaging(JSONObject json, String method) {
			// Reads one page of the transaction list. The paginator is optional, but when present
			// its items, page_size and page must all be integers. The list is set only when orders
			// exists, so without that key getList keeps the JIAOYI default rather than an empty
			// list.
			try {
				JIAOYI obj = new JIAOYI();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						if (json_data.has("paginator")) {
							JSONObject paginator = json_data
									.getJSONObject("paginator");
							obj.setItems(paginator.getInt("items"));
							obj.setPage_size(paginator.getInt("page_size"));
							obj.setPage(paginator.getInt("page"));
						}
						if (json_data.has("orders")) {
							ArrayList<JIAOYIrow> list = new ArrayList<JIAOYIrow>();
							JSONArray orders = json_data.getJSONArray("orders");
							for (int i = 0; i < orders.length(); i++) {
								JIAOYIrow row = new JIAOYIrow();
								// amount is an optional nested object whose amount and cent
								// strings are both required once it exists.
								if (orders.getJSONObject(i).has("amount")) {
									JSONObject isd = orders.getJSONObject(i)
											.getJSONObject("amount");
									row.setAmount(isd.getString("amount"));
									row.setCent(isd.getString("cent"));
								}
								// The other eight string fields, biz_code through summary, are
								// read without has() checks. A single row lacking any of them
								// turns the whole page into null.
								row.setBiz_code(orders.getJSONObject(i)
										.getString("biz_code"));
								row.setBiz_name(orders.getJSONObject(i)
										.getString("biz_name"));
								row.setExt_order_no(orders.getJSONObject(i)
										.getString("ext_order_no"));
								row.setTrade_no(orders.getJSONObject(i)
										.getString("trade_no"));
								row.setGmt_create(orders.getJSONObject(i)
										.getString("gmt_create"));
								row.setStatus_msg(orders.getJSONObject(i)
										.getString("status_msg"));
								row.setStatus_value(orders.getJSONObject(i)
										.getString("status_value"));
								row.setSummary(orders.getJSONObject(i)
										.getString("summary"));
								list.add(row);
							}

							obj.setList(list);
						}
					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 
		 * 获取用户账户流水，资金明细
		 * 
		 * @param json
		 * @param method
		 * @return
		 */
		public static Account accountreport(JSONObject json, String method) {
			// Reads one page of account movements. Every row field is guarded by has(), so a
			// sparse row still produces an AccountRow. Only a present key with a value that cannot
			// be converted throws and returns null.
			try {
				Account obj = new Account();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						if (json_data.has("paginator")) {
							JSONObject paginator = json_data
									.getJSONObject("paginator");
							obj.setItems(paginator.getInt("items"));
							obj.setPage_size(paginator.getInt("page_size"));
							obj.setPage(paginator.getInt("page"));
						}
						if (json_data.has("accountreports")) {

							ArrayList<AccountRow> list = new ArrayList<AccountRow>();
							JSONArray orders = json_data
									.getJSONArray("accountreports");
							for (int i = 0; i < orders.length(); i++) {
								AccountRow row = new AccountRow();
								if (orders.getJSONObject(i).has("amount")) {
									JSONObject isd = orders.getJSONObject(i)
											.getJSONObject("amount");
									row.setAmount(isd.getString("amount"));
									row.setCent(isd.getString("cent"));

								}
								if (orders.getJSONObject(i).has("account")) {
									row.setAccount(orders.getJSONObject(i)
											.getString("account"));
								}
								if (orders.getJSONObject(i).has("trade_no")) {
									row.setTrade_no(orders.getJSONObject(i)
											.getString("trade_no"));
								}
								if (orders.getJSONObject(i).has("gmt_create")) {

									row.setGmt_create(orders.getJSONObject(i)
											.getString("gmt_create"));
								}

								if (orders.getJSONObject(i).has("trade_type_msg")) {
									row.setTrade_type_msg(orders
											.getJSONObject(i).getString(
													"trade_type_msg"));
								}
								if (orders.getJSONObject(i).has("trade_type")) {
									// trade_type is read with getInt, which in org.json also
									// accepts a numeric string such as "2".
									row.setTrade_type(orders.getJSONObject(i)
											.getInt("trade_type"));
								}
								if (orders.getJSONObject(i).has("summary")) {
									row.setSummary(orders.getJSONObject(i)
											.getString("summary"));
								}
								list.add(row);
							}

							obj.setList(list);
						}
					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 银行卡绑定
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static CardResult bankbind(JSONObject json, String method) {
			// Status-only result for binding a bank card. As in cswiperOrderPay, success copies
			// result_code, so that key is required in both branches.
			try {
				CardResult obj = new CardResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSuccess(true);
						obj.setCode(json_data.getInt("result_code"));

					} else {
						obj.setSuccess(false);
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * getProvince
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static Province getProvince(JSONObject json, String method) {
			try {
				Province obj = new Province();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						// Provinces are copied into an untyped list exactly as the array holds
						// them, so elements may be strings or nested JSON values depending on the
						// reply. When the key is absent, an empty list is still set on success.
						ArrayList list = new ArrayList();
						if (json_data.has("provinces")) {
							JSONArray ps = json_data.getJSONArray("provinces");
							for (int i = 0; i < ps.length(); i++) {
								list.add(ps.get(i));
							}
						}
						obj.setProvinces(list);

					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * getCity
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static Citys getCity(JSONObject json, String method) {
			try {
				Citys obj = new Citys();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						// Mirrors getProvince for the citys array, including setting an empty list
						// when the key is absent.
						ArrayList list = new ArrayList();
						if (json_data.has("citys")) {
							JSONArray ps = json_data.getJSONArray("citys");
							for (int i = 0; i < ps.length(); i++) {
								list.add(ps.get(i));
							}
						}
						obj.setCitys(list);

					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * getCompany
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static Company getCompany(JSONObject json, String method) {
			try {
				Company obj = new Company();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setCode(0);
						ArrayList<String> list = new ArrayList<String>();
						ArrayList<String> codeslist = new ArrayList<String>();
						if (json_data.has("companys")) {
							JSONArray ps = json_data.getJSONArray("companys");
							for (int i = 0; i < ps.length(); i++) {
								// 每项格式为 "代码=名称"
								String[] coms = ps.get(i).toString().split("=");
								// The two lists are filled in step, so index i of the code list
								// belongs to index i of the name list; "11=Alpha" adds "Alpha" to
								// the names and "11" to the codes. With "a=b=c" only "b" is kept
								// as the name. An entry without "=" makes coms[1] throw
								// ArrayIndexOutOfBoundsException, which is not caught here.
								list.add(coms[1]);
								codeslist.add(coms[0]);

							}
						}
						obj.setCompanys(list);
						obj.setCompanys_codes(codeslist);

					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * getCompanyFare
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static FareRequestment getCompanyFare(JSONObject json,
				String method) {
			// Returns the description of the fare forms. The success flag is set through
			// setSeccess, spelled as the bean defines it. check_code_url and each form's label,
			// name and type are all optional, and forms are set only when fares exists.
			try {
				FareRequestment obj = new FareRequestment();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSeccess(true);
						if (json_data.has("check_code_url")) {
							obj.setCheck_code_url(json_data
									.getString("check_code_url"));
						}

						if (json_data.has("fares")) {
							ArrayList<FareForm> list = new ArrayList<FareForm>();
							JSONArray fares = json_data.getJSONArray("fares");

							for (int i = 0; i < fares.length(); i++) {
								FareForm f = new FareForm();
								if (fares.getJSONObject(i).has("label")) {
									f.setLabel(fares.getJSONObject(i).getString(
											"label"));
								}
								if (fares.getJSONObject(i).has("name")) {
									f.setName(fares.getJSONObject(i).getString(
											"name"));
								}
								if (fares.getJSONObject(i).has("type")) {
									f.setType(fares.getJSONObject(i).getString(
											"type"));
								}

								list.add(f);
							}
							obj.setForms(list);
						}

					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * trainScheduleGet
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static SchedulesListResult trainScheduleGet(JSONObject json,
				String method) {
			// Builds the train list, keeping only schedules that can be reserved and that offer at
			// least one seat class with tickets and a price. The code is never set on success.
			// Failure sets the code and message but leaves the success flag at its default.
			try {
				SchedulesListResult obj = new SchedulesListResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSuccess(true);
						if (json_data.has("schedules")) {

							ArrayList<Schedules> list = new ArrayList<Schedules>();
							JSONArray scheduless = json_data
									.getJSONArray("schedules");
							for (int i = 0; i < scheduless.length(); i++) {
								Schedules s = new Schedules();
								JSONObject js = scheduless.getJSONObject(i);
								// When can_be_reserve is absent, the flag keeps its Schedules
								// default. A non-boolean value throws JSONException and nulls the
								// whole result.
								if (js.has("can_be_reserve")) {
									if (js.getBoolean("can_be_reserve")) {
										s.setCan_be_reserve(true);
									} else {
										s.setCan_be_reserve(false);
									}
								}
								// A schedule that cannot be reserved is skipped entirely, so none
								// of its times or seats reach the list.
								if (s.isCan_be_reserve()) {
									if (js.has("cost_hour")) {
										s.setCost_hour(js.getString("cost_hour"));
									}
									if (js.has("cost_minute")) {
										s.setCost_minute(js
												.getString("cost_minute"));
									}
									if (js.has("distance")) {
										s.setDistance(js.getString("distance"));
									}
									if (js.has("departure")) {
										s.setDeparture(js
												.getString("departure"));
									}
									if (js.has("departure_time")) {

										// Both departure_time and arrival_time pass through
										// UiCommon.formatGet before being stored, so the bean
										// holds the formatted form and never the raw reply text.
										s.setDeparture_time(UiCommon.INSTANCE
												.formatGet(js
														.getString("departure_time")));
									}
									if (js.has("arrival")) {
										s.setArrival(js.getString("arrival"));
									}
									if (js.has("arrival_time")) {
										s.setArrival_time(js
												.getString("arrival_time"));

										s.setArrival_time(UiCommon.INSTANCE
												.formatGet(js
														.getString("arrival_time")));
									}

									if (js.has("train_code")) {
										s.setTrain_code(js
												.getString("train_code"));
									}
									if (js.has("train_type")) {
										s.setTrain_type(js
												.getString("train_type"));
									}
									if (js.has("train_code")) {
										s.setTrain_code(js
												.getString("train_code"));
									}

									// Every seat class uses the same test. The count and price
									// keys must both exist, the count must not be "0", "*" or "-",
									// and the price must not be "0". For example, yz_count "12"
									// with yz_price "30.5" adds a 硬座 entry with 12 tickets, while
									// yz_count "*" adds nothing. Classes are appended in a fixed
									// order, so every train lists its seats in the same sequence.
									ArrayList<TrianSeatInfo> infos = new ArrayList<TrianSeatInfo>();

									if (js.has("gw_count")
											&& js.has("gw_x_price")) {
										if (!js.getString("gw_count").equals("0")
												&& !js.getString("gw_count")
														.equals("*")
												&& !js.getString("gw_count")
														.equals("-")
												&& !js.getString("gw_x_price")
														.equals("0")) {
											TrianSeatInfo infosInfo = new TrianSeatInfo();
											infosInfo.setName("高卧");
											infosInfo.setPrice(js
													.getString("gw_x_price"));
											infosInfo.setTickets(js
													.getString("gw_count"));
											infos.add(infosInfo);
										}

									}
									if (js.has("yz_count")
											&& js.has("yz_price")) {
										if (!js.getString("yz_count").equals("0")
												&& !js.getString("yz_count")
														.equals("*")
												&& !js.getString("yz_count")
														.equals("-")
												&& !js.getString("yz_price")
														.equals("0")) {
											TrianSeatInfo infosInfo = new TrianSeatInfo();
											infosInfo.setName("硬座");
											infosInfo.setPrice(js
													.getString("yz_price"));
											infosInfo.setTickets(js
													.getString("yz_count"));

											infos.add(infosInfo);
										}

									}

									// The soft-sleeper test pairs rw_s_count with rw_x_price, so
									// both of these differently named keys must be present.
									if (js.has("rw_s_count")
											&& js.has("rw_x_price")) {
										if (!js.getString("rw_s_count").equals(
												"0")
												&& !js.getString("rw_s_count")
														.equals("*")
												&& !js.getString("rw_s_count")
														.equals("-")
												&& !js.getString("rw_x_price")
														.equals("0")) {
											TrianSeatInfo infosInfo = new TrianSeatInfo();
											infosInfo.setName("软卧");
											infosInfo.setPrice(js
													.getString("rw_x_price"));
											infosInfo.setTickets(js
													.getString("rw_s_count"));
											infos.add(infosInfo);
										}
									}

									if (js.has("rz_1_count")
											&& js.has("rz_1_price")) {
										if (!js.getString("rz_1_count").equals(
												"0")
												&& !js.getString("rz_1_count")
														.equals("*")
												&& !js.getString("rz_1_count")
														.equals("-")
												&& !js.getString("rz_1_price")
														.equals("0")) {
											TrianSeatInfo infosInfo = new TrianSeatInfo();
											infosInfo.setName("一等座");
											infosInfo.setPrice(js
													.getString("rz_1_price"));
											infosInfo.setTickets(js
													.getString("rz_1_count"));
											infos.add(infosInfo);
										}

									}
									if (js.has("rz_2_count")
											&& js.has("rz_2_price")) {
										if (!js.getString("rz_2_count").equals(
												"0")
												&& !js.getString("rz_2_count")
														.equals("*")
												&& !js.getString("rz_2_count")
														.equals("-")
												&& !js.getString("rz_2_price")
														.equals("0")) {
											TrianSeatInfo infosInfo = new TrianSeatInfo();
											infosInfo.setName("二等座");
											infosInfo.setPrice(js
													.getString("rz_2_price"));
											infosInfo.setTickets(js
													.getString("rz_2_count"));
											infos.add(infosInfo);
										}

									}
									// This class uses the key wz_Count with a capital C in both
									// the presence check and the reads. JSON keys are
									// case-sensitive, so a reply spelling it wz_count adds no 无座
									// entry.
									if (js.has("wz_Count")
											&& js.has("wz_price")) {
										if (!js.getString("wz_Count").equals("0")
												&& !js.getString("wz_Count")
														.equals("*")
												&& !js.getString("wz_Count")
														.equals("-")
												&& !js.getString("wz_price")
														.equals("0")) {
											TrianSeatInfo infosInfo = new TrianSeatInfo();
											infosInfo.setName("无座");
											infosInfo.setPrice(js
													.getString("wz_price"));
											infosInfo.setTickets(js
													.getString("wz_Count"));
											infos.add(infosInfo);
										}

									}

									if (js.has("yw_count")
											&& js.has("yw_x_price")) {
										if (!js.getString("yw_count").equals("0")
												&& !js.getString("yw_count")
														.equals("*")
												&& !js.getString("yw_count")
														.equals("-")
												&& !js.getString("yw_x_price")
														.equals("0")) {

											TrianSeatInfo infosInfo = new TrianSeatInfo();
											infosInfo.setName("硬卧");
											infosInfo.setPrice(js
													.getString("yw_x_price"));
											infosInfo.setTickets(js
													.getString("yw_count"));
											infos.add(infosInfo);
										}

									}

									s.setInfos(infos);
									// A reservable train whose every seat class was filtered out
									// is dropped as well, so no listed schedule has an empty seat
									// list.
									if (s.getInfos().size() > 0) {
										list.add(s);
									}
								}
							}

							// The list is set only when a schedules array exists. An empty array,
							// or one where every schedule is filtered out, yields an empty list.
							obj.setSchedulesList(list);

						}
					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * ebppBillGet
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static BillInfoResult ebppBillGet(JSONObject json, String method) {
			// Parses a bill lookup. Everything beneath charge_bill is optional, including the
			// bills array and each bill's amount, key, user name and date. The BillInfo is
			// attached only when charge_bill exists, so getInfo can stay unset on a successful
			// reply.
			try {
				BillInfoResult obj = new BillInfoResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSuccess(true);
						if (json_data.has("charge_bill")) {
							BillInfo info = new BillInfo();
							JSONObject charge_bill = json_data
									.getJSONObject("charge_bill");
							if (charge_bill.has("charge_inst_name")) {
								info.setCharge_inst_name(charge_bill
										.getString("charge_inst_name"));
							}
							if (charge_bill.has("biz_type")) {
								info.setBiz_type(charge_bill
										.getString("biz_type"));
							}
							if (charge_bill.has("city")) {
								info.setCity(charge_bill.getString("city"));
							}
							if (charge_bill.has("province")) {
								info.setProvince(charge_bill
										.getString("province"));
							}
							if (charge_bill.has("bills")) {
								JSONArray jsbills = charge_bill
										.getJSONArray("bills");
								ArrayList<Bill> list = new ArrayList<Bill>();

								for (int i = 0; i < jsbills.length(); i++) {
									Bill bill = new Bill();
									// amount is a nested object holding the decimal amount and the
									// cent value as strings, and either may be absent
									// independently.
									if (jsbills.getJSONObject(i).has("amount")) {
										JSONObject js = jsbills.getJSONObject(i)
												.getJSONObject("amount");
										if (js.has("amount")) {
											bill.setAmount(js
													.getString("amount"));
										}
										if (js.has("cent")) {
											bill.setCent(js.getString("cent"));
										}
									}
									if (jsbills.getJSONObject(i).has("bill_key")) {
										bill.setBill_key(jsbills
												.getJSONObject(i).getString(
														"bill_key"));
									}
									if (jsbills.getJSONObject(i).has(
											"bill_user_name")) {
										bill.setBill_user_name(jsbills
												.getJSONObject(i).getString(
														"bill_user_name"));
									}
									if (jsbills.getJSONObject(i).has("bill_date")) {
										bill.setBill_date(jsbills.getJSONObject(
												i).getString("bill_date"));
									}
									list.add(bill);
								}
								info.setBill(list);
							}
							obj.setInfo(info);

						}
					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * GetBillOrder
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static BankOrderResult GetBillOrder(JSONObject json, String method) {
			// Reuses BankOrderResult but fills only trade_no, which is optional. On failure the
			// success flag is not written, so it keeps the bean default.
			try {
				BankOrderResult result = new BankOrderResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);
						if (json_data.has("trade_no")) {
							result.setTrade_no(json_data.getString("trade_no"));
						}

					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * updateCheck
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static UpdateVersionResult updateCheck(JSONObject json,
				String method) {
			// Copies the optional fields of an update check. The memo text goes into setMomo. The
			// two flags are read with getBoolean, which throws on a non-boolean value and turns
			// the result into null.
			try {
				UpdateVersionResult result = new UpdateVersionResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);
						if (json_data.has("download_url")) {
							result.setDownload_url(json_data
									.getString("download_url"));
						}
						if (json_data.has("final_version")) {
							result.setFinal_version(json_data
									.getString("final_version"));
						}
						if (json_data.has("memo")) {
							result.setMomo(json_data.getString("memo"));
						}
						if (json_data.has("is_enforce_update")) {
							result.setIs_enforce_update(json_data
									.getBoolean("is_enforce_update"));
						}
						if (json_data.has("is_final_version")) {
							result.setIs_final_version(json_data
									.getBoolean("is_final_version"));
						}
					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 机构分店信息分页查询
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static BranchsResult branchGet(JSONObject json, String method) {
			try {
				BranchsResult result = new BranchsResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);
						// Once paginator exists, its items, page_size and page are all required
						// integers.
						if (json_data.has("paginator")) {
							JSONObject paginator = json_data
									.getJSONObject("paginator");
							result.setItems(paginator.getInt("items"));
							result.setPage_size(paginator.getInt("page_size"));
							result.setPage(paginator.getInt("page"));
						}

						if (json_data.has("branchs")) {
							JSONArray branchs = json_data
									.getJSONArray("branchs");
							ArrayList<Branch> list = new ArrayList<Branch>();
							for (int i = 0; i < branchs.length(); i++) {
								Branch branch = new Branch();
								if (branchs.getJSONObject(i).has("address")) {
									branch.setAddress(branchs.getJSONObject(i)
											.getString("address"));
								}
								if (branchs.getJSONObject(i).has("code")) {
									branch.setCode(branchs.getJSONObject(i)
											.getString("code"));
								}
								if (branchs.getJSONObject(i).has("name")) {
									branch.setName(branchs.getJSONObject(i)
											.getString("name"));
								}
								if (branchs.getJSONObject(i).has("tel")) {
									branch.setTel(branchs.getJSONObject(i)
											.getString("tel"));
								}

								list.add(branch);
							}
							result.setBranchs(list);

							// Returning here gives the same object as the final return below; the
							// early exit changes nothing about the contents.
							return result;
						}
					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 公告查询
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static NoticesResult notice_get(JSONObject json, String method) {
			try {
				NoticesResult result = new NoticesResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);

						if (json_data.has("notices")) {

							JSONArray notices = json_data
									.getJSONArray("notices");
							ArrayList<Notice> list = new ArrayList<Notice>();
							// Each notice's title and content are optional, so a notice with
							// neither is still added as an empty Notice.
							for (int i = 0; i < notices.length(); i++) {
								Notice notice = new Notice();
								if (notices.getJSONObject(i).has("title")) {
									notice.setTitle(notices.getJSONObject(i)
											.getString("title"));
								}
								if (notices.getJSONObject(i).has("content")) {
									notice.setContent(notices.getJSONObject(i)
											.getString("content"));
								}
								list.add(notice);
							}
							result.setNotices(list);

							return result;
						}
					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * 服务平台图片上传
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static ImageFile servicecmfileupload(JSONObject json,
				String method) {
			// Returns the URL and name of the uploaded file, taken from a nested file object, a
			// top-level url, or both.
			try {
				ImageFile result = new ImageFile();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);

						if (json_data.has("file")) {

							JSONObject file = json_data.getJSONObject("file");
							if (file.has("url")) {
								result.setUrl(file.getString("url"));
							}
							if (file.has("name")) {
								result.setName(file.getString("name"));
							}

						}

						// The top-level url is read after file.url and overwrites it, so when both
						// are present the top-level value wins.
						if (json_data.has("url")) {
							result.setUrl(json_data.getString("url"));
						}

						return result;
					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * withdrawt0querypaging 分页查询 T0账户流水
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static WithdrawResult withdrawt0querypaging(JSONObject json,
				String method) {
			try {
				WithdrawResult obj = new WithdrawResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {

						obj.setSuccess(true);

						// As in querypaging, the three paginator keys are required once paginator
						// is present.
						if (json_data.has("paginator")) {
							JSONObject paginator = json_data
									.getJSONObject("paginator");
							obj.setItems(paginator.getInt("items"));
							obj.setPage_size(paginator.getInt("page_size"));
							obj.setPage(paginator.getInt("page"));
						}

						if (json_data.has("withdraws")) {
							ArrayList<WithdrawItem> list = new ArrayList<WithdrawItem>();
							JSONArray orders = json_data
									.getJSONArray("withdraws");
							for (int i = 0; i < orders.length(); i++) {
								WithdrawItem row = new WithdrawItem();

								if (orders.getJSONObject(i).has("amount")) {
									JSONObject amountObj = orders
											.getJSONObject(i).getJSONObject(
													"amount");
									if (amountObj.has("amount")) {
										row.setAmount(amountObj
												.getString("amount"));
									}
									if (amountObj.has("cent")) {
										row.setAmount_cent(amountObj
												.getString("cent"));
									}
								}
								if (orders.getJSONObject(i).has("arrive")) {
									JSONObject arriveObj = orders
											.getJSONObject(i).getJSONObject(
													"arrive");
									if (arriveObj.has("amount")) {
										row.setArrive_amount(arriveObj
												.getString("amount"));
									}
									if (arriveObj.has("cent")) {
										row.setArrive_amount_cent(arriveObj
												.getString("cent"));
									}
								}

								// A flat arrive_amount string is read after the nested arrive
								// object, so it replaces the amount taken from arrive.amount when
								// both are present. The arrive cent value is unaffected.
								if (orders.getJSONObject(i).has("arrive_amount")) {
									row.setArrive_amount(orders.getJSONObject(i)
											.getString(("arrive_amount")));
								}
								if (orders.getJSONObject(i).has(
										"bank_branch_name")) {
									row.setBank_branch_name(orders
											.getJSONObject(i).getString(
													"bank_branch_name"));
								}
								if (orders.getJSONObject(i).has("bank_name")) {
									row.setBank_name(orders.getJSONObject(i)
											.getString("bank_name"));
								}
								if (orders.getJSONObject(i).has("card_holder")) {
									row.setCard_holder(orders.getJSONObject(i)
											.getString("card_holder"));
								}

								if (orders.getJSONObject(i).has("card_no")) {
									row.setCard_no(orders.getJSONObject(i)
											.getString("card_no"));
								}
								if (orders.getJSONObject(i).has("ccr_no")) {
									row.setCcr_no(orders.getJSONObject(i)
											.getString("ccr_no"));
								}
								if (orders.getJSONObject(i).has("fee_amount")) {
									row.setFee_amount(orders.getJSONObject(i)
											.getString("fee_amount"));
								}
								if (orders.getJSONObject(i).has("gmt_create")) {
									row.setGmt_create(orders.getJSONObject(i)
											.getString("gmt_create"));
								}
								if (orders.getJSONObject(i).has("gmt_finished")) {
									row.setGmt_finished(orders.getJSONObject(i)
											.getString("gmt_finished"));
								}

								if (orders.getJSONObject(i).has("member_id")) {
									row.setMember_id(orders.getJSONObject(i)
											.getString("member_id"));
								}
								if (orders.getJSONObject(i).has("order_no")) {
									row.setOrder_no(orders.getJSONObject(i)
											.getString("order_no"));
								}
								if (orders.getJSONObject(i).has("trade_no")) {
									row.setTrade_no(orders.getJSONObject(i)
											.getString("trade_no"));
								}
								if (orders.getJSONObject(i).has("status")) {
									int status = orders.getJSONObject(i).getInt(
											"status");
									row.setStatus(status);

									// The status text is derived locally from the integer rather
									// than read from the reply, with 0 to 6 mapped to fixed
									// labels; status 3, for example, gives 转账成功. Any other value,
									// such as 7 or -1, sets the status but leaves the message
									// unset.
									if (status == 6) {
										row.setStatus_msg("审核不通过");
									} else if (status == 5) {
										row.setStatus_msg("退款中");
									} else if (status == 4) {
										row.setStatus_msg("转账失败");
									} else if (status == 3) {
										row.setStatus_msg("转账成功");
									} else if (status == 2) {
										row.setStatus_msg("待打款");
									} else if (status == 1) {
										row.setStatus_msg("待审批");
									} else if (status == 0) {
										row.setStatus_msg("待支付");
									}
								}
								list.add(row);
							}

							obj.setList(list);
							return obj;
						}
					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * withdrawtocreate 创建提现订单
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static Withdrawcreateresult withdrawtocreate(JSONObject json,
				String method) {
			// Reads the created withdrawal order: amount and cent from the amount object, the
			// trade number, and the amount due to arrive.
			try {
				Withdrawcreateresult obj = new Withdrawcreateresult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {

						obj.setSuccess(true);
						if (json_data.has("withdraw_order")) {
							JSONObject withdraw_order = json_data
									.getJSONObject("withdraw_order");
							if (withdraw_order.has("amount")) {
								JSONObject amountObj = withdraw_order
										.getJSONObject("amount");
								if (amountObj.has("amount")) {
									obj.setAmount(amountObj
											.getString("amount"));
								}
								if (amountObj.has("cent")) {
									obj.setAmount_cent(amountObj
											.getString("cent"));
								}
							}
							if (withdraw_order.has("trade_no")) {
								
								obj.setTrade_no(withdraw_order.getString("trade_no"));
								
								
								// The arrive amount is read only inside the trade_no branch. A
								// withdraw_order without trade_no therefore leaves the arrive
								// fields unset even when arrive is present.
								if (withdraw_order.has("arrive")) {
									JSONObject arriveObj = withdraw_order
											.getJSONObject("arrive");
									if (arriveObj.has("amount")) {
										obj.setArrive_amount(arriveObj
												.getString("amount"));
									}
									if (arriveObj.has("cent")) {
										obj.setArrive_amount_cent(arriveObj
												.getString("cent"));
									}
								}
								
							}
						}

						// Success returns here, so the final return below is reached only on
						// failure or when the response key is absent.
						return obj;
					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * withdrawtoquery 查询提现申请
		 * 
		 * @param json
		 *            网络返回的json对象
		 * @param method
		 *            网络接口的名称
		 * @return
		 */
		public static WithdrawdetailResult withdrawtoquery(JSONObject json,
				String method) {
			// Copies one withdrawal record. Three money objects, amount, arrive and fee, each
			// supply a decimal amount and a cent string. Every key is optional and checked with
			// has().
			try {
				WithdrawdetailResult obj = new WithdrawdetailResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						obj.setSuccess(true);

						if (json_data.has("order")) {
							JSONObject withdraw_order = json_data
									.getJSONObject("order");
							
							if (withdraw_order.has("amount")) {
								JSONObject amountObj = withdraw_order
										.getJSONObject("amount");
								if (amountObj.has("amount")) {
									obj.setAmount(amountObj
											.getString("amount"));
								}
								if (amountObj.has("cent")) {
									obj.setAmount_cent(amountObj
											.getString("cent"));
								}
							}
	
							if (withdraw_order.has("arrive")) {
								JSONObject amountObj = withdraw_order
										.getJSONObject("arrive");
								if (amountObj.has("amount")) {
									obj.setArrive_amount(amountObj
											.getString("amount"));
								}
								if (amountObj.has("cent")) {
									obj.setArrive_amount_cent(amountObj
											.getString("cent"));
								}
							}
							
						    // fee follows the same amount/cent layout as amount and arrive, and
						    // fills the separate fee fields.
						    if (withdraw_order.has("fee")) {
									JSONObject amountObj = withdraw_order
											.getJSONObject("fee");
									if (amountObj.has("amount")) {
										obj.setFee_amount(amountObj
												.getString("amount"));
									}
									if (amountObj.has("cent")) {
										obj.setFee_amount_cent(amountObj
												.getString("cent"));
									}
								}
							
							
							if (withdraw_order.has("bank_branch_name")) {
								obj
										.setBank_branch_name(withdraw_order
												.getString("bank_branch_name"));
							}
							
							if (withdraw_order.has("bank_name")) {
								obj
										.setBank_name(withdraw_order
												.getString("bank_name"));
							}
							
							if (withdraw_order.has("card_holder")) {
								obj
										.setCard_holder(withdraw_order
												.getString("card_holder"));
							}
							if (withdraw_order.has("memo")) {
								obj
										.setMemo(withdraw_order
												.getString("memo"));
							}
							
							
							if (withdraw_order.has("card_no")) {
								obj
										.setCard_no(withdraw_order
												.getString("card_no"));
							}
							// The image status fields are read as ints. getInt also accepts
							// numeric strings such as "1", but any other value throws
							// JSONException and the method returns null.
							if (withdraw_order.has("img_ccr_front_status")) {
								obj
										.setImg_ccr_front_status(withdraw_order
												.getInt("img_ccr_front_status"));
							}
							
							
							
							if (withdraw_order.has("img_id_front_memo")) {
								obj
										.setImg_id_front_memo(withdraw_order
												.getString("img_id_front_memo"));
							}
							
							
							if (withdraw_order.has("img_id_opposite_memo")) {
								obj
										.setImg_id_opposite_memo(withdraw_order
												.getString("img_id_opposite_memo"));
							}
							
							
							if (withdraw_order.has("img_ccr_front_memo")) {
								obj
										.setImg_ccr_front_memo(withdraw_order
												.getString("img_ccr_front_memo"));
							}
							
							
							if (withdraw_order.has("img_head_memo")) {
								obj
										.setImg_head_memo(withdraw_order
												.getString("img_head_memo"));
							}
							
								
							if (withdraw_order.has("img_ccr_front_status_msg")) {
								obj
										.setImg_ccr_front_status_msg(withdraw_order
												.getString("img_ccr_front_status_msg"));
							}
							
							
							
							if (withdraw_order.has("img_ccr_front_url")) {
								obj
										.setImg_ccr_front_url(withdraw_order
												.getString("img_ccr_front_url"));
							}
							if (withdraw_order.has("img_id_front_status")) {
								obj
										.setImg_id_front_status(withdraw_order
												.getInt("img_id_front_status"));
							}
							
							
						if (withdraw_order.has("img_id_front_status_msg")) {
								obj
										.setImg_id_front_status_msg(withdraw_order
												.getString("img_id_front_status_msg"));
							}
							
						if (withdraw_order.has("img_id_front_url")) {
								obj
										.setImg_id_front_url(withdraw_order
												.getString("img_id_front_url"));
							}
						
						
						
						
						if (withdraw_order.has("gmt_create")) {
								obj
										.setGmt_create(withdraw_order
												.getString("gmt_create"));
							}
						
							if (withdraw_order.has("img_head_status")) {
								obj
										.setImg_head_status(withdraw_order
												.getInt("img_head_status"));
							}
						
					if (withdraw_order.has("img_head_status_msg")) {
								obj
										.setImg_head_status_msg(withdraw_order
												.getString("img_head_status_msg"));
							}
						
					if (withdraw_order.has("img_head_url")) {
								obj
										.setImg_head_url(withdraw_order
												.getString("img_head_url"));
							}
						if (withdraw_order.has("member_id")) {
								obj
										.setMember_id(withdraw_order
												.getString("member_id"));
							}
						
						
							if (withdraw_order.has("img_id_opposite_status")) {
								obj
										.setImg_id_opposite_status(withdraw_order
												.getInt("img_id_opposite_status"));
							}
						if (withdraw_order.has("img_id_opposite_status_msg")) {
								obj
										.setImg_id_opposite_status_msg(withdraw_order
												.getString("img_id_opposite_status_msg"));
							}
						if (withdraw_order.has("img_id_opposite_url")) {
								obj
										.setImg_id_opposite_url(withdraw_order
												.getString("img_id_opposite_url"));
							}
						
						
									if (withdraw_order.has("trade_no")) {
								obj
										.setTrade_no(withdraw_order
												.getString("trade_no"));
							}
									if (withdraw_order.has("order_no")) {
								obj
										.setOrder_no(withdraw_order
												.getString("order_no"));
							}
									
									// Here the status and its message are both taken from the
									// reply as sent. withdrawt0querypaging instead builds the
									// message from the status number itself.
									if (withdraw_order.has("status")) {
								obj
										.setStatus(withdraw_order
												.getInt("status"));
							}	
									
									if (withdraw_order.has("status_msg")) {
								obj
										.setStatus_msg(withdraw_order
												.getString("status_msg"));
							}
						
						}
						return obj;
					} else {
						obj.setCode(json_data.getInt("result_code"));
						obj.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					obj.setCode(-1);
				}
				return obj;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * Lists bound credit cards. For each card that has a card_no, it runs a blocking HTTP
		 * lookup by card number to fill in the bank name and card type. With n cards this makes n
		 * sequential requests, and the caller's thread waits for all of them before the list is
		 * returned.
		 */
		public static CreditCardResult creditcardt0v2querypaging(
				JSONObject json, String method) {
			try {
				CreditCardResult result = new CreditCardResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);

						if (json_data.has("cards")) {

							JSONArray cards = json_data.getJSONArray("cards");
							ArrayList<CreditCard> list = new ArrayList<CreditCard>();
							for (int i = 0; i < cards.length(); i++) {
								CreditCard crd = new CreditCard();
								JSONObject js = cards.getJSONObject(i);
								if (js.has("card_no")) {
									crd.setCard_no(js.getString("card_no"));
									
									// 按卡号查询发卡行与卡类型
									String ss = httpsConnection.requestHttps("http://203.0.113.10:8002/cardbin/QueryCardBin","acctNo",js.getString("card_no"));
									// The lookup reply is expected to be a JSON object with
									// BankName and CardType, and the card type is stored in the
									// bank_province_name field. A null or empty reply leaves both
									// fields unset. A parse failure is caught here, so the card is
									// still listed without them.
									try {
										// The raw lookup reply is written to the log at error
										// level under this tag, whether or not it parses.
										Log.e("银行卡查询接口", String.valueOf(ss));
										if(ss != null && !ss.equals("")){
											JSONObject bb = new JSONObject(ss);
											// The (String) casts apply to the raw values, so a
											// non-string BankName or CardType throws
											// ClassCastException, which neither this handler nor
											// the outer one catches.
											String re = (String) bb.get("BankName");
											crd.setBank_name(re);
											crd.setBank_province_name((String) bb.get("CardType"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (js.has("create_time")) {
									crd.setCreate_time(js
											.getString("create_time"));
								}

								if (js.has("card_id")) {
									crd.setCard_id(js.getString("card_id"));
								}
								if (js.has("status")) {
									crd.setStatus(js.getInt("status"));
								}
								if (js.has("status_msg")) {
									crd.setStatus_msg(js.getString("status_msg"));
								}
								list.add(crd);
							}
							result.setCreditlist(list);
						}
						// Here each paginator field is optional. querypaging and accountreport, by
						// contrast, require all three once paginator exists.
						if (json_data.has("paginator")) {
							if (json_data.has("paginator")) {
								JSONObject paginator = json_data
										.getJSONObject("paginator");
								if (paginator.has("items")) {
									result.setItems(paginator.getInt("items"));
								}
								if (paginator.has("page_size")) {
									result.setPage_size(paginator
											.getInt("page_size"));
								}

								if (paginator.has("page")) {
									result.setPage((paginator.getInt("page")));
								}

							}
						}

					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * Returns the approval_details text of an added card, when present, next to the usual
		 * status fields.
		 */
		public static Cardaddresult creditcardt0v2add(JSONObject json,
				String method) {
			try {
				Cardaddresult result = new Cardaddresult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);
						if (json_data.has("approval_details")) {
							result.setApproval_details(json_data
									.getString("approval_details"));
						}
					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * Only the failure case and the absent-key case write anything. A successful reply is
		 * checked through getBoolean, and the result is returned as constructed.
		 */
		public static CreditoderResult withdrawt0v2create(JSONObject json,
				String method) {
			try {
				CreditoderResult result = new CreditoderResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {

					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null ;
			}

		}

		/**
		 * Copies one card's details and its picture list. The reply's gmt_create is stored as
		 * create_time.
		 */
		public static CreditCarddetailResult creditcardt0v2query(JSONObject json,
				String method) {
			try {
				CreditCarddetailResult result = new CreditCarddetailResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {

						result.setSuccess(true);

						if (json_data.has("card")) {
							JSONObject js =json_data.getJSONObject("card");
							
							if(js.has("card_no")){
								result.setCard_no(js.getString("card_no"));
							}
							
							if(js.has("gmt_create")){
								result.setCreate_time(js.getString("gmt_create"));
							}
							
							
							if(js.has("card_id")){
								result.setCard_id(js.getString("card_id"));	
							}
							
							
							if(js.has("member_id")){
								result.setMember_id(js.getString("member_id"));
							}
							
							
							
							if(js.has("status")){
								result.setStatus(js.getInt("status"));
							}
							
							if(js.has("status_msg")){
								result.setStatus_msg(js.getString("status_msg"));
							}
						
							
							
							// Each picture becomes a CardMore in array order, with all fields
							// optional and img_status read as an int. Without a pictures key the
							// list stays unset.
							if(js.has("pictures")){
								

								JSONArray arraylist = js.getJSONArray("pictures");
								ArrayList<CardMore> mores = new ArrayList<CardMore>();
								for (int i = 0; i < arraylist.length(); i++) {
									CardMore more = new CardMore();
									JSONObject jjs = arraylist.getJSONObject(i);
									if(jjs.has("approval_details")){
										more.setApproval_details(jjs.getString("approval_details"));
									}
									if(jjs.has("img_name")){
										more.setImg_name(jjs.getString("img_name"));
									}
									if(jjs.has("img_url")){
										more.setImg_url(jjs.getString("img_url"));
									}
									
									if(jjs.has("img_property")){
										more.setImg_property(jjs.getString("img_property"));
									}
									
									if(jjs.has("img_property_msg")){
										more.setImg_property_msg(jjs.getString("img_property_msg"));
									}
									
									if(jjs.has("img_status_msg")){
										more.setImg_status_msg(jjs.getString("img_status_msg"));
									}
									
									if(jjs.has("img_status")){
										more.setImg_status(jjs.getInt("img_status"));
									}
									
									mores.add(more);
								}
								result.setLists(mores);
							}
							
							
							return result;
						}

					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * Reads only seerpay_user_id, as a string, from a successful reply.
		 */
		public static UserKL userQuery(JSONObject json, String method) {
			try {
				UserKL result = new UserKL();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);

						if (json_data.has("seerpay_user_id")) {
							result.setSeerpay_user_id(json_data
									.getString("seerpay_user_id"));
						}

					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * Unlike order_Create, order_no and trade_no come from a nested order object and are both
		 * optional. A successful reply without order still returns a success result with neither
		 * number set.
		 */
		public static OrderResult orderCreate(JSONObject json, String method) {
			try {
				OrderResult result = new OrderResult();
				JSONObject json_data = doJson(json, method);
				if (json_data != null) {
					if (json_data.getBoolean("success")) {
						result.setSuccess(true);
						if (json_data.has("order")) {
							JSONObject order = json_data.getJSONObject("order");

							if (order.has("order_no")) {
								result.setOrder_no(order.getString("order_no"));
							}

							if (order.has("trade_no")) {
								result.setTrade_no(order.getString("trade_no"));
							}
						}
					} else {
						result.setCode(json_data.getInt("result_code"));
						result.setMsg(json_data.getString("result_code_msg"));
					}
				} else {
					result.setCode(-1);
				}
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

	}
