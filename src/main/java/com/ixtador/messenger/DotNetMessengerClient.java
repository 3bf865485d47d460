/*
 * Calls a SOAP service named BLLMessenger through Apache Axis and pools its clients per WSDL URL.
 * getClient hands out an idle client from the URL's pool or builds a new one; when the pool has
 * reached MAX_CONNECTIONS, it first waits up to CONNECTION_TIMEOUT. Each invoke converts its
 * arguments, sends them through the client's single Axis Call and maps SOAP faults to
 * IxtaDorException subtypes. In its finally it marks the client free, which wakes one queued
 * waiter for that URL. Parsed WSDL is cached per URL, so only the first successful client for a
 * URL fetches it.
 */
package com.ixtador.messenger;

import com.ixtador.error.AuthenticationException;
import com.ixtador.error.ConversionException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.ValidationException;
import com.ixtador.util.InteropConverter;
import com.ixtador.util.Logger;
import com.ixtador.util.Util;

import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.wsdl.gen.Parser;

/** This class contains an implimentation of <code>Messenger</code> 
 *  client that talks to <code>DotNetMessengerServer</code> using SOAP.
 */

public class DotNetMessengerClient implements Messenger
{
  /**
   * The WSDL must declare these service, port and operation names; Service and createCall look
   * them up in the parsed document.
   */
  public static final QName    serviceQName = new QName("http://tempuri.org/","BLLMessenger");
  public static final QName    methodQName  = new QName("invoke");
  public static final QName             portQName = new QName("BLLMessengerSoap");
  /**
   * Volatile because getClient sets it on one thread while others read it during pool scans; this
   * flag is the only mark that a client is taken.
   */
  private volatile boolean busy;

  /**
   * Both come from fixed helpers: 20 clients per URL and a 2000 ms wait.
   */
  public static final int        MAX_CONNECTIONS = initMaxConnections();
  public static final long       CONNECTION_TIMEOUT = initConnectionTimeout();
  /**
   * callCache maps a WSDL URL to the Vector of its clients; serverLocks maps a URL to a Vector of
   * WeakReferences to callers waiting for one.
   */
  protected static final Hashtable callCache = new Hashtable();
  protected static Hashtable serverLocks  = new Hashtable();
  protected Call call;
  /**
   * Argument array for the six-argument invoke, rebuilt on each call under that method's lock.
   */
  private Object[] params;
  protected String wsdlUrl;
  private static final Logger log = new Logger(DotNetMessengerClient.class.getName());
  /**
   * Holds one parsed WSDL per URL, shared by all clients; lookup and insert happen under its lock,
   * so concurrent constructors fetch a URL once.
   */
  private static Hashtable cachedParsers = new Hashtable();

  public DotNetMessengerClient(String url) throws IxtaDorException {
    this.wsdlUrl = url;
    Parser p = null;
    
    synchronized(cachedParsers) {
      p  = (Parser) cachedParsers.get(url);
      if (p == null) {
	
	log.info("Creating a new Parser for " + url);
	p = new Parser();
	try  {
	  // Fetches and parses the WSDL. A failure throws before the cache put, so the next
	  // constructor for that URL tries again.
	  p.run(url);
	} catch (Exception e) {
	  log.error("Yikes, a "  + e +  " exception occured when trying to fetch the WSDL file");
	  throw new IxtaDorException(getClass(), "Can't seem to contact the server represented by " + url, "error");
	}
	cachedParsers.put(url, p);
      }
    }
    
    try {
      Service s = new Service(p, serviceQName);
      call = s.createCall(portQName, methodQName);
      // The client starts free; getClient marks it busy before adding it to the pool.
      busy = false;
    } catch (Exception e) {
      log.error("Problems creating SOAP call : " + e.toString());
      throw new IxtaDorException(getClass(),"Cannot contact SOAP server as " + e,"error");
    }
  }

  public boolean isbusy() 
  {
    return busy;  
  }
  
  /**
   * Called from both invokes' finally blocks, so a client is released and one waiter is woken even
   * when the call fails.
   */
  protected void free() {
    busy = false;
    log.info(Thread.currentThread().getName() + " : Free");
    notifyConsumer(wsdlUrl);
  }

