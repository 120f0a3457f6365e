/*
 * SSL socket factory that delegates to a TLS context's factory and turns on TLSv1, TLSv1.1 and
 * TLSv1.2 on each socket returned by its five createSocket methods. The context uses
 * SystemTrustManager as its only trust manager and a new SecureRandom. Cipher-suite queries pass
 * straight to the delegate.
 */
package com.syledor.tapatalkpro.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TlsSocketFactory extends SSLSocketFactory
{
	private SSLSocketFactory delegate;

	public TlsSocketFactory()
	{
		// Any failure here is swallowed and leaves delegate null, so every later call on this
		// factory then throws NullPointerException.
		try
		{
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{new SystemTrustManager()}, new SecureRandom());
			delegate = sslContext.getSocketFactory();
		} catch(Exception ignored)
		{
		}
	}

	/**
	 * Null and non-SSL sockets come back unchanged; SSLSocket.setEnabledProtocols throws
	 * IllegalArgumentException if the platform does not support a listed version.
	 */
	private static Socket enableTlsProtocols(Socket socket)
	{
		if(null != socket)
		{
			if(socket instanceof SSLSocket)
				((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
		}
		return socket;
	}

	@Override
	public final Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		return enableTlsProtocols(delegate.createSocket(host, port));
	}

	@Override
	public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
	{
		return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public final Socket createSocket(InetAddress host, int port) throws IOException
	{
		return enableTlsProtocols(delegate.createSocket(host, port));
	}

	@Override
	public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
	 * socket also closes the underlying one.
	 */
	@Override
	public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public final String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public final String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}
}
