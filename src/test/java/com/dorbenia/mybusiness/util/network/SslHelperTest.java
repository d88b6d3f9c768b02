/*
 * Checks that HostCheckTrustManager accepts a server certificate only when it is both in the given
 * key store and issued for the given host name. Certificates come from PEM files under /certs/ in
 * the test resources; rejection must surface as CertificateException, and acceptance means the
 * call returns.
 */
package com.dorbenia.mybusiness.util.network;

import org.junit.Test;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import static org.junit.Assert.fail;

public class SslHelperTest {
    private static X509Certificate certificate(String name) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(SslHelperTest.class.getResourceAsStream("/certs/" + name + ".pem"));
    }

    @Test
    public void serverMustBeTrustedByTheStoreAndNamed() throws Exception {
        X509Certificate trusted = certificate("trusted");
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty store; a KeyStore must be loaded before entries can be
        // set.
        store.load(null, null);
        store.setCertificateEntry("server", trusted);
        SslHelper.HostCheckTrustManager manager = new SslHelper.HostCheckTrustManager(store, "localhost");
        manager.checkServerTrusted(new X509Certificate[]{trusted}, "ECDHE_ECDSA");
        // self-signed for the same host, but not from the store
        try {
            manager.checkServerTrusted(new X509Certificate[]{certificate("rogue")}, "ECDHE_ECDSA");
            fail("trusted a certificate from outside the store");
        } catch (CertificateException expected) {
        }
        try {
            // Same trusted certificate, but this manager expects example.test.
            new SslHelper.HostCheckTrustManager(store, "example.test").checkServerTrusted(new X509Certificate[]{trusted}, "ECDHE_ECDSA");
            fail("trusted a certificate for another host");
        } catch (CertificateException expected) {
        }
    }
}
