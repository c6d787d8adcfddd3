// Stand-in for KJFrame's HttpConfig (not served by Maven Central): settings of a KJHttp; this
// stand-in keeps no cache, so cacheTime is only stored.
package org.kymjs.kjframe.http;

public class HttpConfig {

    /** Minutes a response may be cached. */
    public int cacheTime = 5;

    public HttpConfig() {
    }
}
