/*
 * Builds the TLS pieces behind NetworkHttpClient's SSL client from a PKCS12 bundle, client.p12,
 * read from assets with a fixed password. The same store serves as key store, so the client
 * presents its certificate, and as trust store, so only servers chaining to certificates in it
 * pass. HostCheckTrustManager adds a validity check and a subject check. createSocketFactory loads
 * the store and wraps it in SslContextSocketFactory, whose constructor loads the asset again
 * through createSslContext.
 */
package com.dorbenia.mybusiness.util.network;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Ssl帮助类
 */

public class SslHelper {
    /**
     * Returns null on any failure, including a missing asset. A load error is only printed, so the
     * later steps see an unloaded store, and any exception they throw is caught below.
     */
    public static SSLContext createSslContext(Context ctx,String serverUrl) {
        SSLContext sslContext = null;
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in= ctx.getResources().getAssets().open("client.p12");
            try {
                store.load(in, "123456".toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    in.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            sslContext = SSLContext.getInstance("TLS");

            //初始化信任库
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(store);

            KeyManagerFactory keyManagerFactory //从证书中获取一个密钥管理器
                    = KeyManagerFactory.getInstance("X509");
            // The password that opened the store must also unlock its private keys.
            keyManagerFactory.init(store,"123456".toCharArray());
            sslContext.init(keyManagerFactory.getKeyManagers(),
                    new TrustManager[]{new HostCheckTrustManager(store,serverUrl)},null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sslContext;
    }
    /**
     * Returns null if one of the caught checked exceptions is thrown, for example when the asset
     * is missing; runtime exceptions pass to the caller.
     */
    public static SSLSocketFactory createSocketFactory(Context ctx, String serverUrl) {
        SSLSocketFactory socketFactory = null;
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in= ctx.getResources().getAssets().open("client.p12");
            try {
                store.load(in, "123456".toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    in.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            socketFactory = new SslContextSocketFactory(store,"123456",ctx,serverUrl);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socketFactory;
    }

    /**
     * Apache socket factory whose sockets all come from createSslContext's context. The parent
     * constructor still needs the store and password, but the overrides below bypass the parent's
     * own context.
     */
    public static class SslContextSocketFactory extends SSLSocketFactory {
        SSLContext sslContext;

        public SslContextSocketFactory(KeyStore truststore,
                                       String password, Context ctx, String serverUrl)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore,password);
            // Loads the asset again and builds the context that every socket created below comes
            // from.
            sslContext = SslHelper.createSslContext(ctx,serverUrl);
        }

        @Override
        public Socket connectSocket(Socket sock, String host, int port,
                                    InetAddress localAddress, int localPort, HttpParams params)
                throws IOException, UnknownHostException, ConnectTimeoutException {

            // Both timeouts come from the request params, which give 10 seconds each for the
            // client built by createSslClient; a value of zero means wait indefinitely.
            int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
            int soTimeout = HttpConnectionParams.getSoTimeout(params);

            InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
            SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock
                    : createSocket());

            // Binds only when a local address or port is requested. A negative port becomes 0 so
            // the system picks one, meaning localPort -1 with an address binds that address on any
            // port.
            if ((localAddress != null) || (localPort > 0)) {
                // we need to bind explicitly
                if (localPort < 0)
                    localPort = 0; // indicates "any"

                InetSocketAddress isa = new InetSocketAddress(localAddress,
                        localPort);
                sslsock.bind(isa);
            }

            // The TLS handshake does not start here; SSLSocket runs it on the first read or write.
            sslsock.connect(remoteAddress, connTimeout);
            sslsock.setSoTimeout(soTimeout);
            return sslsock;

        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public boolean equals(Object obj) {
            // Every instance equals every other, which matches hashCode below, since that uses
            // only the class.
            return (obj != null && obj.getClass().equals(
                    SslContextSocketFactory.class));
        }

        @Override
        public int hashCode() {
            return SslContextSocketFactory.class.hashCode();
        }

        @Override
        public boolean isSecure(Socket socket) throws IllegalArgumentException {
            return true;
        }

    }

    /**
     * Wraps the platform's default trust manager for the given store and adds checks on the
     * server's leaf certificate.
     */
    public static class HostCheckTrustManager implements X509TrustManager {
        private X509TrustManager defaultTrustManager = null;
        private String expectedHost;
        public HostCheckTrustManager(KeyStore keyStore,String serverUrl) throws NoSuchAlgorithmException,
                KeyStoreException {
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            expectedHost=serverUrl;
            TrustManager tms[] = tmf.getTrustManagers();
            // Only the first trust manager is kept, and an empty result makes construction fail.
            if (tms.length == 0) {
                throw new NoSuchAlgorithmException("no trust manager found");
            }
            this.defaultTrustManager = (X509TrustManager) tms[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            this.defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // For a non-empty chain, the chain must pass the default manager, the leaf must be
            // within its validity dates, and its subject DN text must contain expectedHost as a
            // plain substring. The match uses the whole serverUrl string as passed in, so a DN
            // without that exact text fails. A null or empty chain goes straight to the default
            // manager.
            if (chain != null && chain.length > 0) {
                // 证书链须由信任库签发
                this.defaultTrustManager.checkServerTrusted(chain, authType);
                chain[0].checkValidity();
                // 证书主题必须包含目标服务器地址
                String dn = chain[0].getSubjectDN()
                        .getName();
                // If either string is null, the subject check is skipped and only the earlier
                // checks apply.
                if (dn != null && expectedHost != null) {
                    if (!dn.contains(expectedHost)) {
                        throw new CertificateException("不是目标服务器返回数据");
                    }
                }

            } else {
                this.defaultTrustManager.checkServerTrusted(chain, authType);
            }

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Issuers come from the store that the default manager was built on.
            return defaultTrustManager.getAcceptedIssuers();
        }

    }
}
