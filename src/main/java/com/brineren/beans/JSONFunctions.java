/*
 * Parses server JSON replies into the app's bean objects, with one static method per kind of call.
 * Each parser first calls doJson to find the reply envelope named after the method. It then reads
 * the envelope's "success" flag or "result_code" and copies fields into a new bean. Most parsers
 * share one code rule: 0 on success, the server's result_code and result_code_msg on failure, -1
 * when the envelope is missing, and null when a JSONException escapes. Login also writes the
 * shared static StaticPath.DEV_TYPE, and creditcardt0v2querypaging makes an extra HTTP call for
 * each card.
 */
package com.brineren.beans;

import android.util.Log;

import com.brineren.service.HttpConnet;
import com.brineren.utils.StaticPath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFunctions {
	/**
	 * Returns the envelope object for a method, or null when the response has no such key. If the
	 * key exists but holds something that is not an object, getJSONObject throws JSONException to
	 * the caller.
	 */
	public static JSONObject doJson(JSONObject result,String url) throws JSONException{
		// replaceAll takes a regex, so the dot is escaped; an unescaped "." would replace every
		// character. Example: "user.info.get" becomes "user_info_get", then
		// "user_info_get_response".
		String url2=url.replaceAll("\\.", "_");
		url2=url2 + "_response";
		JSONObject json = null;
		if(result.has(url2)){
			json=result.getJSONObject(url2);
            return json;
		}else{
		   json=null;
		}
		return json;
	}
	
	/**
	 * Builds a plain Result: code 0 when success is true, the server's code and message when it is
	 * false, and -1 when the envelope is absent. Returns null if "success" is missing, or if
	 * result_code or result_code_msg is missing on failure, since each get call throws.
	 */
	public static Result GetBaseResult(JSONObject result,String url){
		try {
			Result boo=new Result();
			JSONObject json = JSONFunctions.doJson(result,url);
			if(json!=null){
				if(json.getBoolean("success")){
					boo.setCode(0);
				}else{
					boo.setCode(json.getInt("result_code"));
					boo.setMsg(json.getString("result_code_msg"));
				}
			}else{
				boo.setCode(-1);
			}
			return boo;
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 刷卡设备绑定
	 * @param result
	 * @param url
	 * @return
	 */
	public static Ipos BindIpos(JSONObject result, String url) {
		// The Ipos is created before the try, so this method never returns null; after a caught
		// exception it returns whatever fields were set so far. Codes here are strings: "00" for
		// success, the server code as text, or "-1" for a missing envelope.
		Ipos ipos = new Ipos();
		try {
			JSONObject json = JSONFunctions.doJson(result, url);
			if (json != null) {
				if (json.getBoolean("success")) {
					ipos.setResult_code("00");
					// Logs the whole response at error level with the app tag.
					Log.e(StaticPath.OUQIKANG_TAG, "result="+result);
					// result_code is already "00" at this point, so a missing terminal object or
					// field throws and leaves a success code with no terminal id or MAC.
					JSONObject terminal=json.getJSONObject("terminal");
					ipos.setTrim_id(terminal.getString("term_id"));
					ipos.setPos_mac(terminal.getString("term_mac"));
				} else {
					ipos.setResult_code(json.getInt("result_code") + "");
					ipos.setResult_msg(json.getString("result_code_msg"));
				}
			} else {
				ipos.setResult_code("-1");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipos;
	}
	
	/**
	 * 查询绑定的银行卡
	 * @param result
	 * @param url
	 * @return
	 */
	public static List<BankListBeans> getBankCardList(JSONObject result,String url){
		// The list starts empty, so a missing envelope returns an empty list. A non-"00" code, an
		// empty card array or a JSONException returns null. This parser tests the string
		// result_code rather than the success flag.
		List<BankListBeans> bankListBeans = new ArrayList<BankListBeans>();
		try {
			
			JSONObject json = JSONFunctions.doJson(result,url);
			if(null != json){
				if(json.getString("result_code").equals("00")){
					JSONArray creditCardModelList = json.getJSONArray("credit_card_model_list");
					if(creditCardModelList.length()>0){
						for(int i=0;i<creditCardModelList.length();i++){
							// Every card entry must have all four keys; one missing key throws and
							// the whole result becomes null.
							JSONObject bankListObject = creditCardModelList.getJSONObject(i);
							BankListBeans bankListBean = new BankListBeans();
							bankListBean.setBank_name(bankListObject.getString("bank_name"));
							bankListBean.setCard_no(bankListObject.getString("card_no"));
							bankListBean.setCredit_card_id(bankListObject.getString("credit_card_id"));
							bankListBean.setPhone(bankListObject.getString("phone"));
							
							bankListBeans.add(bankListBean);
						}
					}else{
						bankListBeans=null;
					}
				}else{
					bankListBeans=null;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			bankListBeans = null;
		}
		
		return bankListBeans;
	}
	
	/**
	 * On success, fills the User only from sections that are present: member, token, authenticate
	 * and the top-level pos fields. Each field inside a section is read only if its key exists.
	 * Failure sets the server code and message, a missing envelope sets -1, and a JSONException
	 * returns null.
	 */
	public static User Login(JSONObject result,String url){
		try {
			User us=new User();	
			JSONObject json = JSONFunctions.doJson(result,url);
			if(json!=null){
				if(json.getBoolean("success")){
					us.setCode(0);
					if(json.has("member")){
						JSONObject member=json.getJSONObject("member");
						if(member.has("member_id")){
							// member_id and phone are read as longs, so a phone value that is not
							// numeric throws JSONException and the whole login result becomes
							// null.
							us.setMemberId(member.getLong("member_id"));	
						}
						if(member.has("phone")){
							us.setPhone(member.getLong("phone"));	
						}
						if(member.has("member_name")){
							us.setName(member.getString("member_name"));	
						}
						if(member.has("bank_card_state")){
							us.setStr2(member.getString("bank_card_state"));	
						}
						if(member.has("cert_no")){
							us.setUid(member.getString("cert_no"));	
						}
						// A BankCard is attached whenever a member object exists, even if none of
						// its bank keys are present.
						BankCard bc=new BankCard();
						if(member.has("branch_code")){
							bc.setBank_branch_code(member.getString("branch_code"));	
						}
						if(member.has("bank_name")){
							bc.setCardname(member.getString("bank_name"));	
						}
						if(member.has("card_holder")){
							bc.setCardholder(member.getString("card_holder"));	
						}
						if(member.has("card_no")){
							bc.setCardNumber(member.getString("card_no"));	
						}	
						us.setCard(bc);
						
					}
					if(json.has("token")){
						JSONObject token=json.getJSONObject("token");
						if(token.has("access_token")){
							us.setToken(token.getString("access_token"));
						}
						if(token.has("expires_in")){
							// expires_in is divided by 1000 using integer division; for example
							// 7200000 becomes 7200 and 1999 becomes 1.
							us.setExpires_in(token.getLong("expires_in")/1000);;
						}
					}
					if(json.has("authenticate")){
						JSONObject 	authen=json.getJSONObject("authenticate");
						if(authen.has("status")){
							// status arrives as a string and is parsed. A non-numeric value throws
							// NumberFormatException, which the JSONException catch does not
							// handle, so it propagates to the caller.
							us.setState(Integer.parseInt(authen.getString("status")));
						}
						if(authen.has("head_image_url")){
							us.setHeadUrl(authen.getString("head_image_url"));
						}
						if(authen.has("memo")){
							us.setMemo(authen.getString("memo"));
						}else {
							// An absent memo becomes an empty string; an absent status_msg is left
							// unset.
							us.setMemo("");
						}
						if(authen.has("status_msg")){
							us.setState_msg(authen.getString("status_msg"));
						}
					}
					// optString yields an empty string when pos_id is absent, so the length test
					// decides whether the device branch runs.
					String pos_id = json.optString("pos_id");
					if(pos_id!=null && pos_id.length()!=0){
						// Writes a static shared with the rest of the app. It is set here only
						// when pos_id is present and is not reset when pos_id is absent.
						StaticPath.DEV_TYPE = StaticPath.VIRTUAL_SN;
						Ipos ipos = new Ipos();
						ipos.setResult_code(json.optString("result_code"));
						ipos.setPos_id(json.optString("pos_id"));
						// termId and term_mac are read from the envelope itself, not from a nested
						// terminal object as in BindIpos. The key termId is camel case, while
						// term_mac uses an underscore.
						ipos.setTrim_id(json.optString("termId"));
						ipos.setPos_mac(json.optString("term_mac"));
						ipos.setIIUV(json.optString("IIUV"));
						us.setTerm_id(json.optString("termId"));
						us.setTerm_mac(json.optString("term_mac"));
						us.setIpos(ipos);
					}
					
				}else{
					us.setCode(json.getInt("result_code"));
					us.setMsg(json.getString("result_code_msg"));
				}
			}else{
				us.setCode(-1);
			}
			return us;
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Follows the same code rule as Login. Here phone is kept as a string, and people_id goes to
	 * uid.
	 */
	public static UserInfo GetUserInfo(JSONObject result,String url){
		try {
			UserInfo userinfo=new UserInfo();
			JSONObject json = JSONFunctions.doJson(result,url);
			if(json!=null){
				if(json.getBoolean("success")){
					userinfo.setCode(0);
					if(json.has("member")){
						JSONObject member=json.getJSONObject("member");
						if(member.has("phone")){
							userinfo.setPhone(member.getString("phone"));	
						}
						if(member.has("name")){
							userinfo.setName(member.getString("name"));	;		
						}
						if(member.has("amount")){
							userinfo.setAmount(member.getString("amount"));	;					
						}
						if(member.has("to_cash_amount")){
							userinfo.setToCashAmount(member.getString("to_cash_amount"));	;					
						}
						if(member.has("people_id")){
							userinfo.setUid(member.getString("people_id"));	;		
						}
						
						if(member.has("sex")){
							userinfo.setSex(member.getString("sex"));		
						}
						if(member.has("bank_name")){
							userinfo.setBank_name(member.getString("bank_name"));		
						}
						if(member.has("card_holder")){
							userinfo.setCard_holder(member.getString("card_holder"));		
						}
						if(member.has("card_no")){
							userinfo.setCard_no(member.getString("card_no"));		
						}
						if(member.has("bank_card_state")){
							userinfo.setBank_state(member.getString("bank_card_state"));		
						}
						if(member.has("bank_branch_code")){
							userinfo.setBank_branch_code(member.getString("bank_branch_code"));		
						}
						// This authenticate check sits inside the member block, so status and head
						// image are read only when the reply also has a member object. Unlike
						// Login, status_msg defaults to an empty string as well as memo.
						if(json.has("authenticate")){
							JSONObject 	authen=json.getJSONObject("authenticate");
							if(authen.has("status")){
								// Integer.parseInt throws NumberFormatException on a non-numeric
								// status, and that exception is not caught here.
								userinfo.setState(Integer.parseInt(authen.getString("status")));
							}
							if(authen.has("head_image_url")){
								userinfo.setHeadUrl(authen.getString("head_image_url"));
							}
							if(authen.has("memo")){
								userinfo.setMemo(authen.getString("memo"));
							}else {
								userinfo.setMemo("");
							}
							if(authen.has("status_msg")){
								userinfo.setState_msg(authen.getString("status_msg"));
							}else{
								userinfo.setState_msg("");
							}
						}
						
						
												
					}
				}else{
					userinfo.setCode(json.getInt("result_code"));
					userinfo.setMsg(json.getString("result_code_msg"));
				}
			}else{
				userinfo.setCode(-1);
			}
			return userinfo;
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 下单
	 * @param json
	 * @param method
	 * @return
	 */
	public static PayOrderResult OrderPay(JSONObject json,String method){
		// result_code is read with getInt on both branches, so a successful reply without
		// result_code lands in the catch and returns null rather than a success result.
		try{
			
			PayOrderResult PayOrderResult = new PayOrderResult();		
			JSONObject result = null;
			result = JSONFunctions.doJson(json, method);
			if(null!= result){
				if (result.getBoolean("success")) {
					PayOrderResult.setSuccess(true);
					PayOrderResult.setCode(result.getInt("result_code"));
				}else{
					PayOrderResult.setSuccess(false);
					PayOrderResult.setCode(result.getInt("result_code"));
					PayOrderResult.setMsg(result.getString("result_code_msg"));
				}
			}else{
				PayOrderResult.setCode(-1);
			}
			
			return PayOrderResult;
		}catch(JSONException e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns true only when the envelope exists and its result_code text equals "00". A missing
	 * envelope, any other code or a JSONException all give false.
	 */
	public static boolean deleteCard(JSONObject json, String method){
		boolean deleteSuccess=false;
		try{
			JSONObject result = null;
			result = JSONFunctions.doJson(json, method);
			if(null!= result){
				if (result.getString("result_code").equals("00")) {
					deleteSuccess=true;
				}else{
					deleteSuccess=false;
				}
			}else{
				deleteSuccess=false;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return deleteSuccess;
	}
	
	/**
	 * Returns null unless the envelope exists, success is true and a cards key is present; a
	 * present but empty array gives an empty list. Failure codes are not reported. Each card field
	 * is optional, and status must be an integer.
	 */
	public static ArrayList<CreditCard> QueryCardResult(JSONObject json, String method){
		ArrayList<CreditCard> list=null;
		try {
			JSONObject result = JSONFunctions.doJson(json,method);
			if(result!=null){
				if(result.getBoolean("success")){
					if(result.has("cards")){
						list=new ArrayList<CreditCard>();
						JSONArray bankArray=result.getJSONArray("cards");
						for(int i=0;i<bankArray.length();i++){
							CreditCard crd=new CreditCard();
							JSONObject js=bankArray.getJSONObject(i);
							if(js.has("card_no")){								
								crd.setCard_no(js.getString("card_no"));													
							}
							if(js.has("create_time")){
								crd.setCreate_time(js.getString("create_time"));
							}
							if(js.has("card_id")){
								crd.setCard_id(js.getString("card_id"));
							}
							if(js.has("status")){
								crd.setStatus(js.getInt("status"));
							}
							if(js.has("status_msg")){
								crd.setStatus_msg(js.getString("status_msg"));
							}
		
							list.add(crd);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Works like QueryCardResult but wraps the list in a CreditCardResult with paging data and
	 * failure codes. For every card with card_no it calls HttpConnet.requestHttps inside the loop,
	 * so a page of N such cards makes N requests before returning.
	 */
	public static CreditCardResult creditcardt0v2querypaging(JSONObject json, String method){
		try {
			CreditCardResult cdr= new CreditCardResult();
			JSONObject result = JSONFunctions.doJson(json,method);
			if(result!=null){
				if(result.getBoolean("success")){
					cdr.setSuccess(true);
					if(result.has("cards")){
						JSONArray bankArray=result.getJSONArray("cards");
						ArrayList<CreditCard> list=new ArrayList<CreditCard>();
						for(int i=0;i<bankArray.length();i++){
							CreditCard crd=new CreditCard();
							JSONObject js=bankArray.getJSONObject(i);
							if(js.has("card_no")){								
								crd.setCard_no(js.getString("card_no"));
								String ss=null;
								// A failed request leaves ss null, which the next block treats the
								// same as an empty reply.
								try {
									// 查询卡 BIN 信息
									ss= HttpConnet.requestHttps("http://203.0.113.10:8002/Hyjr/QueryCardBin", "acctNo", js.getString("card_no"));

								} catch (Exception e) {
									e.printStackTrace();
								}
								// This separate catch keeps a bad lookup reply from dropping the
								// card or the page; the card is still added with its own fields.
								try {
									if(ss==null||ss.equals("")){
										// Placeholder text is written into the bank name and
										// province name when the lookup gives nothing.
										crd.setBank_name("无此银行卡");
										crd.setBank_province_name("空");
									}else{
										Log.e("银行卡查询接口", ss);
										JSONObject bb=new JSONObject(ss);
										//卡名
										String re=(String) bb.get("BankName");
										crd.setBank_name(re);
										//卡类型（借贷）
										String b=(String)bb.get("CardType");
										// The card type is stored in the province-name field, and
										// CardName is stored in the branch-name field.
										crd.setBank_province_name(b);
										crd.setBank_branch_name(bb.getString("CardName"));
									}
								}catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(js.has("create_time")){
								crd.setCreate_time(js.getString("create_time"));
							}
							if(js.has("card_id")){
								crd.setCard_id(js.getString("card_id"));
							}
							if(js.has("status")){
								crd.setStatus(js.getInt("status"));
							}
							if(js.has("status_msg")){
								crd.setStatus_msg(js.getString("status_msg"));
							}
		
							list.add(crd);
						}
						cdr.setCreditlist(list);
					}
					// Each paging value is optional, and absent ones are left unset.
					if(result.has("paginator")){
						if(result.has("paginator")){
							JSONObject com=result.getJSONObject("paginator");
							if(com.has("items")){
								cdr.setItems(com.getInt("items"));
							}
							if(com.has("page_size")){
								cdr.setPage_size(com.getInt("page_size"));
							}
							if(com.has("page")){
								cdr.setPage(com.getInt("page"));
							}
						}
					}
				}else{
					cdr.setCode(result.getInt("result_code"));
					cdr.setMsg(result.getString("result_code_msg"));
				}
			}else{
				cdr.setCode(-1);
			}
			return cdr;
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	//查询支行
	public static ArrayList<Branch> BankBranch(JSONObject json, String method){
		// Returns the branch list when the envelope has a branchs array, otherwise null; the
		// success flag is not checked. Entries missing code or name are still added with those
		// fields unset.
		try {
			
			JSONObject result = JSONFunctions.doJson(json,method);
			if(result!=null){
				if(result.has("branchs")){
					ArrayList<Branch> list=new ArrayList<Branch>();
					JSONArray bankArray=result.getJSONArray("branchs");
					for(int i=0;i<bankArray.length();i++){
						Branch bank=new Branch();
						JSONObject js=bankArray.getJSONObject(i);
						if(js.has("code")){							
							bank.setCode(js.getString("code"));													
						}
						if(js.has("name")){
							bank.setName(js.getString("name"));
						}
						list.add(bank);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	
	
	//查询银行代码
	public static ArrayList<Bank> BankNameInfo(JSONObject json, String method){
		// Has the same shape as BankBranch but reads the banks array. bankCode arrives as a string
		// and is parsed to int, so "0102" becomes 102. A non-numeric code throws
		// NumberFormatException, which is not caught.
		try {
			
			JSONObject result = JSONFunctions.doJson(json,method);
			if(result!=null){
				if(result.has("banks")){
					ArrayList<Bank> list=new ArrayList<Bank>();
					JSONArray bankArray=result.getJSONArray("banks");
					for(int i=0;i<bankArray.length();i++){
						Bank bank=new Bank();
						JSONObject js=bankArray.getJSONObject(i);
						if(js.has("bankCode")){							
							bank.setCode(Integer.parseInt(js.getString("bankCode")));													
						}
						if(js.has("bankName")){
							bank.setBankName(js.getString("bankName"));
						}
						list.add(bank);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * On success, every order field, the nested amount object and result_code_msg must be present;
	 * any missing key throws and the method returns null. status is a string parsed with
	 * Integer.parseInt.
	 */
	public static BankOrderResult BankOrderCreate(JSONObject json, String method){
		try {
			BankOrderResult bankThreePartyData = new BankOrderResult();		
			JSONObject result = null;
			result = JSONFunctions.doJson(json, method);
			if(null!= result){
				if (result.getBoolean("success")) {
					bankThreePartyData.setSuccess(true);
					bankThreePartyData.setCode(result.getInt("result_code"));
					bankThreePartyData.setMsg(result.getString("result_code_msg"));
					
					JSONObject order = result.getJSONObject("order");
					
					bankThreePartyData.setBiz_code(order.getString("biz_code"));
					bankThreePartyData.setExt_order_no(order.getString("ext_order_no"));
					bankThreePartyData.setTrade_no(order.getString("trade_no"));
					bankThreePartyData.setStatus(Integer.parseInt(order.getString("status")));
					bankThreePartyData.setStatus_msg(order.getString("status_msg"));
					
					JSONObject amount = order.getJSONObject("amount");
					
					bankThreePartyData.setAmount(amount.getString("amount"));
					bankThreePartyData.setCent(amount.getString("cent"));	
					
				}else{
					bankThreePartyData.setSuccess(false);
					bankThreePartyData.setCode(result.getInt("result_code"));
					bankThreePartyData.setMsg(result.getString("result_code_msg"));
				}
			}else{
				bankThreePartyData.setCode(-1);
			}
			
			return bankThreePartyData;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * On success only approval_details is copied, when present. The code is not set on that
	 * branch.
	 */
	public static Cardaddresult CreditCardAddT0V3(JSONObject json, String method){
		try{			
			Cardaddresult cardaddr=new Cardaddresult();
			JSONObject result = JSONFunctions.doJson(json,method);
			if(result!=null){
				if(result.getBoolean("success")){
					cardaddr.setSuccess(true);
					if(result.has("approval_details")){
						cardaddr.setApproval_details(result.getString("approval_details"));
					}
					
				}else{
					cardaddr.setCode(result.getInt("result_code"));
					cardaddr.setMsg(result.getString("result_code_msg"));
				}
			}else{
				cardaddr.setCode(-1);
			}
			return cardaddr;
		}catch(JSONException e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * When paginator is present, all three of its keys are required. Every order row must carry
	 * all eight string fields, while amount is optional; one row missing a field throws and the
	 * whole result becomes null.
	 */
	public static JIAOYI querypaging(JSONObject json, String method){
		try{
			JIAOYI jy=new JIAOYI();
			JSONObject result = JSONFunctions.doJson(json,method);
			if(result!=null){
				if(result.getBoolean("success")){
					jy.setCode(0);
					if(result.has("paginator")){
						JSONObject com=result.getJSONObject("paginator");
						jy.setItems(com.getInt("items"));
						jy.setPage_size(com.getInt("page_size"));
						jy.setPage(com.getInt("page"));
					}
					if(result.has("orders")){
						ArrayList<JIAOYIrow> list=new ArrayList<JIAOYIrow>();
						JSONArray bankArray=result.getJSONArray("orders");
						for(int i=0;i< bankArray.length();i++){
							JIAOYIrow row=new JIAOYIrow();
							// getJSONObject(i) is called again for each field, and each call
							// returns the same element.
							if(bankArray.getJSONObject(i).has("amount")){
								JSONObject amount=bankArray.getJSONObject(i).getJSONObject("amount");
								row.setAmount(amount.getString("amount"));
								row.setCent(amount.getString("cent"));
							}
							row.setBiz_code(bankArray.getJSONObject(i).getString("biz_code"));
							row.setBiz_name(bankArray.getJSONObject(i).getString("biz_name"));
							row.setExt_order_no(bankArray.getJSONObject(i).getString("ext_order_no"));
							row.setTrade_no(bankArray.getJSONObject(i).getString("trade_no"));
							row.setGmt_create(bankArray.getJSONObject(i).getString("gmt_create"));
							row.setStatus_msg(bankArray.getJSONObject(i).getString("status_msg"));
							row.setStatus_value(bankArray.getJSONObject(i).getString("status_value"));
							row.setSummary(bankArray.getJSONObject(i).getString("summary"));
							
							list.add(row);
						}
						jy.setList(list);
					}
				}else{
					jy.setCode(result.getInt("result_code"));
					jy.setMsg(result.getString("result_code_msg"));
				}
			}else{
				jy.setCode(-1);
			}
			return jy;
		}catch(JSONException e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	//解析提现订单结果
	public static Withdrawcreateresult withdrawtocreate(JSONObject json, String method){
		// On success, withdraw_order and each nested part are read only if present; the code is
		// not set on that branch.
		try {
			Withdrawcreateresult bankThreePartyData = new Withdrawcreateresult();		
			JSONObject result = null;
			result = JSONFunctions.doJson(json, method);
			if(null!= result){
				if (result.getBoolean("success")) {
					bankThreePartyData.setSuccess(true);
					if(result.has("withdraw_order")){
						JSONObject order = result.getJSONObject("withdraw_order");
						if(order.has("amount")){
							JSONObject amount = order.getJSONObject("amount");
							if(amount.has("amount")){
								bankThreePartyData.setAmount(amount.getString("amount"));
							}
							if(amount.has("cent")){
								bankThreePartyData.setAmount_cent(amount.getString("cent"));	
							}							
						}
						if(order.has("trade_no")){
							bankThreePartyData.setTrade_no(order.getString("trade_no"));
							// arrive is read only when trade_no is present, so a reply with arrive
							// but no trade_no leaves the arrive amounts unset.
							if(order.has("arrive")){
								JSONObject arrive=order.getJSONObject("arrive");
								if(arrive.has("amount")){
									bankThreePartyData.setArrive_amount(arrive.getString("amount"));
								}
								if(arrive.has("cent")){
									bankThreePartyData.setArrive_amount_cent(arrive.getString("cent"));
								}
							}
						}
						
					}
					
					
				}else{
					bankThreePartyData.setCode(result.getInt("result_code"));
					bankThreePartyData.setMsg(result.getString("result_code_msg"));
				}
			}else{
				bankThreePartyData.setCode(-1);
			}
			
			return bankThreePartyData;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	//充值创建
	public static PhoneOrderResult phoneOrder_Create(JSONObject json, String method){
		// On success, sets code 0 and requires trade_no; without it getString throws and null is
		// returned.
		try{
			PhoneOrderResult bankThreePartyData = new PhoneOrderResult();		
			JSONObject result = null;
			result = JSONFunctions.doJson(json, method);
			if(null!= result){
				if (result.getBoolean("success")) {
					bankThreePartyData.setCode(0);
					bankThreePartyData.setSuccess(true);
					bankThreePartyData.setTrade_no(result.getString("trade_no"));
				}else{
					bankThreePartyData.setSuccess(false);
					bankThreePartyData.setCode(result.getInt("result_code"));
					bankThreePartyData.setMsg(result.getString("result_code_msg"));
				}
				
			}else{
				bankThreePartyData.setCode(-1);
			}
			
			return bankThreePartyData;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
}
