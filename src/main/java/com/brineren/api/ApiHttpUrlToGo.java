/*
 * Sends requests to one fixed gateway URL and downloads images. Posts made with KJHttp go through
 * a shared client that is rebuilt for each post, and their callbacks only log. Http_Post builds a
 * URL-encoded form body with builderQueryStringURLEncoder and hands it to doPost, which writes it
 * with copy over HttpURLConnection and returns the response text. downloadPic2 sits in front of
 * downloadPic and caches downloads on external storage through HttpOrderBy helpers. These methods
 * catch and print failures, and their callers get null instead of an exception.
 */
package com.brineren.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brineren.utils.LogUtils;
import com.squareup.okhttp.MediaType;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class ApiHttpUrlToGo {

	//移动支付云后台
	public static final String OMUrl = "http://www.portal-host.example/";

	/**
	 * The URL ends in '?', so Http_Post strips that last character before using it as the POST
	 * target.
	 */
	public static final String apiUrl = "http://www.gateway-host.example:9008/opengw/router/rest.htm?";

	public  static final  MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static HttpConfig config = null;

	private static KJHttp kjh = null;

	/**
	 * Creates a new config with cacheTime 0 and a new client built on it, stores both in the
	 * shared static fields and returns the client.
	 */
	public static KJHttp initHttpConfig() {
		config = new HttpConfig();
		config.cacheTime = 0;
		kjh = new KJHttp(config);
		return kjh;
	}

	public static void HttpPost(HttpParams params) {
		Log.e("@@@@@@@@@@@@@@@@@@@", params.getUrlParams() + "");
		// The client is rebuilt before each post, so kjh is not null here; the result and any
		// error only go to the log and are not returned.
		initHttpConfig();

		kjh.post(apiUrl, params,
				new HttpCallBack() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.e("result", result);
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.e("errorNo", strMsg);
					}

				});

	}

	/**
	 * 下载图片 bitType=1为缩略图，否则为原图，有缓存时从sd卡读取
	 * @param urlStr
	 * @return
	 */
	public static Bitmap downloadPic2(String urlStr,int bitType)
	{
		Bitmap bitmap = null;
		String fileName = "";
		// A null URL or one shorter than 8 characters returns null without touching the cache or
		// the network; otherwise the cache file name is HttpOrderBy.toMd5 of the URL bytes.
		if(urlStr!=null&&urlStr.length()>=8){
			fileName = HttpOrderBy.toMd5(urlStr.getBytes());
		}else{
			return bitmap;
		}
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;

		String path_name = "";
		// bitType 1 selects the thumbnail directory and any other value selects the full-size one,
		// so the same URL can be cached in both.
		if(bitType == 1){
			path_name = HttpOrderBy.DEFAULT_DATA_IMAGEPATH;
		}else
		{
			path_name = HttpOrderBy.DEFAULT_DATA_BIG_IMAGEPATH;
		}
		try
		{
			if(HttpOrderBy.isExternalStorageExist() && HttpOrderBy.isFileExists(path_name + File.separator + fileName))
			{
				//从sd卡中取出bitmap
				File file = new File(path_name + File.separator + fileName);
				fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis);
			}else
			{
				bitmap = downloadPic(urlStr);

				if(HttpOrderBy.isExternalStorageExist()){//如果存在sd卡
					// 把bitmap转换成流
					baos = new ByteArrayOutputStream();
					// The image is re-encoded as JPEG at quality 100 before it is written. If
					// downloadPic returned null, compress throws, the catch prints the exception
					// and null is returned.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// 写入缓存到sd卡
					bais = new ByteArrayInputStream(baos.toByteArray());
					HttpOrderBy.writeFileToSDFromInput(path_name, fileName,bais);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally{
			try
			{
				if(fis!=null){
					fis.close();
				}
				if(baos!=null){
					baos.close();
				}
				if(bais!=null){
					bais.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bitmap;
	}



	/**
	 * 下载图片
	 * @return
	 */
	public static Bitmap downloadPic(String urlStr)
	{
		Bitmap bitmap = null;
		// 下载图片
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, to 30000 ms. Any exception returns null, including
			// the one getInputStream throws for an error status.
			conn.setConnectTimeout(30000);
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		return bitmap;
	}




    /**
     * @param PostParams
     *            Post参数
     */
	public static String Http_Post(List<NameValuePair> PostParams, String mImageBuffer, String mImageBuffer2,String name,String idcard_number) {
		String responseString = null;
		try {
			//添加头像图片与证件图片
			PostParams.add(new BasicNameValuePair("head_img", mImageBuffer));
			PostParams.add(new BasicNameValuePair("id_img", mImageBuffer2));

			LogUtils.e(PostParams.toString());

			// 去掉末尾的 '?'
			String NewUrl = apiUrl;
			// Removes the trailing '?', so the URL ending in rest.htm? becomes rest.htm and the
			// parameters travel in the body instead.
			NewUrl = NewUrl.substring(0, NewUrl.length()-1);
			responseString = doPost(NewUrl, builderQueryStringURLEncoder(PostParams), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sean", "error.Http_Post:" + e.toString());
		}
		return responseString;
	}

	/**
	 * Joins raw name=value pairs with '&' and then drops the final '&'. For example, [(a,1),(b,2)]
	 * gives a=1&b=2&, which is trimmed to a=1&b=2. An empty list makes deleteCharAt(-1) throw.
	 */
	static String builderQueryString(List<NameValuePair> PostParams) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair PostParam : PostParams) {
			sb.append(PostParam.getName() + "=" + PostParam.getValue() + "&");
		}
		// delete tail '&'
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * 对请求参数进行URLEncoder编码
	 *
	 * @param PostParams 参数列表
	 * @return
	 */
	static String builderQueryStringURLEncoder(List<NameValuePair> PostParams) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Only the values are form-encoded as UTF-8, so a value of a b becomes a+b while names
		// pass through unchanged. A null value makes URLEncoder.encode throw.
		for (NameValuePair PostParam : PostParams) {
			sb.append(PostParam.getName() + "=" + URLEncoder.encode(PostParam.getValue(), "UTF-8") + "&");
		}
		// delete tail '&'
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	public static String doPost(String serverUrl, String content, String encoding) {
		String result = null;
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(serverUrl);
			urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=" + encoding);

			LogUtils.e("---->>>>>" + content.getBytes(encoding).length);

			urlConn.connect();

			OutputStream out = urlConn.getOutputStream();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, encoding));

			StringReader sr = new StringReader(content);
			ApiHttpUrlToGo.copy(bw, sr);
			LogUtils.e(content);
			bw.flush();
			// HttpURLConnection throws here when the status is 400 or higher, which lands in the
			// catch and returns null. A non-null result means the whole body of a response below
			// 400 was read.
			InputStream in = urlConn.getInputStream();
			if(in != null) {
				InputStreamReader inr = new InputStreamReader(in, encoding);
				StringWriter sw = new StringWriter();
				ApiHttpUrlToGo.copy(sw, inr);
				result = sw.toString();
				LogUtils.e(result);
			} else {
				InputStream inError = urlConn.getErrorStream();
				InputStreamReader inr = new InputStreamReader(inError, encoding);
				StringWriter sw = new StringWriter();
				ApiHttpUrlToGo.copy(sw, inr);
				LogUtils.e(sw.toString());
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("sean", "error.doPost:" + e.toString());
			return result;
		} finally {
			if(urlConn != null) {
				try {
					urlConn.disconnect();
				} catch(Exception e) {

				}
			}
		}

		return result;
	}
	/**
	 * Closes the argument; it does nothing for null and discards any exception thrown by close.
	 */
	static void closeQuietly(Closeable closeable)
	{
		if (null == closeable)
		{
			return;
		}
		try
		{
			closeable.close();
		} catch (Exception e)
		{
		}
	}
	/**
	 * Copies in 512-character chunks until read returns -1 and returns the total number of
	 * characters. For example, 1200 characters are copied as 512, 512 and 176, and 1200 is
	 * returned. It neither flushes nor closes either side.
	 */
	static long copy(Writer output, Reader input) throws IOException
	{
		char[] buffer = new char[512];
		long count = 0;
		for (int n = 0; -1 != (n = input.read(buffer)); count += n)
		{
			output.write(buffer, 0, n);
		}
		return count;
	}
	/**
	 * @param is
	 * @return
	 * @throws Exception
	 */
	private static String getStringFromInputStream(InputStream is) throws Exception {
		String html = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buff = new byte[1024];
		int len = 0;
		while ((len = is.read(buff)) != -1) {
			baos.write(buff, 0, len);
		}
		is.close();
		html = baos.toString();
		baos.close();

		return html;
	}

}
