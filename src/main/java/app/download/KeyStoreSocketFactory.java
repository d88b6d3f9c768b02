/*
 * Supplies TLS sockets for the Apache HTTP client. Server certificates are checked against the
 * given key store, or the platform defaults when it is null, and layered sockets also go through
 * the inherited hostname verifier.
 */
package app.download;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 自定义SSL socket工厂，使用给定的KeyStore（为空时使用系统默认）校验服务器证书
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
    /**
     * This field initializer runs after the super constructor and before the rest of this
     * constructor.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    @SuppressWarnings("deprecation")
    public KeyStoreSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // No key managers are supplied, so no client certificate is presented.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A host name mismatch throws here, so a mismatched socket is never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }
}
