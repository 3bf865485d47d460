/*
 * Produces TLS sockets by delegating to a wrapped SSLSocketFactory, either the platform default or
 * one passed in. For the host-and-port and address-and-port overloads it first opens a plain
 * LBSocket, which sets its read timeout from the SO_READ_TIMEOUT system property (45000 ms if
 * unset), and then layers TLS over that connection.
 */
package com.ixtador.core.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

public final class  LBSSLSocketFactory extends SSLSocketFactory{

  private SSLSocketFactory factory;

  public LBSSLSocketFactory() {
    this.factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
  }

  public LBSSLSocketFactory(final SSLSocketFactory factoryObj) {
    this.factory = factoryObj;
  }

  public String[] getDefaultCipherSuites() {
    return this.factory.getDefaultCipherSuites();
  }

  public String[] getSupportedCipherSuites() {
    return this.factory.getSupportedCipherSuites();
  }

  public Socket createSocket() throws IOException {
    return this.factory.createSocket();
  }

  public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
    return this.factory.createSocket(socket,host,port,autoClose);
  }

  public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
    // autoClose true means closing the returned TLS socket also closes the plain LBSocket beneath
    // it.
    return this.factory.createSocket(getSocket(host,port,null),host,port,true);
  }

  public Socket createSocket(final String remoteHost, final int remotePort, final InetAddress localInetAddress, final int localPort) throws IOException, UnknownHostException {
    return this.factory.createSocket(getSocket(remoteHost,remotePort,localInetAddress),remoteHost,remotePort,true);
  }

  public Socket createSocket(final InetAddress inetAddress, final int port) throws IOException {
    // The TLS layer gets the name from inetAddress.getHostName(), which may need a reverse lookup
    // when the address was built without a name.
    return this.factory.createSocket(getSocket(inetAddress,port),inetAddress.getHostName(),port,true);
  }

  public Socket createSocket(final InetAddress remoteInetAddress, final int remotePort, final InetAddress localInetAddress, final int localPort) throws IOException {
    // Delegated straight to the wrapped factory, so this socket gets none of LBSocket's timeouts.
    return this.factory.createSocket(remoteInetAddress,remotePort,localInetAddress,localPort);
  }

  private Socket getSocket(final String host, final int port, final InetAddress localAddr) throws IOException {
    // Local port 0 lets the system pick a free port.
    return new LBSocket(host, port, localAddr, 0);
  }

  private Socket getSocket(final InetAddress addr, final int port) throws IOException {
    return new LBSocket(addr,port);
  }
}
