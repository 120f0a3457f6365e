/*
 * X509 trust manager that hands every check to the platform's default trust manager, which the
 * constructor builds once. Server and client chain checks and the accepted-issuer list all
 * delegate to it. Failures propagate unchanged; client failures and getAcceptedIssuers errors also
 * print a stack trace.
 */
package com.syledor.tapatalkpro.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SystemTrustManager implements X509TrustManager {
	private X509TrustManager defaultTrustManager = null;

	public SystemTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		super();
		try {
			KeyStore defaultTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());

			TrustManagerFactory tmFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising with a null KeyStore makes the factory use the system default trust
			// store.
			tmFactory.init((KeyStore) null);
			TrustManager[] certManagers = tmFactory.getTrustManagers();
			// With no managers the constructor fails; otherwise it takes the first one and casts
			// it, which throws ClassCastException if that one is not an X509TrustManager.
			if (certManagers.length == 0) {
				throw new NoSuchAlgorithmException("no trust manager found");
			}
			defaultTrustManager = (X509TrustManager) certManagers[0];
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
        	defaultTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException ce) {
			ce.printStackTrace();
			throw ce;
		}
    }

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			defaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException ce) {
			throw ce;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return defaultTrustManager.getAcceptedIssuers();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
