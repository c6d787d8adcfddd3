/*
 * Runs one HTTP GET or POST as a pooled task. createRunnable stores the request in fields and
 * queues this object with HttpClientManager, which calls run on a worker thread. run reports to
 * the handler in order: DO_START, then either DO_SUCCEED with the body text or DO_ERROR with the
 * exception. It always frees its pool slot at the end. Because the request lives in instance
 * fields, calling get or post again on the same object before it runs replaces the earlier
 * request.
 */
package com.brineren.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import com.brineren.api.GenApiHashUrl;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpClients implements Runnable {

	// HttpGet
	public static final int GET = 0;
	// HttpPost
	public static final int POST = 1;
	// 开始连接事物
	public static final int DO_START = 0;
	// 处理时出现异常
	public static final int DO_ERROR = 1;
	// 返回成功
	public static final int DO_SUCCEED = 2;

	public static final String TAG = "mps";

	private HttpClient httpClient;

	private int method;

	private String url;

	private List<NameValuePair> data;

	private Handler handler;

	public HttpClients() {
		// new Handler() binds to the calling thread's looper, so that thread must have one.
		this(new Handler());
	}

	public HttpClients(Handler _handler) {
		this.handler = _handler;
	}

	public void createRunnable(int method, String url,
			List<NameValuePair> data) {
		// 请求参数可能含有密码，不写入日志
		Log.d(TAG, "method:" + method + " ,url:" + url);
		this.method = method;
		this.url = url;
		this.data = data;
		HttpClientManager.getInstance().pushRunnale(this);
	}

	public void get(String url) {
		this.createRunnable(GET, url, null);
	}

	public void post(String url, List<NameValuePair> data) {
		this.createRunnable(POST, url, data);
	}

	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, DO_START));
		httpClient = GenApiHashUrl.proxied(new DefaultHttpClient());
		// Only the connect timeout is set here; reads use the client's default.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				5000);

		try {
			HttpResponse response = null;
			switch (method) {
			case GET:
				HttpGet httpGet = new HttpGet(url);
				response = httpClient.execute(httpGet);
				break;

			case POST:
				HttpPost httpPost = new HttpPost(url);
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(data, "UTF-8");
				httpPost.setEntity(postEntity);
				response = httpClient.execute(httpPost);
				break;

			default:
				break;
			}
			// Any method other than GET or POST leaves response null, and the resulting
			// NullPointerException is reported as DO_ERROR.
			this.processEntity(response.getEntity());
			
		}catch (Exception e) {
			handler.sendMessage(Message.obtain(handler, DO_ERROR, e));
		} finally {
			// This runs after both success and error, so connections are closed and the next
			// queued request can start either way.
			httpClient.getConnectionManager().shutdown();
			// 释放池中的位置，让排队的请求继续执行
			HttpClientManager.getInstance().doRunnableComplete(this);
		}
	}
	
	private void processEntity(HttpEntity entity) throws Exception{
		byte[] data = EntityUtils.toByteArray(entity);
		// The bytes are decoded with the platform default charset, not the charset declared by the
		// response.
		String result = new String(data);
		handler.sendMessage(Message.obtain(handler, DO_SUCCEED, result));
	}
}