  protected void setbusy() {
    busy = true;
    log.info(Thread.currentThread().getName() + " : Busy");
  }

  /**
   * Sends username, password, class, method, order id and argument array, and expects back a
   * two-column String array, which fetchHashtable turns into key/value pairs.
   */
  public synchronized Hashtable invoke(String serverUsername, String serverPass,
                                          String className, String methodName, int orderId,
                                          Object[] methodParams) throws IxtaDorException {
    
    Hashtable ret = new Hashtable();
    params = new Object[6];
    
    // A null or empty argument list is sent as an empty array, never null.
    if (methodParams != null && methodParams.length > 0)
      params[5] = methodParams;
    else {
      params[5] = new Object[0];
    }

    params[0] = serverUsername;
    params[1] = serverPass;
    params[2] = className;
    params[3] = methodName;
    params[4] = new Integer(orderId);
    try
    {
      ret = fetchHashtable ((String[][]) call.invoke (params));
    } catch (AxisFault f) {
      // throwAppropriateException throws on every path, so a fault never returns the empty table.
      throwAppropriateException(f);
    } catch (RemoteException re) {
      log.error("Can't communicate with server : " + re);
      throw new IxtaDorException(getClass(),"Can't communicate with server : " + re,"error");
    } finally {
      free();
    }
    return ret;
  }

  
  /**
   * Not synchronized, unlike the other invoke; only the busy flag set by getClient keeps two
   * callers off the same Call.
   */
  public Object invoke(String className,String methodName,Vector params) throws IxtaDorException{
    //sets the applicable  parameters etc.
    log.info(" Inside Invoke");
    Object ret = null;
    try{
	  int size = params.size();
	  Object[] paramsArr = new Object[size];
	  for(int i = 0; i < size; i++)
	  {
	    MessengerParameter ms =(MessengerParameter)params.elementAt(i);
	    Class paramclass = ms.getType();
	    Object paramvalue = ms.getValue();
	    // Primitive types arrive as String values and are parsed into wrappers: int.class with
	    // "42" becomes Integer 42. A non-numeric string throws NumberFormatException, which
	    // neither catch handles, so it escapes after free runs.
	    if(ms.getType() == int.class)
		{
	      paramsArr[i] = new Integer((String)paramvalue);
	    }
	    else if(ms.getType() == long.class)
		{
	      paramsArr[i] = new Long((String)paramvalue);
		}
		else if(ms.getType() == double.class)
		{
	      paramsArr[i] = new Double((String)paramvalue);
		}
		else if (ms.getType() == boolean.class)
		{
	      paramsArr[i] = new Boolean((String)paramvalue);
		}
		else if(ms.getType() == float.class)
		{
	      paramsArr[i] = new Float((String)paramvalue);
		}
		else if(paramclass.equals(Vector.class))
		{
	      // Vectors and Hashtables are sent as XML strings built by InteropConverter.
	      paramsArr[i] = InteropConverter.getXMLFromVector( (Vector)paramvalue);
		}
		else if(paramclass.equals(Hashtable.class))
		{
	      paramsArr[i] = InteropConverter.getXMLFromHashtable( (Hashtable)paramvalue);
		}
		else if(paramclass.equals(String.class))
		{
			// A null String, String[] or int[] is replaced by an empty one; nulls of other types
			// are passed through unchanged.
			paramsArr[i] = paramvalue == null ? "" : (String)paramvalue;
	    }
		else if(paramclass.equals(String[].class))
		{
			paramsArr[i] = paramvalue == null ? new String[0] : (String[])paramvalue;
	    }
		else if(paramclass.equals(int[].class))
		{
			paramsArr[i] = paramvalue == null ? new int[0] : (int[])paramvalue;
	    }
		else
		{
	      paramsArr[i] = paramvalue;
	    }
	  }
	  
		

		System.out.println("Now going to invoke");
		
		log.debug("className - " + className);
		log.debug("methodName - " + methodName);
		log.debug("paramsArr - " + params);

		// The remote operation takes three arguments: class name, method name and the converted
		// array.
		Object temp = call.invoke(new Object[] {className,methodName,paramsArr});
		
		
		log.debug("Return - "+temp);
		
		
		System.out.println("Got result of invoke as :" + temp);

		// A String result is tried first as an XML Hashtable, then as an XML Vector. If both fail
		// or give null, the raw String is returned; a result that is not a String passes through
		// as is.
		if(temp instanceof String)
		{
			try{
				System.out.println("Converting to hashtable");
				ret = InteropConverter.getHashtableFromXML((String)temp);
				}catch(ConversionException e){
				System.out.println("could not Convert to hashtable");
				log.info("Tried for Hashtable but the String does not appear to represent one");
				}
				
			if(ret == null)
			{
				try{
					System.out.println("Converting to vector");
					ret = InteropConverter.getVectorFromXML((String)temp);
				}catch(ConversionException e){
					System.out.println("could not Convert to vector");
					log.info("Tried for Vector but the String does not appear to represent one");
				}

			}

			if(ret == null)
			{
				log.info("This string does not represent a Vector or a Hashtable, hence assumed to be just an ordinary String, and returned as is.");

				ret = temp;
			}

		}
		else
		{
			ret = temp;
		}
    }
    catch (AxisFault f)
    {
		System.out.println("Caught axis fault");
		throwAppropriateException(f);
    }
    catch (RemoteException re)
    {
		System.out.println("Caught remote exception");
		log.error("Can't communicate with server : " + re);
		throw new IxtaDorException(getClass(),"Can't communicate with server : " + re,"error");
    }
    finally 
	{
		free();
    }
    
	return ret;
    
  }
  
