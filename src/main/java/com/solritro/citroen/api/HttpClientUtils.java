package com.solritro.citroen.api;

import com.solritro.citroen.http.AsyncHttpClient;
import com.solritro.citroen.http.HttpClient;

/**
 * Process-wide holder for one sync and one async HTTP client, each created on first use without
 * locking.
 */
public class HttpClientUtils {
    private static HttpClientUtils mHttpClientUtils;
    private HttpClient mHttp = null;
    private AsyncHttpClient mAsyncHttpClient = null;

    public static HttpClientUtils getInstance() {
        if (mHttpClientUtils == null)
            mHttpClientUtils = new HttpClientUtils();
        return mHttpClientUtils;
    }

    public HttpClient getHttpClient() {
        if (null == mHttp)
            mHttp = new HttpClient();
        return mHttp;
    }

    public AsyncHttpClient getAsyncHttpClient() {
        if (mAsyncHttpClient == null)
            mAsyncHttpClient = new AsyncHttpClient();
        return mAsyncHttpClient;
    }
}
