/*
 * Keeps one NetworkClient per integer key for the whole process. obtainClient returns the cached
 * client for a config's key, or builds one through createClient and stores it. disposeAll shuts
 * every cached client down but leaves them cached, and only clear empties the cache.
 */
package com.dorbenia.mybusiness.util.network;

import android.util.SparseArray;

/**
 * 实现客户端缓存
 */

public class ClientCache {
    private static ClientCache instance;

    public static ClientCache getInstance() {
        if (instance == null) {
            synchronized (ClientCache.class) {
                if (instance == null) {
                    instance = new ClientCache();
                }
            }
        }
        return instance;
    }

    private SparseArray<NetworkClient> clients = new SparseArray<NetworkClient>();


    private ClientCache() {
    }

    public NetworkClient getClient(int key) {
        if (clients == null)
            return null;
        return clients.get(key);
    }

    /**
     * Lookup uses only config.key: a second config with the same key but different settings gets
     * the first client back.
     */
    public NetworkClient obtainClient(ClientConfig config) {

        NetworkClient httpClient = clients.get(config.key);
        if (httpClient == null) {
            httpClient = createClient(config);
            clients.put(config.key, httpClient);
        }
        return httpClient;
    }

    public void clear() {
        clients.clear();
    }


    public void onNetworkStateChanged(boolean active) {
    }

    /**
     * Subclasses can override this factory to build a different client type.
     */
    protected NetworkClient createClient(ClientConfig config){
        return new NetworkHttpClient(config.context,config.useSsl,config.serverName);
    }

    /**
     * 销毁,关闭所有请求
     */
    public void disposeAll() {
        if (clients != null) {
            for (int i = 0; i < clients.size(); i++) {
                clients.get(clients.keyAt(i)).shutdown();
            }
        }
    }
}
