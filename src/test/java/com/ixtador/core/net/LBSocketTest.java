/*
 * Checks that LBSocket applies the read and connect timeouts taken from system properties, and
 * that the SSL socket factories work over it against local TLS servers. A PKCS12 key pair is
 * generated once with the JDK's keytool. It is loaded into one shared SSLContext that both serves
 * the self-signed certificate and trusts it. The timeout properties are cleared after every test,
 * so each test sets only the ones it needs.
 */
package com.ixtador.core.net;

import static org.junit.Assert.*;

import com.ixtador.util.TweakedSSLProtocolSocketFactory;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LBSocket's timeouts, and the SSL factories over a local server whose self-signed key keytool
 * makes.
 */
public class LBSocketTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private static SSLContext context;

	@BeforeClass
	public static void makeKey() throws Exception {
		File store = File.createTempFile("lbsocket", ".p12");
		// createTempFile only reserves a unique name. The empty file is removed so that keytool
		// creates the keystore itself instead of trying to read an empty one.
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-keystore", store.getPath(), "-storetype", "PKCS12",
				"-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// A nonzero exit means no key was made, and the test stops here rather than failing later
		// while loading the store.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		// The same store feeds both the key and trust managers, so clients using this context
		// accept the server's self-signed certificate.
		tmf.init(keys);
		context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
	}

	@After
	public void clearTimeouts() {
		// Clearing both properties keeps a timeout set in one test from reaching sockets created
		// in the next test in the same JVM.
		System.clearProperty(LBSocket.SO_READ_TIMEOUT);
		System.clearProperty(LBSocket.SO_CONNECT_TIMEOUT);
	}

	@Test(timeout = 10000)
	public void connectAndReadGiveUpAfterTheConfiguredTimeouts() throws Exception {
		// Sets a 200 ms read timeout and a 300 ms connect timeout. The server socket has a backlog
		// of one and never accepts. The first connect still completes through the queue, but
		// reading from it gets no data and times out after 200 ms.
		System.setProperty(LBSocket.SO_READ_TIMEOUT, "200");
		System.setProperty(LBSocket.SO_CONNECT_TIMEOUT, "300");
		ServerSocket silent = new ServerSocket(0, 1, LOOPBACK);
		List<Socket> queued = new ArrayList<Socket>();
		try {
			// The constructor connects at once and sets SO_TIMEOUT from the read property, as the
			// check for 200 shows.
			Socket socket = new LBSocket(LOOPBACK, silent.getLocalPort());
			queued.add(socket);
			assertEquals(200, socket.getSoTimeout());
			try {
				socket.getInputStream().read();
				fail();
			} catch (SocketTimeoutException e) {
			}
			// the accept queue of one fills up; the next connect then waits for nothing but its timeout
			for (int i = 0; i < 10; i++) {
				// This covers the no-argument constructor with connect(SocketAddress). Each socket
				// is added to the list before it connects, so it is closed even if its connect
				// times out.
				LBSocket next = new LBSocket();
				queued.add(next);
				next.connect(new InetSocketAddress(LOOPBACK, silent.getLocalPort()));
			}
			// This is reached only if all ten extra connects succeed without a timeout.
			fail("the full queue kept accepting");
		} catch (SocketTimeoutException e) {
			// The first looped socket is added before its connect runs. A size over one therefore
			// shows the timeout came from a connect in the loop, not from the first socket's read.
			assertTrue(queued.size() > 1);
		} finally {
			for (Socket s : queued) s.close();
			silent.close();
		}
	}

	@Test(timeout = 10000)
	public void sslRunsOverAnLBSocketWithItsReadTimeout() throws Exception {
		System.setProperty(LBSocket.SO_READ_TIMEOUT, "3000");
		// The server thread accepts one connection, reads a byte and writes back that value plus
		// one. It swallows errors, so a failed handshake shows up on the client side or as the
		// test timeout.
		final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, LOOPBACK);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					s.getOutputStream().write(s.getInputStream().read() + 1);
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		// LBSSLSocketFactory wraps the context's socket factory. The 3000 ms read timeout on the
		// result shows that the LBSocket settings carry through. Writing 41 and reading back 42
		// shows the handshake and both directions work.
		Socket ssl = new LBSSLSocketFactory(context.getSocketFactory()).createSocket("localhost", server.getLocalPort());
		try {
			assertEquals(3000, ssl.getSoTimeout());
			ssl.getOutputStream().write(41);
			assertEquals(42, ssl.getInputStream().read());
		} finally {
			ssl.close();
			server.close();
		}
	}

	@Test(timeout = 10000)
	public void tweakedFactoryGivesCommonsHttpClientATlsConnection() throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		// The server allows only TLSv1.2 and answers with the protocol of the negotiated session,
		// so the body reports what the client agreed to.
		server.setHttpsConfigurator(new HttpsConfigurator(context) {
			public void configure(HttpsParameters params) {
				SSLParameters ssl = context.getDefaultSSLParameters();
				ssl.setProtocols(new String[] {"TLSv1.2"});
				params.setSSLParameters(ssl);
			}
		});
		server.createContext("/", exchange -> {
			byte[] body = ((HttpsExchange) exchange).getSSLSession().getProtocol().getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The JVM default SSLContext is replaced with the test's context so the self-signed
		// certificate is trusted. TweakedSSLProtocolSocketFactory is registered for https in
		// Commons HttpClient. Both changes are global, so finally restores the previous default
		// and removes the registration.
		SSLContext before = SSLContext.getDefault();
		SSLContext.setDefault(context);
		Protocol.registerProtocol("https", new Protocol("https", (ProtocolSocketFactory) new TweakedSSLProtocolSocketFactory(), 443));
		try {
			GetMethod get = new GetMethod("https://localhost:" + server.getAddress().getPort() + "/");
			assertEquals(200, new HttpClient().executeMethod(get));
			assertEquals("TLSv1.2", get.getResponseBodyAsString());
		} finally {
			Protocol.unregisterProtocol("https");
			SSLContext.setDefault(before);
			server.stop(0);
		}
	}
}
