/*
 * Apache HttpClient socket factory. Its layered sockets are opened by Android's
 * SSLCertificateSocketFactory, given the target host for SNI, and checked with a strict hostname
 * verifier before being returned. Plain createSocket() instead draws from a TLS SSLContext set up
 * with a SystemTrustManager.
 */
package com.syledor.tapatalkpro.util;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * SSLSocketFactory that sets up SNI and verifies the hostname of layered sockets.
 */
public final class CompatSSLSocketFactory extends SSLSocketFactory {
    /**
     * Strict matching lets a wildcard cover only one label: *.a.com matches b.a.com but not
     * c.b.a.com.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new StrictHostnameVerifier();
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public CompatSSLSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        SystemTrustManager trustManager = new SystemTrustManager();
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return  sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        if (autoClose) {
            // the plain socket is not used
            socket.close();
        }
        // create and connect SSL socket, hostname verification follows below
        final SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        // Opens a new connection to the host and port rather than wrapping the given socket,
        // resolving the host name here.
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(InetAddress.getByName(host), port);

        // set up SNI before the handshake
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Setters added in API 17, can just call normally.
            sslSocketFactory.setHostname(ssl, host);
        } else {
            try {
                // Below API 17 setHostname is looked up by reflection on the socket's class; if it
                // is missing or throws, the socket continues without SNI.
                ssl.getClass().getMethod("setHostname", String.class).invoke(ssl, host);
            } catch (Exception e) {
            }
        }

        // verify hostname and certificate
        SSLSession session = ssl.getSession();
        // getSession runs the handshake if it has not run, and a failed handshake yields an
        // invalid session that fails this check; the socket is closed before the throw so it is
        // not left open.
        if (!HOSTNAME_VERIFIER.verify(host, session)) {
            ssl.close();
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }

        return ssl;
    }
}
