/*
 * Socket factory for commons-httpclient that wraps the JVM's default SSL socket factory in
 * LBSSLSocketFactory and limits each socket it returns to TLS 1.3 and 1.2. Each form builds a new
 * wrapper on every call.
 */
package com.ixtador.util;

import com.ixtador.core.net.LBSSLSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class TweakedSSLProtocolSocketFactory implements SecureProtocolSocketFactory{
	
	public Socket createSocket( String host, int port, InetAddress clientHost, int clientPort )throws IOException,UnknownHostException{
		SSLSocketFactory f = ( SSLSocketFactory )SSLSocketFactory.getDefault();
		f =(new LBSSLSocketFactory(f));
		SSLSocket ss =( SSLSocket )f.createSocket( host, port, clientHost, clientPort );
		// The protocols are set before the socket is returned, and so before its first handshake;
		// a JVM without TLSv1.3 support makes this call throw IllegalArgumentException.
		ss.setEnabledProtocols( new String[]{ "TLSv1.3", "TLSv1.2" } );
		return ss;
	}
	
	/**
	 * The form commons-httpclient 3.1 calls. LBSocket's own timeouts apply, not those of params.
	 */
	public Socket createSocket( String host, int port, InetAddress clientHost, int clientPort, HttpConnectionParams params )throws IOException,UnknownHostException{
		return createSocket( host, port, clientHost, clientPort );
	}
	
	public Socket createSocket( String host, int port ) throws IOException,UnknownHostException{
		SSLSocketFactory f = ( SSLSocketFactory )SSLSocketFactory.getDefault();
		f =(new LBSSLSocketFactory(f));
		SSLSocket ss =( SSLSocket )f.createSocket( host, port );
		ss.setEnabledProtocols( new String[]{ "TLSv1.3", "TLSv1.2" } );
		return ss;
	}
	
	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the SSL
	 * socket also closes that socket.
	 */
	public Socket createSocket( Socket socket, String host, int port, boolean autoClose )throws IOException,UnknownHostException{
		SSLSocketFactory f = ( SSLSocketFactory )SSLSocketFactory.getDefault();
		f =(new LBSSLSocketFactory(f));
		SSLSocket ss =( SSLSocket )f.createSocket( socket, host, port, autoClose );
		ss.setEnabledProtocols( new String[]{ "TLSv1.3", "TLSv1.2" } );
		return ss;
	}
}
