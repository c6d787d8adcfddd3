// Stand-in for KJFrame's HttpParams (not served by Maven Central): the string form fields of a
// request. Null keys or values are refused with a NullPointerException, as the map does.
package org.kymjs.kjframe.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpParams {

    private final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>(8);

    public HttpParams() {
    }

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    /** "?k1=v1&k2=v2…" without encoding, in the map's order; "" when there are no fields. */
    public StringBuilder getUrlParams() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            sb.append(first ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }
        return sb;
    }

    /** The fields as they are, for KJHttp to send (not a KJFrame member). */
    public Map<String, String> getFields() {
        return urlParams;
    }
}
