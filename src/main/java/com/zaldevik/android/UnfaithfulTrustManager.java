/*
 * X509 trust manager that sends client and server certificate checks to the platform's default
 * X509 trust manager. For each check, defaultTrustManager builds a trust manager factory on the
 * system key store and returns its first X509TrustManager. Failure in that lookup is rethrown as a
 * CertificateException. getAcceptedIssuers returns a shared empty array.
 */
package com.zaldevik.android;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 *
 * A trust manager that checks certificates with the platform's default trust manager.
 *
 */
public class UnfaithfulTrustManager implements X509TrustManager {

	/**
	 * Zero-length and shared, so callers receive the same empty array on every call.
	 */
	private static final X509Certificate[] _wtfIssuers = new X509Certificate[] { };

    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificate
            // store.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory returns no X509TrustManager at all.
        throw new CertificateException("No default trust manager");
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // A new factory and trust manager are built for each check; nothing is cached between
        // calls.
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _wtfIssuers;
    }
}
