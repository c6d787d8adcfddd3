// Stand-in for KJFrame's KJHttp (not served by Maven Central): posts form fields with
// java.net.HttpURLConnection on a worker thread (so the http.proxyHost/http.proxyPort system
// properties apply) and hands the result to the HttpCallBack on the main looper.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class KJHttp {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "KJHttp");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * The config is stored but never read, so no HttpConfig setting, such as the cache time, takes
     * effect here, unlike KJFrame's KJHttp, which works from its config.
     */
    private final HttpConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());

    public KJHttp(HttpConfig config) {
        this.config = config;
    }

    /** Posts the fields url-encoded as a form; onPreStart runs here, before this returns. */
    public void post(final String url, final HttpParams params, final HttpCallBack callback) {
        if (callback != null) {
            callback.onPreStart();
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                execute(url, params, callback);
            }
        });
    }

    private void execute(String url, HttpParams params, final HttpCallBack callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = formBody(params).getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            final int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                final String msg = code + " " + conn.getResponseMessage();
                deliverFailure(callback, code, msg);
                return;
            }
            final Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null && h.getValue() != null && !h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            final byte[] data;
            try (InputStream in = conn.getInputStream()) {
                data = in.readAllBytes();
            }
            if (callback == null) {
                return;
            }
            callback.onSuccessInAsync(data);
            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onSuccess(headers, data);
                    } finally {
                        callback.onFinish();
                    }
                }
            });
        } catch (Exception e) {
            deliverFailure(callback, -1, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliverFailure(final HttpCallBack callback, final int code, final String msg) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onFailure(code, msg);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    private static String formBody(HttpParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getFields().entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
