/*
 * Wraps one shared OkHttp client for synchronous GET and POST calls that return the response body
 * as a String. init builds the client once from an optional Build of timeouts and disk cache, and
 * stores common headers and a failure callback in static fields that the request path reads. Each
 * doX method builds a Request and passes it to req2Result, which runs req2Resp and then
 * resp2Result. req2Resp may apply a per-call Build to a clone of the shared client, and
 * resp2Result converts the body. An IOException goes to the callback and becomes a null result, so
 * callers must call init first and treat null as failure.
 */
package com.brineren.utils;

import android.util.Log;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

public class OkUtils {
	public static final String TAG = "okHttp";

	private static final MediaType MEDIA_TYPE_MARKDOWN = MediaType
			.parse("text/x-markdown; charset=utf-8");
	/**
	 * Shared client, null until init runs, so any request made before init fails in req2Resp with
	 * a NullPointerException that is not caught.
	 */
	private static OkHttpClient sClient;
	private static boolean sIsInit;
	/**
	 * Headers applied to requests by default; null means none are added.
	 */
	private static Headers sCommonHeaders;
	/**
	 * resultCodeErr receives a non-2xx response, and only while logging is on; occurIOException
	 * receives an exception thrown by the call or by reading the body.
	 */
	public static interface ReqFailCallback{
		void resultCodeErr(Response response);
		void occurIOException(IOException e);
	}
	private static ReqFailCallback sFailCallback;
	private static boolean sIsOpenLog;
	
	/**
	 * Optional client settings. The -1 defaults mean unset, and build skips any value of zero or
	 * below, so the client keeps its own default. Timeouts are in seconds, so
	 * setConnectTimeout(10) gives a 10 second connect timeout.
	 */
	public static class Build{
		private int connectTimeout = -1;
		private int writeTimeout = -1;
		private int readTimeout = -1;
		private File cacheDir;
		private long cacheMaxSize = -1;
		
		public Build(){}
		
		public Build(int connectTimeout, int writeTimeout, int readTimeout, File cacheDir, long cacheMaxSize) {
			this.connectTimeout = connectTimeout;
			this.writeTimeout = writeTimeout;
			this.readTimeout = readTimeout;
			this.cacheDir = cacheDir;
			this.cacheMaxSize = cacheMaxSize;
		}
		
		public Build setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}
		
