/*
 * Builds the signed parameter sets sent to the HTTP gateway, and offers small helpers for
 * timestamps, MD5 hex, card JSON and files on external storage. The three builders (doUrl,
 * doUrlValuePair, StringBufferdoUrl) each add the same common keys to the caller's map. They take
 * the access token and terminal fields from the stored user, then sort all keys. Each signs the
 * text made of the secret, every sorted key followed by its value, and the secret again, as
 * uppercase MD5 hex. Their output is either HttpParams or a NameValuePair list, which Http_Post
 * sends as a UTF-8 form POST. GetSignPic reads an image cached under the MD5 of its URL and then
 * deletes that cached file.
 */
package com.brineren.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.brineren.application.MyApplication;
import com.brineren.beans.BankCardInfo;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.StaticPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 方法排序封装 使用
 */
public class HttpOrderBy{
	/**
	 * The base folder appended to the external storage root to build the three image and upload
	 * paths below.
	 */
	private static final String DEFAULT_DATA_BASEPATH="/com.brineren";
	private static String apiVersion = "1.1";
	private static String method = "";
	private static String format = "json";
	private static String sign_method = "md5";
	private static String access_token = "";
	private static String sign = "";
	/**
	 * Fallback terminal values, used only when neither the stored user nor the caller supplies
	 * one.
	 */
	static String term_mac = "E30271D0D3E44EE28C205D3179CC927F";
	static String term_id = "T0000001";

	/**
	 * Taken once, when the class loads, so the application context must exist before any method
	 * here is first used.
	 */
	private static Context context = MyApplication.getAppContext();
	public static String DEFAULT_DATA_IMAGEPATH= Environment.getExternalStorageDirectory().getAbsolutePath()+DEFAULT_DATA_BASEPATH+"/IMAGE";//默认Image路径
	public static String DEFAULT_DATA_BIG_IMAGEPATH= Environment.getExternalStorageDirectory().getAbsolutePath()+DEFAULT_DATA_BASEPATH+"/BIGIMAGE";//默认Image路径
	public static String DEFAULT_UPLOAD_IMG_PATH= Environment.getExternalStorageDirectory().getAbsolutePath()+DEFAULT_DATA_BASEPATH+"/UPLOAD";//默认Upload路径

