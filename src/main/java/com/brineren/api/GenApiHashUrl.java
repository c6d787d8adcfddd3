/*
 * Talks to one fixed gateway address and to arbitrary URLs. The string methods send GET or form
 * POST requests and return the response body, downloadPic decodes an image into a Bitmap, and
 * TestServerNet checks whether a TCP port accepts connections. Callers reach the shared object
 * through getInstance. Each HttpClient method builds a fresh client through proxied, sets its
 * timeouts, executes once and shuts the connection manager down in finally. All of them return the
 * body for a 2xx status, the empty string for any other status, and null when an exception is
 * thrown.
 */
package com.brineren.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GenApiHashUrl {

	/**
	 * Ends in '?', so GET callers append only the query string; Http_Post(List) strips the '?' to
	 * post to the bare path.
	 */
	public final static String apiUrl="http://www.payserver.example:9008/opengw/router/rest.htm?";
	public final static String uploadUrl="";

	/**
	 * Built on the first getInstance call and reused on every later one; the private constructor
	 * leaves getInstance as the only way to get an instance.
	 */
	private static GenApiHashUrl INSTANCE = null;

	public static GenApiHashUrl getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GenApiHashUrl();
		}
		return INSTANCE;
	}
    private GenApiHashUrl() {
   	
	}
	/**
	 * Returns true only if a TCP connect to IP:port finishes within overtime milliseconds, where 0
	 * waits without limit, per Socket.connect. A refusal, a timeout or an unknown host raises an
	 * IOException and gives false. The socket is closed in finally either way.
	 */
	public boolean TestServerNet(String IP, int port,int overtime) {
		boolean serverNetOk;
		Socket socket=null;
		try {
			socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(IP, port);
			socket.connect(socketAddress, overtime);  
			serverNetOk = true;
		} catch (IOException e) {
			e.printStackTrace();
			serverNetOk = false;
		}finally{
			try {
				if(socket!=null)
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return serverNetOk;
	}
	/** Routes the client through the system's HTTP proxy setting, as the platform's client does on a phone. */
	public static DefaultHttpClient proxied(DefaultHttpClient client) {
		// Installs a route planner that asks the default ProxySelector on each request and reuses
		// the client's scheme registry. It returns the same client, so a call can wrap a
		// constructor inline.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
				ProxySelector.getDefault()));
		return client;
	}

	/**
	 * Requests apiUrl plus httpParams, so httpParams is a query string without its '?', e.g.
	 * 'a=1&b=2'. Connect and read timeouts are both 60000 ms, and the full URL is logged.
	 */
	public String Http_Get(String httpParams ) 
	{
		String Result = "";
		HttpClient httpclient = proxied(new DefaultHttpClient());
		try {
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			HttpGet httpGet = new HttpGet(this.apiUrl+httpParams);
			Log.e("clclcl",this.apiUrl+httpParams);
			
			HttpResponse httpResponse = httpclient.execute(httpGet);

			int nStatusCode = httpResponse.getStatusLine().getStatusCode();
			// Accepts 200 through 299, since SC_OK is 200 and SC_MULTIPLE_CHOICES is 300; a 301 or
			// 404 leaves Result as the empty string.
			if (nStatusCode >= HttpStatus.SC_OK && nStatusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
				Result = EntityUtils.toString(httpResponse.getEntity());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// null marks a failed connect, send or read, which callers can tell apart from the
			// empty string of a non-2xx reply.
			Result = null;
		} finally {
			// The client is never reused, so its connection manager is shut down here on every
			// path to free its sockets.
			httpclient.getConnectionManager().shutdown();
		}
		return Result;
	}
	/**
	 * Same request, 60000 ms timeouts and result rules as Http_Get, but the URL is not logged.
	 */
	public String Http_Get60s(String httpParams ) 
	{
		String Result = "";
		HttpClient httpclient = proxied(new DefaultHttpClient());
		try {
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			HttpGet httpGet = new HttpGet(this.apiUrl+httpParams);
			HttpResponse httpResponse = httpclient.execute(httpGet);

			int nStatusCode = httpResponse.getStatusLine().getStatusCode();
			if (nStatusCode >= HttpStatus.SC_OK && nStatusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
				Result = EntityUtils.toString(httpResponse.getEntity());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Result = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return Result;
	}
	public String Http_Post(List<NameValuePair> postParams) 
	{
		String Result = "";
		HttpClient httpclient = proxied(new DefaultHttpClient());
		try {
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			// Dropping the '?' sends the pairs only in the body; replace removes every '?' in
			// apiUrl, which here is just the trailing one.
			HttpPost httpPost = new HttpPost(this.apiUrl.replace("?", ""));

			// Form-encodes the pairs as UTF-8, so pairs a=1 and b='x y' become a=1&b=x+y.
			UrlEncodedFormEntity str = new UrlEncodedFormEntity(postParams,HTTP.UTF_8);		
			httpPost.setEntity(str);

			HttpResponse response = httpclient.execute(httpPost);
			int nStatusCode = response.getStatusLine().getStatusCode();
			if (nStatusCode >= HttpStatus.SC_OK && nStatusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
				Result = EntityUtils.toString(response.getEntity());
			}
		}
		catch (Exception e) {
			Log.e("sean", "error." + "Http_Post:" + e.toString());
			Result = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return Result;
	}
	/**
	 * PostParams goes into the URL query after apiUrl, while the two buffers travel in a UTF-8
	 * body as form fields head_img and id_img; both timeouts are 30000 ms.
	 */
	public String Http_Post(String PostParams, String mImageBuffer,String mImageBuffer2) 
	{
		String Result = "";
		HttpClient httpclient = proxied(new DefaultHttpClient());
		try {
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

			HttpPost httpPost = new HttpPost(this.apiUrl+PostParams);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("head_img", mImageBuffer));
			params.add(new BasicNameValuePair("id_img", mImageBuffer2));

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httpPost);
			int nStatusCode = response.getStatusLine().getStatusCode();
			if (nStatusCode >= HttpStatus.SC_OK && nStatusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
				Result = EntityUtils.toString(response.getEntity());
			}
		}
		catch (Exception e) {
			Log.e("sean", "error." + "Http_Post:" + e.toString());
			Result = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return Result;
	}
	/**
	 * Uses url as given, without the apiUrl prefix, so it must be a complete absolute URL; both
	 * timeouts are 30000 ms.
	 */
	public String Http_getPhoneInfo(String url ) 
	{
		String Result = "";
		HttpClient httpclient = proxied(new DefaultHttpClient());
		try {
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpclient.execute(httpGet);

			int nStatusCode = httpResponse.getStatusLine().getStatusCode();
			if (nStatusCode >= HttpStatus.SC_OK && nStatusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
				Result = EntityUtils.toString(httpResponse.getEntity());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Result = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return Result;
	}
	/**
	 * Sends a POST with no body: every parameter rides in the query appended to apiUrl, with 30000
	 * ms timeouts.
	 */
	public String Http_Post(String PostParams) 
	{
		String Result = "";
		HttpClient httpclient = proxied(new DefaultHttpClient());
		try {
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

			HttpPost httpPost = new HttpPost(this.apiUrl+PostParams);

			HttpResponse response = httpclient.execute(httpPost);
			int nStatusCode = response.getStatusLine().getStatusCode();
			if (nStatusCode >= HttpStatus.SC_OK && nStatusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
				Result = EntityUtils.toString(response.getEntity());
			}
		}
		catch (Exception e) {
			Log.e("sean", "error." + "Http_Post:" + e.toString());
			Result = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return Result;
	}
	
	
	/**
	 * 从服务器获取图片
	 * 
	 * @param urlStr
	 *            图片路径
	 * */
	public Bitmap downloadPic(String urlStr) {
		HttpURLConnection urlConn = null;
		InputStream is = null;
		Bitmap imgBitmap = null;
		try {
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; reading uses HttpURLConnection's default read
			// timeout of 0, which waits without limit.
			urlConn.setConnectTimeout(30000);
			is = urlConn.getInputStream();
			// decodeStream yields null for bytes it cannot decode, so a null return covers both a
			// failed download and undecodable data.
			imgBitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A 404 makes getInputStream throw, so is can still be null here while urlConn still
			// needs disconnecting.
			try {
				if (is != null)
					is.close();
				if (urlConn != null)
					urlConn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imgBitmap;
	}
}