		public Build setWriteTimeout(int writeTimeout) {
			this.writeTimeout = writeTimeout;
			return this;
		}
		public Build setReadTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}
		/**
		 * Takes a path string; build still installs the cache only when cacheMaxSize is above
		 * zero.
		 */
		public Build setCache(String cacheDir,long cacheMaxSize) {
			this.cacheDir = new File(cacheDir);
			this.cacheMaxSize = cacheMaxSize;
			return this;
		}
		public Build setCache(File cacheDir,long cacheMaxSize) {
			this.cacheDir = cacheDir;
			this.cacheMaxSize = cacheMaxSize;
			return this;
		}
		private OkHttpClient build() {
			return build(new OkHttpClient());
		}
		@SuppressWarnings("deprecation")
		private OkHttpClient build(OkHttpClient clone) {
			if(connectTimeout > 0) {
				clone.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
			}
			if(writeTimeout > 0) {
				clone.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
			}
			if(readTimeout > 0) {
				clone.setReadTimeout(readTimeout, TimeUnit.SECONDS);
			}
			if(cacheMaxSize > 0 && cacheDir != null) {
				Cache cache = new Cache(cacheDir, cacheMaxSize);
				clone.setCache(cache);
			}
			return clone;
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\n------ OkHttpClient 设置 ------");
			if(connectTimeout > 0) {
				sb.append('\n').append("connectTimeout:").append(connectTimeout);
			}
			if(writeTimeout > 0) {
				sb.append('\n').append("writeTimeout:").append(writeTimeout);
			}
			if(readTimeout > 0) {
				sb.append('\n').append("readTimeout:").append(readTimeout);
			}
			if(cacheMaxSize > 0 && cacheDir != null) {
				sb.append('\n').append("cacheMaxSize:").append(cacheMaxSize);
				sb.append('\n').append("cacheDir:").append(cacheDir.getAbsolutePath());
			}
			return sb.append('\n').toString();
		}
	}
	/**
	 * Must run exactly once before any request; a second call throws IllegalStateException. A null
	 * Build gives a client with library defaults.
	 */
	public static void init(Build value, Headers commonHeaders,ReqFailCallback callback) {
		if(sIsInit) throw new IllegalStateException("okHttp 已初期化");
		sClient = (value != null) ? value.build() : new OkHttpClient();
		sIsInit = true;
		sCommonHeaders = commonHeaders;
		sFailCallback = callback;
	}
	public static void init(Build value, Headers commonHeaders,boolean isOpenLog,ReqFailCallback callback) {
		init(value, commonHeaders, callback);
		// Set after init, so a second call that throws leaves the log flag unchanged.
		sIsOpenLog = isOpenLog;
	}
	
	public static void setOpenLog(boolean isOpenLog) {
		OkUtils.sIsOpenLog = isOpenLog;
	}
	
	public static String doGet(String url) {
		return doGet(url, null);
	}
	public static String doGet(String url,Build value) {
		Request.Builder builder = new Request.Builder().url(url);
		// Request.Builder.headers replaces the whole header list with the common set.
		if(sCommonHeaders != null) builder.headers(sCommonHeaders);
		Request request = builder.build();
		return req2Result(value, request,true,String.class);
	}
	public static String doGet(String url,Headers headers,boolean isUseCommonHeaders) {
		return doGet(url, headers,isUseCommonHeaders,null);
	}
	public static String doGet(String url,Headers headers,boolean isUseCommonHeaders,Build value) {
		Request.Builder builder = new Request.Builder().url(url);
		headersExt(builder, headers, isUseCommonHeaders);
		Request request = builder.build();
		return req2Result(value, request,true,String.class);
	}
	public static String doPost(String url, Map<String, String> params) {
		return doPost(url, params, null);
	}
	public static String doPost(String url, Map<String, String> params, Build value) {
		Request.Builder builder = new Request.Builder().url(url);
		
		// With null params no body is set, so the request goes out as a GET.
		if(params != null) {
			FormEncodingBuilder formbuilder = new FormEncodingBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				formbuilder.add(entry.getKey(), entry.getValue());
			}
			LogUtils.e(formbuilder+"");
			builder.post(formbuilder.build());
		}
		// Setting headers after the body is fine, because headers() replaces only the header list
		// and the form body keeps its own content type.
		if(sCommonHeaders != null) builder.headers(sCommonHeaders);
		Request request = builder.build();
		return req2Result(value, request,true,String.class);
	}
	public static String doPost(String url, String body) {
		return doPost(url, body, null);
	}
	public static String doPost(String url, String body, Build e) {
		Request.Builder builder = new Request.Builder()
		.url(url)
		.post(RequestBody.create(null, body));
		if(sCommonHeaders != null) builder.headers(sCommonHeaders);
		Request request = builder.build();
		return req2Result(e, request,true,String.class);
	}
	
	/**
	 * When common headers are in use, they replace the builder's headers and each value of the
	 * extra headers is then added. So common "A: 1" plus extra "A: 2" sends both values. Otherwise
	 * the extra headers alone replace the list, and when both are null nothing is set.
	 */
	private static void headersExt(Request.Builder builder,Headers headers,boolean isUseCommonHeaders) {
		if (isUseCommonHeaders && sCommonHeaders != null) {
			builder.headers(sCommonHeaders);
			if(headers != null) {
				Map<String, List<String>> multimap = headers.toMultimap();
				for (Map.Entry<String, List<String>> entry : multimap.entrySet()) {
					List<String> value = entry.getValue();
					for (String string : value) {
						builder.addHeader(entry.getKey(), string);
					}
				}
			}
		} else if (headers != null) {
			builder.headers(headers);
		}
	}
	private static <T> T req2Result(Build builder,Request request, boolean isNullIfButFail, Class<T> what) {
		T result = null;
		try {
			if(sIsOpenLog && what == String.class){
				RequestBody requestBody = request.body();
				if (requestBody != null && requestBody.contentType() == null) {
					Buffer buffer = new Buffer();
					requestBody.writeTo(buffer);
				}
			}
			Response response = req2Resp(builder, request,isNullIfButFail);
			result = resp2Result(response,what);
		} catch (IOException e) {
			if(sFailCallback != null) sFailCallback.occurIOException(e);
		}
		return result;
	}
	private static Response req2Resp(Build builder, Request request,boolean isNull) throws IOException {
		// A per-call Build is applied to a clone, so its timeouts or cache never change the shared
		// client.
		OkHttpClient c = (builder == null) ? sClient : builder.build(sClient.clone());
		Response response = c.newCall(request).execute();
		// The failure callback and dropping the response happen only while logging is on. With
		// logging off, a non-2xx response is returned and its body is read like a success.
		if(sIsOpenLog && !response.isSuccessful()) {
			if(sFailCallback != null) sFailCallback.resultCodeErr(response);
			if(isNull) {
				// The body is closed before the response is dropped so its connection is released.
				response.body().close();
				response = null;
			}
		}
		return response;
	}
	/**
	 * Chooses the conversion by the requested class. String and byte[] read the whole body, while
	 * InputStream and Reader leave it open for the caller to read and close. Any other class, a
	 * null response or a null body gives null.
	 */
	private static <T>T resp2Result(Response response,Class<T> what) throws IOException {
		T result = null;
		if (response != null) {
			ResponseBody responseBody = response.body();
			if (responseBody != null) {
				if (String.class == what) {
					result = (T) responseBody.string();
					if(sIsOpenLog) Log.d("resultData:", result.toString());
				}else if(byte[].class == what) {
					result = (T) responseBody.bytes();
				}else if(InputStream.class == what) {
					result = (T) responseBody.byteStream();
				}else if(Reader.class == what) {
					result = (T) responseBody.charStream();
				}
			}
		}
		return result;
	}
}