  /**
   * Returns -1 when no pool exists yet for the URL, and 0 when a pool exists but holds no clients.
   */
  public static int getNumberOfClients (String wsdlUrl) {
    Vector v = (Vector) callCache.get(wsdlUrl);
    if (v == null) return -1;
    return v.size();
  }
  
  /**
   * Returns a client already marked busy, which the caller holds until an invoke frees it, or null
   * if the caller's wait is interrupted.
   */
  public static DotNetMessengerClient getClient (Object caller, String serverUrl) throws IxtaDorException {

    Vector v;
    // The pools and the wait queues are made under the class lock that notifyConsumer holds, so
    // two callers for a new URL share one pool and one queue.
    synchronized (DotNetMessengerClient.class) {
      v = (Vector)callCache.get(serverUrl);

      if (v == null) {
        v = new Vector();
        log.info("DotNetMessengerClient : I just started a new Queue for " + serverUrl);
        callCache.put(serverUrl, v);
      }
    }

    log.info("Being a good time to say that url = " + serverUrl + " and no of calls = " + v.size());
    // The scan holds the pool's lock, which Vector.add takes too, so no two callers take the same
    // idle client and no client is added during the iteration.
    synchronized (v) {
      for(Iterator it = v.iterator(); it.hasNext();) {
        DotNetMessengerClient s = (DotNetMessengerClient) it.next();
        if (!s.isbusy())  {
	  s.setbusy();
	  log.info("DotNetMessengerClient : Found a client for " + serverUrl);
	  return s;
        }
      }
    }

    // At the limit the caller waits on its own monitor for notifyConsumer or the timeout. After
    // either, it goes on to build a new client instead of rescanning the pool.
    if (v.size() >= MAX_CONNECTIONS) {
      log.info("DotNetMessengerClient : Putting you into a queue");
      // waiting callers are kept per server as a queue of weak references
      synchronized (DotNetMessengerClient.class) {
        Vector waiting = (Vector) serverLocks.get(serverUrl);
        if (waiting == null) {
	  waiting = new Vector();
	  serverLocks.put(serverUrl, waiting);
        }
        // Weak references let an unreachable waiter be collected; notifyConsumer skips those
        // entries.
        waiting.add(new WeakReference(caller));
      }
      try {
	// The caller object is the monitor that notifyConsumer signals, so only a wait on this same
	// object receives the wake-up.
	synchronized (caller) {
	  caller.wait(CONNECTION_TIMEOUT);
	}
      } catch (InterruptedException ie) {
	log.info("Caught an interupted exception : " + ie);
	return null;
      }
    }

    log.info("DotNetMessengerClient : Making a new SOAP messenger client for " + serverUrl);
    // A constructor failure throws out of getClient; the new client is marked busy before it joins
    // the pool, so no scan can hand it to another caller.
    DotNetMessengerClient s = new DotNetMessengerClient(serverUrl);
    s.setbusy();
    v.add(s);
    return s;
  }
  
  
  /**
   * Wakes at most one waiter: the first live reference is notified and removed. Collected
   * references met before it are logged but stay in the queue.
   */
  protected static synchronized void notifyConsumer(String wsdlUrl) {
    Vector v  = (Vector) serverLocks.get(wsdlUrl);
    if (v == null) 
      return;
    if (v.size() > 0) {
      Iterator it = v.iterator();
      Object o = null;
      WeakReference wr = null;
      
      while (it.hasNext()) {
	wr = (WeakReference) it.next();
	o = wr.get();
	if (o != null) {
	  synchronized (o) {
	    o.notifyAll();
	  }
	  v.remove(wr);
	  return;
	} else {
	  log.info("DotNetMessengerClient : Wanted to wake someone for  " + wsdlUrl + " but he was garbage collected.");
	}
      }
    }
  }
  