	/**
	 * 组装公共参数并按排序后的参数生成sign
	 * @param term term[0]term_id  term[1]term_mac
	 */
	public static HttpParams doUrl(List<String> keyList, Map<String, String> mParam, final String keyName, String Mmethd,String ... term)throws Exception{
		 // Returns the caller's map entries plus "sign" as HttpParams; if signing throws, the
		 // exception is printed and "sign" is sent as an empty string.
		 HttpParams httpParams = null;
		 String sign = "";
		 DataHelper dataHelper=new DataHelperImpl();

		 // The caller's map is changed in place, and these common keys replace any same-named
		 // entries the caller put in.
		 mParam.put("v", apiVersion);
		 mParam.put("method", Mmethd);
		 mParam.put("timestamp", getNowTime());
		 mParam.put("format", format);
		 mParam.put("app_key", StaticPath.app_key);
		 mParam.put("sign_method", sign_method);

		// With no stored user, only an empty access_token is added and the terminal fields are
		// left out entirely.
		if (dataHelper.getUser(context)!=null) {
			if(dataHelper.getUser(context).getToken()!=null && dataHelper.getUser(context).getToken().length()!=0){
				mParam.put("access_token", dataHelper.getUser(context).getToken());//登录获取的token值
			}else{
				mParam.put("access_token", access_token);
			}
			// The login, register, activation and logout methods are sent without term_id and
			// term_mac.
			if(!Mmethd.equals("yumei.user.oauth.login") && !Mmethd.equals("yumei.user.register")
					&& !Mmethd.equals("yumei.user.activation") && !Mmethd.equals("yumei.user.oauth.logout")){
				if(dataHelper.getUser(context).getTerm_id()!=null && dataHelper.getUser(context).getTerm_id().length()!=0){
					mParam.put("term_id", dataHelper.getUser(context).getTerm_id());
				}else if (term!=null && term.length!=0){
					mParam.put("term_id", term[0]);
				}else {
					mParam.put("term_id", term_id);
				}
				if(dataHelper.getUser(context).getTerm_mac()!=null && dataHelper.getUser(context).getTerm_mac().length()!=0){
					mParam.put("term_mac", dataHelper.getUser(context).getTerm_mac());
				}else if (term!=null && term.length!=0){
					mParam.put("term_mac", term[1]);
				}else {
					mParam.put("term_mac", term_mac);
				}

			}
		} else{
			mParam.put("access_token", access_token);
		}

		 StringBuffer strbuf = new StringBuffer();
		 try {
				// Keys are appended to keyList without clearing it, so the list should arrive
				// empty; any earlier entries would be sorted and signed too.
				Iterator<String> elist =mParam.keySet().iterator();
					while(elist.hasNext()){
						String id = elist.next();
						keyList.add(id);
					}
					 //排序
				Collections.sort(keyList, new Comparator<String>() {
						public int compare(String str1,String str2) {
							return (str1.compareTo(str2) > 0)?1:(str1.compareTo(str2) < 0)? -1:0;
						}
					});
					// Example with only format=json and v=1.1: the text signed is secret +
					// "formatjson" + "v1.1" + secret; the key named keyName is left out.
					strbuf.append(StaticPath.app_secret);
					for(String skey : keyList){
						if(!skey.equals(keyName)){
							strbuf.append(skey);//拼接key得排序字段名
							strbuf.append(mParam.get(skey));//拼接字段名中对应字段的值
						}else continue;
					}
				strbuf.append(StaticPath.app_secret);
			    // Hashing the UTF-8 bytes and upper-casing gives 32 hex characters, matching what
			    // the gateway computes.
			    sign = toMd5(strbuf.toString().getBytes("UTF-8")).toUpperCase();//签名网关是根据UTF-8的编码方式
		    } catch (Exception e) {
				e.printStackTrace();
			}
		 // Every map entry is copied, including the keyName entry that the signature skipped.
		 httpParams = new HttpParams();
		 try {
			 for(Map.Entry<String,String> entry : mParam.entrySet()){
				 httpParams.put(entry.getKey(), entry.getValue());
			 }
		 } catch (Exception e) {
			e.printStackTrace();
		}

		httpParams.put("sign", sign);

		return httpParams;
	}

