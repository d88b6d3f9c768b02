/*
 * Settings for ClientCache: key picks the cached client, and the other fields build a new one.
 */
package com.dorbenia.mybusiness.util.network;

import android.content.Context;

/**
 * 网络请求客户端配置信息
 */

public class ClientConfig {
    int key;
    /**
     * 服务名称
     */
    public String serverName;
    /**
     * Ssl
     */
    public boolean useSsl;

    public Context context;
}