  private static int initMaxConnections() 
  {                                                                                                                        
    return 20;
  }
  
  private static int initConnectionTimeout() 
  {
    return 2000;
  }
  
  /**
   * Logs both maps and their sizes for diagnosis; it changes nothing.
   */
  public static void dump () {
    String logm;
    logm = "DotNetMessengerClient: Dumping connection pools.\nServerLocks:\n" + 
      serverLocks + "\nCallCache:\n" + callCache + 
      "\nNo of server queues : " + serverLocks.size() + "\nNo of Client pools: " + callCache.size();
    
    log.info(logm);
  }
  
  /**
   * Expects fault strings of the form "ClassName~message", exactly two tokens between "~"
   * separators; any other shape gives a generic IxtaDorException.
   */
  protected void throwAppropriateException(AxisFault from) throws IxtaDorException {
    String message = from.getFaultString();
    System.out.println("Fault:" + message);
    StringTokenizer st = new StringTokenizer(message, "~", false);
    if (st.countTokens() != 2) {
      log.error("Cant seem to understand message from server : " + message + "\n assosicated fault : " + from);
      throw new IxtaDorException(DotNetMessengerClient.class,"Cant seem to understand message from server : " + message,"error");
    }
    String dump = from.toString();
    System.out.println("Dump:" + dump);
    log.debug("Dump:" + dump);
    String classname = st.nextToken();
    String errorstring = st.nextToken();
    // indexOf > 0 requires text before the name: "Ns.ValidationException" matches, but a bare
    // "ValidationException" ends as IxtaDorException.
    if (classname.indexOf("ValidationException") > 0) {
      // The message is HTML-decoded before InteropConverter parses it into the table the
      // ValidationException carries.
      errorstring = Util.htmlDecode(errorstring);
      log.debug("After replacing:" + errorstring);
      log.debug("Now initliasing exception");
      ValidationException ve = new ValidationException(getClass(), InteropConverter.getHashtableFromXML(errorstring), "error");
      log.debug("Now about to throw");
      throw ve;
    }
    
    if (classname.indexOf("AuthenticationException")  > 0)
      throw new AuthenticationException(getClass(), errorstring, "error");
    throw new IxtaDorException(getClass(), errorstring, "error");
  }


  /**
   * The first cell of each row is the key and the second the value, so {{"a","1"},{"b","2"}} gives
   * {a=1, b=2}. A repeated key keeps the later value, and a null cell makes Hashtable.put throw
   * NullPointerException.
   */
  protected static  Hashtable fetchHashtable (String[][] array) {
    Hashtable hash = new Hashtable();
    for (int i=0; i<array.length; i++) {
      hash.put(array[i][0], array[i][1]);
    }
    return hash;
  }

}