	//生成
	public static List<NameValuePair> doUrlValuePair(List<String> keyList, Map<String, String> mParams, String keyName, String Mmethod)throws Exception{
		// Unlike doUrl, this version takes no term values and stores sign in the caller's map; the
		// list follows the map's own order and keeps the keyName entry.
		List<NameValuePair> mops = null;
		DataHelper dataHelper=new DataHelperImpl();

		mParams.put("v", apiVersion);
		mParams.put("method", Mmethod);
		mParams.put("timestamp", getNowTime());
		mParams.put("format", format);
		mParams.put("app_key", StaticPath.app_key);
		mParams.put("sign_method", sign_method);

		if (dataHelper.getUser(context)!=null) {
			if(dataHelper.getUser(context).getToken()!=null && dataHelper.getUser(context).getToken().length()!=0){
				mParams.put("access_token", dataHelper.getUser(context).getToken());//登录获取的token值
			}else{
				mParams.put("access_token", access_token);
			}
			if(!Mmethod.equals("yumei.user.oauth.login") && !Mmethod.equals("yumei.user.register")
					&& !Mmethod.equals("yumei.user.activation") && !Mmethod.equals("yumei.user.oauth.logout")){
				if(dataHelper.getUser(context).getTerm_id()!=null && dataHelper.getUser(context).getTerm_id().length()!=0){
					mParams.put("term_id", dataHelper.getUser(context).getTerm_id());
				}else{
					mParams.put("term_id", term_id);
				}
				if(dataHelper.getUser(context).getTerm_mac()!=null && dataHelper.getUser(context).getTerm_mac().length()!=0){
					mParams.put("term_mac", dataHelper.getUser(context).getTerm_mac());
				}else{
					mParams.put("term_mac", term_mac);
				}

			}
		} else{
			mParams.put("access_token", access_token);
		}

		StringBuffer strbuf = new StringBuffer();
		try {
			Iterator<String> elist =mParams.keySet().iterator();
			while(elist.hasNext()){
				String id = elist.next();
				keyList.add(id);
			}
			//排序
			Collections.sort(keyList, new Comparator<String>() {
				public int compare(String str1,String str2) {
					return (str1.compareTo(str2) > 0)?1:(str1.compareTo(str2) < 0)? -1:0;
				}
			});
			strbuf.append(StaticPath.app_secret);
			for(String skey : keyList){
				if(!skey.equals(keyName)){//key等于签名名，便不往下走！
					strbuf.append(skey);
					strbuf.append(mParams.get(skey));//拼接字段名中对应字段的值
				}else continue;
			}
			strbuf.append(StaticPath.app_secret);

			String sign = toMd5(strbuf.toString().getBytes("UTF-8")).toUpperCase();//签名网关是根据UTF-8的编码方式
			Log.d("sean", "-2----"+sign);
			mParams.put("sign", sign);
			mops = new ArrayList<NameValuePair>();
			HttpParams mmParam =new HttpParams();
			for(String key : mParams.keySet()){
				mops.add(new BasicNameValuePair(key, mParams.get(key)));
			}
			LogUtils.e(""+mmParam.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null instead of a partial list.
			mops = null;
		}
		return mops;
	}
	
	/**
	 * Local time with zero-padded 24-hour fields; a new formatter is made on each call.
	 */
	public static String getNowTime(){
    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date curDate = new Date(System.currentTimeMillis());
    	return sDateFormat.format(curDate);
    }
    
    
    /**
     * Returns 32 lowercase hex characters; the signers upper-case them, while GetSignPic uses them
     * as a file name.
     */
    public static String toMd5(byte[] bytes){
	    try {
	      MessageDigest algorithm = MessageDigest.getInstance("MD5");
	      algorithm.reset();
	      algorithm.update(bytes);
	      return toHexString(algorithm.digest(), "");
	    }catch (NoSuchAlgorithmException e){
	      throw new RuntimeException(e);
	    }
	}
    
    public static String toHexString(byte[] bytes, String separator){
	    StringBuilder hexString = new StringBuilder();
	    for (byte b : bytes){
	      // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff" and 10
	      // becomes "a", which is then padded to "0a".
	      String hex = Integer.toHexString(b & 0xFF);
	      if (hex.length() == 1){
	        hex = '0' + hex;
	      }
	      // The separator also follows the last byte, so a non-empty separator leaves a trailing
	      // one.
	      hexString.append(hex).append(separator);
	    }
	    return hexString.toString();
    }
    
    /**
     * Builds JSON-like text with single quotes; each getter's value is appended as it stands, and
     * a null value shows up as the text null.
     */
    public static StringBuilder getjsonPos(BankCardInfo info,String Mmethod){
        StringBuilder param=new StringBuilder();
    	param.append("{'ksn':'").append(info.getKsn());
    	param.append("','cardNo':'").append(info.getMaskedPAN());
    	param.append("','encPin':'").append(info.getEncPin());
    	param.append("','encTrack2':'").append(info.getEncTrack2());
    	param.append("','encTrack3':'").append(info.getEncTrack3());
    	param.append("','track2Length':'").append(info.getTrack2Length());
    	param.append("','track3Length':'").append(info.getTrack3Length());
    	param.append("','encWorkingKey':'").append(info.getEncWorkingKey());

		// Only the pay method carries the base64 signature image.
		if(Mmethod.equals("yumei.trade.order.pay")){
			param.append("','signBillImage':'").append(info.getBase64Pic());

		}

		param.append("'}");
    	return param;
    }
    /**
     * True only when the storage state is exactly MEDIA_MOUNTED; read-only media count as absent.
     */
    public static boolean isExternalStorageExist(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
    /**
     * 判断文件是否存在
     */
    public static boolean isFileExists(String filePath){
        File file = new File(filePath);
        return file.exists();
    }
    /**
     * Returns false both when the file is missing and when building the path throws.
     */
    public static boolean isImageFileExists(String fileName ,String filePath){
    	File file;
    	boolean isExist=false;
    	try {
    		 file = new File(filePath+"/"+fileName);
    		if(file.exists()){
    			isExist=true;
    		}
		} catch (Exception e) {
		}


        
        return isExist;
    }
    /**
     * Creates missing folders and overwrites any existing file; the caller's input stream is
     * always closed here.
     */
    public static void writeFileToSDFromInput(String path, String fileName, InputStream is) {
            FileOutputStream fos = null;
            try {
                    File directory = new File(path);
                    if (!directory.exists()) {
                            directory.mkdirs();
                    }
                    File file = new File(path + File.separator + fileName);
                    // createNewFile returns false for an existing file, but the stream opened next
                    // truncates that file anyway.
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                    }
                    fos.flush();
            } catch (Exception e) {
                    e.printStackTrace();
            } finally {
                    try {
                            is.close();
                            if (fos != null) {
                                    fos.close();
                            }
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
            }
    }

    /**   获取签章图片 判断为空应该显示什么
     * @param urlStr
     * @return
     * 根据图片地址读写
     */
	public static Bitmap GetSignPic(String urlStr){
    	Bitmap btp=null;
    	String fileName="";
    	// URLs that are null or shorter than 8 characters return null without touching storage.
    	if (urlStr==null || urlStr.length() < 8) {
			return btp;
		}else{
			// The cache name uses the platform default charset, not UTF-8, so it matches only
			// files saved under the same name.
			fileName=toMd5(urlStr.getBytes());
		}
		FileInputStream fis=null;
		ByteArrayOutputStream baos=null;
    	ByteArrayInputStream bais=null;
		try {
			// The toast appears whether storage is unmounted or the file is simply missing.
			if (isExternalStorageExist() && isFileExists(DEFAULT_DATA_IMAGEPATH+File.separator+fileName)) {
					File file=new File(DEFAULT_DATA_IMAGEPATH+File.separator+fileName);
					fis=new FileInputStream(file);
					// decodeStream returns null for data it cannot decode, so callers must handle
					// a null Bitmap.
					btp=BitmapFactory.decodeStream(fis);
					// The cached file is deleted after decoding, so each download can be read only
					// once.
					delHeadFile(DEFAULT_DATA_IMAGEPATH+File.separator+fileName,true);
					return btp;
			}else {
				ViewInject.toast("检查SD卡是否安装");
				return btp;
			}
			} catch (Exception e) {
				e.printStackTrace();
				return btp;
			}finally{
				try {
				if (fis!=null) {
					fis.close();
				}if (baos!=null) {
					baos.close();
				}if (bais!= null) {
					bais.close();
				}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    }
    /**
     * Deletes the file if it exists; otherwise a toast is shown only when pressToast is true.
     */
    public static void delHeadFile(String uri,boolean pressToast){
		File f=new File(uri);
		if (f.exists()) {
			f.delete();
		}else if (pressToast) {
				ViewInject.toast("请选择图片文件！");
				
			}
		}
	/**
	 * 组装公共参数，返回排序后的参数列表并追加sign
	 * @param keyList
	 * @param mParams
	 * @param keyName
	 * @param Mmethd
	 * @return
	 * @throws Exception
	 */
	public static List<NameValuePair> StringBufferdoUrl(List<String> keyList, Map<String, String> mParams, final String keyName,  String Mmethd)throws Exception{
		// Same signing as doUrl, but also excludes the idcard method from terminal fields; the
		// returned list is sorted, omits keyName and ends with sign.
		List<NameValuePair> params=null;
		DataHelper dataHelper=new DataHelperImpl();

		mParams.put("v", apiVersion);
		mParams.put("method", Mmethd);
		mParams.put("timestamp", getNowTime());
		mParams.put("format", format);
		mParams.put("app_key", StaticPath.app_key);
		mParams.put("sign_method", sign_method);

		if (dataHelper.getUser(context)!=null) {
			if(dataHelper.getUser(context).getToken()!=null && dataHelper.getUser(context).getToken().length()!=0){
				mParams.put("access_token", dataHelper.getUser(context).getToken());//登录获取的token值
			}else{
				mParams.put("access_token", access_token);
			}
			if(!Mmethd.equals("yumei.user.oauth.login") && !Mmethd.equals("yumei.user.register")
					&& !Mmethd.equals("yumei.user.activation") && !Mmethd.equals("yumei.user.oauth.logout")
					&& !Mmethd.equals("user.auth.idcard")){
				if(dataHelper.getUser(context).getTerm_id()!=null && dataHelper.getUser(context).getTerm_id().length()!=0){
					mParams.put("term_id", dataHelper.getUser(context).getTerm_id());
				}else{
					mParams.put("term_id", term_id);
				}
				if(dataHelper.getUser(context).getTerm_mac()!=null && dataHelper.getUser(context).getTerm_mac().length()!=0){
					mParams.put("term_mac", dataHelper.getUser(context).getTerm_mac());
				}else{
					mParams.put("term_mac", term_mac);
				}

			}
		} else{
			mParams.put("access_token", access_token);
		}

		StringBuffer strbuf = new StringBuffer();
		try {
			Iterator<String> elist =mParams.keySet().iterator();
			while(elist.hasNext()){
				String id = elist.next();
				keyList.add(id);
			}
			//排序
			Collections.sort(keyList, new Comparator<String>() {
				public int compare(String str1,String str2) {
					return (str1.compareTo(str2) > 0)?1:(str1.compareTo(str2) < 0)? -1:0;
				}
			});
			strbuf.append(StaticPath.app_secret);
			for(String skey : keyList){
				if(!skey.equals(keyName)){
					strbuf.append(skey);//拼接key得排序字段名
					strbuf.append(mParams.get(skey));//拼接字段名中对应字段的值
				}else continue;
			}
			strbuf.append(StaticPath.app_secret);

			String sign = toMd5(strbuf.toString().getBytes("UTF-8")).toUpperCase();//签名网关是根据UTF-8的编码方式
			Log.d("sean", "-2----"+sign);
			StringBuffer strbuf1 = new StringBuffer();
			params=new ArrayList<NameValuePair>();
			// Building the list from the sorted keyList makes the posted fields and their order
			// match what was signed.
			for(String skey : keyList){
				if(!skey.equals(keyName)){
					params.add(new BasicNameValuePair(skey, mParams.get(skey)));
				}else continue;
			}
			strbuf1.append("sign=" + sign);
			params.add(new BasicNameValuePair("sign", sign));
			Log.d("sean", "-3----"+strbuf1.toString());
		} catch (Exception e) {
			e.printStackTrace();
			params = null;
		}
		return params;
	}

	public static String Http_Post(List<NameValuePair> params){
		String result="";
		DefaultHttpClient client = null;
		try {
			// Each call makes a new client, wrapped by GenApiHashUrl.proxied, and shuts it down in
			// finally.
			client =GenApiHashUrl.proxied(new DefaultHttpClient());

			// Both connect and read timeouts are 60 seconds.
			client.getParams().setParameter("http.connection.timeout", 60000);
			client.getParams().setParameter("http.socket.timeout",60000);
			// The replace removes the trailing question mark, so the POST goes to the bare path.
			HttpPost post = new HttpPost("http://gateway.example:9008/opengw/router/rest.htm?".replace("?",""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);

			// A 404 returns an empty string and any other status returns the body, while an
			// exception returns null.
			if (response.getStatusLine().getStatusCode() != 404){

                result = EntityUtils.toString(response.getEntity());
            }

        } catch (Exception e) {
            Log.e("sean","error.Http_Post:"+e.toString());
			result = null;
        } finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
        }

        return result;
    }
}
