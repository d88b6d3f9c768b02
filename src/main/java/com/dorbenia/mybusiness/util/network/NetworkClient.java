/*
 * Contract for a client that posts form parameters to a URL, reports the outcome through
 * ResponseCallback, and can release its connections.
 */
package com.dorbenia.mybusiness.util.network;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 封装网络请求
 */
public interface NetworkClient {
    interface ResponseCallback {
        void onResponse(String serverData, int code,String message);
    }

    String post(String url,
                List<BasicNameValuePair> params,
                ResponseCallback responseCallback);
    void shutdown();
}
