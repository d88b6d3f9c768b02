/*
 * Apache HttpClient-based NetworkClient that posts URL-encoded form data and returns the response
 * body. The constructor picks one of two pooled, thread-safe clients: one uses SslHelper's
 * client-certificate factory and 10-second timeouts, the other uses the library's default SSL
 * factory and 30-second timeouts, and neither retries. post runs on the caller's thread and
 * reports each handled outcome to the callback before returning.
 */
package com.dorbenia.mybusiness.util.network;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 基于Http实现的网络请求客户端
 */

public class NetworkHttpClient implements NetworkClient {

    protected HttpClient httpClient;
    /**
     * context is used only when useSsl is true, to load the certificate store from assets.
     */
    public NetworkHttpClient(Context context,boolean useSsl,String serverName) {
        httpClient = useSsl ? createSslClient(context) : createInsecureClient();
    }

    /**
     * Outcome codes belong to this class and are not HTTP statuses: 1 with the body on HTTP 200,
     * and -1 with null data otherwise, in which case the method also returns null. callback must
     * be non-null because it is called without a check.
     */
    @Override
    public String post(String url,List<BasicNameValuePair> params,ResponseCallback callback) {

        // 创建 http Post 请求

        HttpPost httpPost = new HttpPost(url);
        HttpResponse httpResponse = null;
        HttpEntity httpEntity = null;
        try {
            // A non-empty list is sent as is, and null becomes a new list. An empty list gets a
            // placeholder pair added in place, so an empty list passed in must be mutable, and the
            // caller sees the change.
            if (params == null) {
                params = new LinkedList<BasicNameValuePair>();
            }
            if (params.size() == 0) {
                params.add(new BasicNameValuePair("tempParam", "tempParam"));
            }
            // 设置User-Agent
            httpPost.addHeader("User-Agent", "Android");
            //设置参数·

            httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));


            // 发送请求
            httpResponse = httpClient.execute(httpPost);
            // 获取返回码
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                // Aborting closes the connection so that the unread body does not keep it checked
                // out of the pool.
                httpPost.abort();
                callback.onResponse(null,-1,"服务器无响应");
                return null;
            }
            // 获取返回数据
            httpEntity = httpResponse.getEntity();
            String data = EntityUtils.toString(httpEntity, "utf-8");
            callback.onResponse(data,1,"");
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            if (httpEntity != null) {
                try {
                    httpEntity.getContent().close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (!httpPost.isAborted()) {
                httpPost.abort();
            }

            callback.onResponse(null,-1,e.getMessage());
        }
        return null;
    }

    /**
     * If any exception occurs while building, this falls back to a DefaultHttpClient with library
     * defaults, which has none of the timeouts, ports or client certificate set below.
     */
    protected HttpClient createSslClient(Context context){
        try {
            SSLSocketFactory sf = SslHelper.createSocketFactory(context,"https://203.0.113.10");
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // Stale check tests a pooled connection before reuse, and TCP no-delay sends small
            // writes at once. Expect-continue sends an Expect: 100-continue header and waits
            // before sending the body.
            params.setBooleanParameter("http.connection.stalecheck", true);
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpProtocolParams.setUseExpectContinue(params, true);
            // 从连接池中取连接的超时时间
            ConnManagerParams.setTimeout(params, 1000 * 10);
            // 连接超时
            HttpConnectionParams.setConnectionTimeout(params, 1000 * 10);
            // 请求超时
            HttpConnectionParams.setSoTimeout(params, 1000 * 10);
            // 设置最大连接数
            ConnManagerParams.setMaxTotalConnections(params, 20);

            SchemeRegistry schReg = new SchemeRegistry();
            // These ports are defaults used only when a URL gives none: an https URL without a
            // port connects to 9703, and an http one to 8888.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8888));
            schReg.register(new Scheme("https", sf, 9703));
            ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(
                    params, schReg);
            DefaultHttpClient client = new DefaultHttpClient(connMgr, params);
            // With zero retries and no resending of sent requests, an I/O failure reaches post's
            // catch block at once.
            DefaultHttpRequestRetryHandler defaultHttpRequestRetryHandler = new DefaultHttpRequestRetryHandler(
                    0, false);
            client.setHttpRequestRetryHandler(defaultHttpRequestRetryHandler);
            return client;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new DefaultHttpClient();
    }

    @Override
    public void shutdown() {
        // Runs on a new thread, so this method returns before the connections are closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpClient.getConnectionManager().shutdown();
            }
        }).start();
    }

    /**
     * 创建http非安全链接
     */
    protected HttpClient createInsecureClient() {
        // Create and initialize HTTP parameters
        try {
            // The library's default SSL factory, not SslHelper's, so the asset certificate store
            // plays no part in this client.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            HttpProtocolParams.setUseExpectContinue(params, true);


            // 设置最大连接数
            ConnManagerParams.setMaxTotalConnections(params, 20);

            // 从连接池中取连接的超时时间
            ConnManagerParams.setTimeout(params, 1000 * 30);

            // 连接超时
            HttpConnectionParams.setConnectionTimeout(params, 1000 * 30);

            // 请求超时
            HttpConnectionParams.setSoTimeout(params, 1000 * 30);

            // Register the HTTP and HTTPS Schemes
            SchemeRegistry registry = new SchemeRegistry();
            // Defaults here differ from the SSL client: 8081 for http and 8443 for https when the
            // URL has no port.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8081));
            registry.register(new Scheme("https", sf, 8443));

            // Create an HttpClient with the ThreadSafeClientConnManager.
            // This connection manager must be used if more than one thread will
            // be using the HttpClient.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            DefaultHttpClient client = new DefaultHttpClient(ccm, params);
            DefaultHttpRequestRetryHandler defaultHttpRequestRetryHandler = new DefaultHttpRequestRetryHandler(
                    0, false);
            client.setHttpRequestRetryHandler(defaultHttpRequestRetryHandler);
            return client;
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

}
