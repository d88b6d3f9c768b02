/*
 * Runs NetworkClient posts off the calling thread: each call starts a new thread that posts
 * synchronously and forwards the response to a ResultHandler. The handler therefore runs on that
 * worker thread, not the caller's, and it must be non-null because it is called without a check.
 */
package com.dorbenia.mybusiness.util.network;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 封装异步请求类
 */

public class AsyncRequests {
    public interface ResultHandler{
        void onResult(String serverData, int code,String errorMessage);
    }
    /**
     * The endpoint is baseUrl with queryAppInfo appended as is, so a base ending in /api/ gives
     * /api/queryAppInfo; postRequest below posts to its url unchanged.
     */
    public static void queryAppInfo(final String baseUrl,
                                    final NetworkClient client,
                                    final List<BasicNameValuePair> params,
                                    final ResultHandler handler) {
        if(client==null){
            return ;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.post(baseUrl+"queryAppInfo", params, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onResponse(String serverData, int code,String message) {
                        handler.onResult(serverData,code,message);
                    }
                });
            }
        }).start();
    }

    /**
     * 直接发送请求
     */
    public static void postRequest(final String url,
                                    final NetworkClient client,
                                    final List<BasicNameValuePair> params,
                                    final ResultHandler handler) {
        // A null client drops the request silently in both methods, and the handler is never
        // called.
        if(client==null){
            return ;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.post(url, params, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onResponse(String serverData, int code,String message) {
                        handler.onResult(serverData,code,message);
                    }
                });
            }
        }).start();
    }
}
