package com.ixtador.core.net;

import com.ixtador.util.ILogger;
import com.ixtador.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

/**
 * Every constructor sets the read timeout from the SO_READ_TIMEOUT system property.
 * connect(SocketAddress) takes its timeout from SO_CONNECT_TIMEOUT. Both default to
 * DEFAULT_TIMEOUT.
 */
public final class LBSocket extends Socket {
    private static final ILogger log = new Logger(LBSocket.class.getName());
  /**
   * In milliseconds, as setSoTimeout and connect expect, so 45000 is 45 seconds.
   */
  public static final int DEFAULT_TIMEOUT = 45000;
  public static final String SO_CONNECT_TIMEOUT = "SO_CONNECT_TIMEOUT";
  public static final String SO_READ_TIMEOUT = "SO_READ_TIMEOUT";
  
  /**
	 * default constructor
   * @throws SocketException
	 */
  public LBSocket() throws SocketException {
    super();
    setReadTimeOut();
  }
  
  public LBSocket(final Proxy proxy) throws SocketException {
    super(proxy);
    setReadTimeOut();
  }
  
  protected LBSocket(final SocketImpl impl) throws SocketException {
    super(impl);
    setReadTimeOut();
  }
  
  /**
   * Constructor. Creates a streaming socket and connects it to the specified
   * port number on the named host.
   * @param host The host to connect to
   * @param port The port number to connect to
   * @throws UnknownHostException - if the IP address of the host could not be
   * determined
   * @throws IOException - if an I/O error occurs during connection
   */
  public LBSocket(final String host, final int port) throws UnknownHostException, IOException {
    super(host, port);
    setReadTimeOut();
  }
  
  
  
  
  /**
   * @see java.net.Socket#Socket(java.net.InetAddress, int)
   */
  public LBSocket(final InetAddress address, final int port) throws IOException {
    super(address, port);
    setReadTimeOut();
  }
  
  /**
   * @see java.net.Socket#Socket(java.lang.String, int, java.net.InetAddress, int)
   */
  public LBSocket(final String host, final int port, final InetAddress localAddr, final int localPort) throws IOException {
    super(host, port, localAddr, localPort);
    setReadTimeOut();
  }
  
  /**
   * @see java.net.Socket#Socket(java.net.InetAddress, int, java.net.InetAddress, int)
   */
  public LBSocket(final  InetAddress address, final  int port, final InetAddress localAddr, int localPort) throws IOException {
    super(address, port, localAddr, localPort);
    setReadTimeOut();

  }

  
  public void connect(final SocketAddress endpoint) throws IOException {
    // The property is read on each call and parsed with Integer.parseInt, so a non-numeric value
    // throws NumberFormatException. A value of 0 means no connect timeout.
    connect(endpoint,Integer.parseInt(System.getProperty(SO_CONNECT_TIMEOUT,String.valueOf(DEFAULT_TIMEOUT))));
  }
  
  
  private void setReadTimeOut() throws SocketException {
    // Read once per socket. For example, -DSO_READ_TIMEOUT=60000 gives 60 seconds, and 0 blocks
    // reads indefinitely.
    setSoTimeout(Integer.parseInt(System.getProperty(SO_READ_TIMEOUT,String.valueOf(DEFAULT_TIMEOUT))));
  }
  
}
