/*
 * Hands out one shared synchronous and one shared asynchronous HTTP client. Each is created on
 * first request and reused afterwards, so all callers work with the same client object.
 */
package com.solritro.citroen.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

public class HttpClientUtils {
    private static HttpClientUtils mHttpClientUtils;
    private SyncHttpClient mHttp = null;
    private AsyncHttpClient mAsyncHttpClient = null;

    public static HttpClientUtils getInstance() {
        if (mHttpClientUtils == null)
            mHttpClientUtils = new HttpClientUtils();
        return mHttpClientUtils;
    }

    public SyncHttpClient getHttpClient() {
        if (null == mHttp)
            mHttp = new SyncHttpClient();
        return mHttp;
    }

    /**
     * CarModelInfoAPI sends all of its requests through this one asynchronous client.
     */
    public AsyncHttpClient getAsyncHttpClient() {
        if (mAsyncHttpClient == null)
            mAsyncHttpClient = new AsyncHttpClient();
        return mAsyncHttpClient;
    }
}
