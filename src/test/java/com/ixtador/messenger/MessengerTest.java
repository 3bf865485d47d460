/*
 * Runs business calls through three messenger transports: direct in-process, SOAP to a router in
 * Jetty, and the .NET-style client against SimpleAxisServer. It also covers that client's pool,
 * the mapping of errors, and AbstractInvoker's response-time logging. Both servers are started
 * once per class on free ports, and their URLs are kept in static fields. Each call names a class,
 * a method and a Vector of MessengerParameter. Orders is the usual target, and its save writes
 * rows that are counted on a fresh connection to see what was kept.
 */
package com.ixtador.messenger;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.AuthenticationException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.ValidationException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.Call;
import com.ixtador.util.LBThreadLocal;
import com.ixtador.util.ResponseTimeMonitor;
import com.ixtador.validation.Validation;

import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The three transports against their local servers (the SOAP router in Jetty from
 * src/main/soap/jetty-soap.xml, the BLLMessenger stand-in in SimpleAxisServer) and the invoker's
 * statistics. AbstractInvoker's LogThread reads the node once and sleeps its first interval at
 * once, so its settings are made here before the class loads; no other test loads it.
 */
public class MessengerTest {

	private static final String ORDERS = Orders.class.getName();
	private static final String SERVER = DirectMessengerServer.class.getName();
	private static Server soapServer;
	private static SimpleAxisServer axisServer;
	private static String soapUrl;
	private static String wsdlUrl;

	static {
		// A logging threshold of 0 means even a fast call is written to responsetimelog. Summaries
		// use interval 300, which appears as timeduration in their rows, and cover only methods
		// called at least twice.
		System.setProperty("resin.node", "test-node");
		ApplicationProperties.reSetProperty("CONNECTION_LOGGING_THRESHOLD", "0");
		ApplicationProperties.reSetProperty("METHOD_INVOCATION_LOGGING_INTERVAL", "300");
		ApplicationProperties.reSetProperty("MIN_NOOFCALLS_TO_LOG", "2");
	}

	/** A business class as the messenger calls them: built with the Call that holds its Database. */
	public static class Orders extends Validation {
		/**
		 * The Call passed in holds the Database that save reaches through dbObj.
		 */
		public Orders(Call callObj) throws IxtaDorException {
			super(callObj);
		}

		public String describe(String name, int count, boolean paid) {
			return name + ":" + count + ":" + paid;
		}

		public Hashtable collect(Vector items, Hashtable prices) {
			Hashtable result = new Hashtable(prices);
			result.put("items", items);
			return result;
		}

		public Vector list(String first, String second) {
			return new Vector(Arrays.asList(first, second));
		}

		public void save(String name, boolean valid) throws Exception {
			// The row is written through the call's Database before the validity check, so a
			// failed save shows whether the messenger keeps or undoes it.
			PreparedStatement ps = dbObj.getPreparedStatement("insert into messenger_call_statistics (classname) values (?)");
			ps.setString(1, name);
			ps.executeUpdate();
			dbObj.commit();
			// A false valid flag throws ValidationException whose error table maps name to
			// "taken".
			if (!valid) {
				Hashtable errors = new Hashtable();
				errors.put("name", "taken");
				throw new ValidationException(getClass(), errors, "error");
			}
		}

		public void signIn(String user) throws IxtaDorException {
			throw new AuthenticationException(getClass(), "no user " + user, "error");
		}

		public void fail(String message) throws IxtaDorException {
			throw new IxtaDorException(getClass(), message, "error");
		}
	}

	public static class Door extends AbstractBackDoor {
		/**
		 * Every method returns null. The class exists only so BackDoorFactory has an
		 * AbstractBackDoor subclass to build.
		 */
		public Object invoke(String username, String password, String className, Vector params) { return null; }
		public Object cronProcessor(Hashtable params) { return null; }
		public Object bounceProcessor(Hashtable params) { return null; }
		public Object rfaProcessor(String name, String domain, String action, boolean insert, Hashtable contacts, String accountType) { return null; }
		public Object rfaProcessor(String name, String pass, String action) { return null; }
	}

	@BeforeClass
	public static void startServers() throws Exception {
		TestSupport.start();
		XmlConfiguration xml = new XmlConfiguration(Resource.newResource("src/main/soap/jetty-soap.xml"));
		// Setting soap.port to 0 makes Jetty bind a free port, which is read back from the first
		// connector to form the router URL.
		xml.getProperties().put("soap.port", "0");
		soapServer = (Server) xml.configure();
		soapServer.start();
		soapUrl = "http://localhost:" + ((ServerConnector) soapServer.getConnectors()[0]).getLocalPort() + "/soap/servlet/rpcrouter";
		axisServer = new SimpleAxisServer();
		// Axis deploys the BLLMessenger service from the wsdd file. The server socket on port 0
		// gives a free port, and the WSDL URL is built from it.
		axisServer.setMyConfig(new FileProvider("stubs/com/ixtador/messenger/BLLMessenger.wsdd"));
		axisServer.setServerSocket(new ServerSocket(0));
		axisServer.start(true);
		wsdlUrl = "http://localhost:" + axisServer.getServerSocket().getLocalPort() + "/axis/services/BLLMessenger?wsdl";
	}

	@AfterClass
	public static void stopServers() throws Exception {
		soapServer.stop();
		axisServer.stop();
	}

	/**
	 * The arguments come in triples of name, type and value, for example ("count", int.class,
	 * "15"), and the fourth MessengerParameter argument is null. A value may be given as a string
	 * for an int or boolean parameter, as in describeParams.
	 */
	private static Vector params(Object... namesTypesValues) {
		Vector params = new Vector();
		for (int i = 0; i < namesTypesValues.length; i += 3) {
			params.add(new MessengerParameter((String) namesTypesValues[i], (Class) namesTypesValues[i + 1], namesTypesValues[i + 2], null));
		}
		return params;
	}

	private static Vector describeParams() {
		return params("name", String.class, "bob", "count", int.class, "15", "paid", boolean.class, "true");
	}

	private static int count(String sql, String... values) throws Exception {
		// Each count opens and closes its own connection, so it sees only committed rows.
		Database db = TestSupport.db("MessengerTest");
		try {
			PreparedStatement ps = db.getPreparedStatement(sql);
			for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			db.close();
		}
	}

	private static Messenger fromSettings(String type, String url) throws Exception {
		// The current values are saved first and restored in finally, so later tests keep the
		// default transport.
		String oldType = ApplicationProperties.getActualProperty("MESSENGER_TYPE");
		String oldUrl = ApplicationProperties.getActualProperty("SOAPSERVERURL");
		ApplicationProperties.reSetProperty("MESSENGER_TYPE", type);
		ApplicationProperties.reSetProperty("SOAPSERVERURL", url);
		try {
			// With no arguments, getMessenger reads MESSENGER_TYPE and SOAPSERVERURL, which are
			// set only for this call.
			return MessengerFactory.getMessenger();
		} finally {
			ApplicationProperties.reSetProperty("MESSENGER_TYPE", oldType);
			ApplicationProperties.reSetProperty("SOAPSERVERURL", oldUrl);
		}
	}

	@Test
	public void directTransportCommitsOnSuccessAndRollsBackOnFailure() throws Exception {
		// The messenger from the default settings answers describe, while the direct one below is
		// built from its type and the server class name.
		assertEquals("bob:15:true", MessengerFactory.getMessenger().invoke(ORDERS, "describe", describeParams()));
		Messenger messenger = MessengerFactory.getMessenger("messenger_direct", SERVER);
		// A nanoTime suffix keeps the names unique, so rows left by earlier runs do not change the
		// counts.
		String kept = "kept-" + System.nanoTime();
		String undone = "undone-" + System.nanoTime();
		messenger.invoke(ORDERS, "save", params("name", String.class, kept, "valid", boolean.class, "true"));
		try {
			messenger.invoke(ORDERS, "save", params("name", String.class, undone, "valid", boolean.class, "false"));
			fail();
		} catch (ValidationException e) {
			assertEquals("taken", e.getErrorsHash().get("name"));
		}
		String sql = "select count(*) from messenger_call_statistics where classname = ?";
		// The valid save's row is kept and the invalid one's is not.
		assertEquals(1, count(sql, kept));
		assertEquals(0, count(sql, undone));
	}

	@Test
	public void soapTransportCallsTheDeployedProjectClass() throws Exception {
		Messenger messenger = fromSettings("messenger_soap", soapUrl);
		assertTrue(messenger instanceof SoapMessengerClient);
		// A project class is called through the SOAP router. The password passes with a limit of
		// 15 characters. Lowering the third parameter's value to 6 in the same Vector makes it
		// fail.
		Vector params = params("passwd", String.class, "secret12", "nullAllowed", boolean.class, Boolean.FALSE, "maxChars", int.class, 15);
		assertEquals(Boolean.TRUE, messenger.invoke("com.ixtador.util.FormatChecker", "checkPassword", params));
		((MessengerParameter) params.get(2)).setValue(6);
		assertEquals(Boolean.FALSE, messenger.invoke("com.ixtador.util.FormatChecker", "checkPassword", params));
		try {
			// A regex of a single "[" cannot compile. The server-side exception reaches the caller
			// as an IxtaDorException whose message starts with "Exception from service object".
			messenger.invoke("com.ixtador.util.FormatChecker", "matchRegex", params("regex", String.class, "[", "input", String.class, "x"));
			fail();
		} catch (IxtaDorException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Exception from service object"));
		}
	}

	@Test
	public void dotNetTransportCarriesTablesAndVectorsAsXml() throws Exception {
		Messenger messenger = fromSettings("messenger_dotnet", wsdlUrl);
		assertEquals("bob:15:true", messenger.invoke(ORDERS, "describe", describeParams()));
		// The empty string and the null second argument test empty values in the XML. list("pen",
		// null) must come back equal to ["pen", ""], so a null String arrives as an empty one.
		Vector items = new Vector(Arrays.asList("pen", ""));
		Hashtable prices = new Hashtable();
		prices.put("pen", "2");
		Hashtable expected = new Hashtable(prices);
		expected.put("items", items);
		messenger = MessengerFactory.getMessenger("messenger_dotnet", wsdlUrl);
		assertEquals(expected, messenger.invoke(ORDERS, "collect", params("items", Vector.class, items, "prices", Hashtable.class, prices)));
		assertEquals(items, messenger.invoke(ORDERS, "list", params("first", String.class, "pen", "second", String.class, null)));
	}

	@Test
	public void dotNetFaultsKeepTheirValidationAndAuthenticationTypes() throws Exception {
		Messenger messenger = MessengerFactory.getMessenger("messenger_dotnet", wsdlUrl);
		String undone = "undone-" + System.nanoTime();
		try {
			// A validation failure keeps its class and error table, and its row is not left
			// behind. An authentication failure keeps its class and message. A plain
			// IxtaDorException comes back as the base class, not a subclass.
			messenger.invoke(ORDERS, "save", params("name", String.class, undone, "valid", boolean.class, "false"));
			fail();
		} catch (ValidationException e) {
			assertEquals("taken", e.getErrorsHash().get("name"));
		}
		assertEquals(0, count("select count(*) from messenger_call_statistics where classname = ?", undone));
		try {
			messenger.invoke(ORDERS, "signIn", params("user", String.class, "ann"));
			fail();
		} catch (AuthenticationException e) {
			assertEquals("no user ann", e.getMessage());
		}
		try {
			messenger.invoke(ORDERS, "fail", params("message", String.class, "out of stock"));
			fail();
		} catch (IxtaDorException e) {
			assertEquals(IxtaDorException.class, e.getClass());
			assertEquals("out of stock", e.getMessage());
		}
	}

	@Test
	public void dotNetPoolHandsOutOnlyIdleClients() throws Exception {
		String url = wsdlUrl;
		// The count is -1 while no pool exists for the URL. getClient marks a client busy, so a
		// second request gets a new one. A finished invoke frees the first client, which is then
		// handed out again, leaving two clients in the pool.
		assertEquals(-1, DotNetMessengerClient.getNumberOfClients(url));
		DotNetMessengerClient first = DotNetMessengerClient.getClient(this, url);
		DotNetMessengerClient second = DotNetMessengerClient.getClient(this, url);
		assertNotSame(first, second);
		assertTrue(first.isbusy() && second.isbusy());
		first.invoke(ORDERS, "describe", describeParams());
		assertFalse(first.isbusy());
		assertSame(first, DotNetMessengerClient.getClient(this, url));
		assertEquals(2, DotNetMessengerClient.getNumberOfClients(url));
	}

	/** Each round sends sixteen callers at once to a new pool, then again once their clients are free. */
	@Test
	public void dotNetPoolGivesCallersAtTheSameTimeAClientEach() throws Exception {
		String url = wsdlUrl.replace("localhost", "127.0.0.1");
		int callers = 16;
		ExecutorService pool = Executors.newFixedThreadPool(callers);
		try {
			for (int round = 0; round < 100; round++) {
				DotNetMessengerClient.callCache.remove(url);
				for (int pass = 0; pass < 2; pass++) {
					// The barrier releases all sixteen getClient calls together. Each must get a
					// distinct client, compared by identity, and the pool must hold exactly
					// sixteen. In the second pass, after all are freed, the clients must be reused
					// without the pool growing.
					CyclicBarrier together = new CyclicBarrier(callers);
					List<Future<DotNetMessengerClient>> got = new ArrayList<>();
					for (int i = 0; i < callers; i++) {
						got.add(pool.submit(() -> {
							together.await();
							return DotNetMessengerClient.getClient(new Object(), url);
						}));
					}
					Set<DotNetMessengerClient> clients = Collections.newSetFromMap(new IdentityHashMap<>());
					for (Future<DotNetMessengerClient> client : got) {
						clients.add(client.get());
					}
					assertEquals(callers, clients.size());
					assertEquals(callers, DotNetMessengerClient.getNumberOfClients(url));
					for (DotNetMessengerClient client : clients) {
						client.free();
					}
				}
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void unreachableServersAndBadChoicesAreIxtaDorExceptions() throws Exception {
		// Binding port 0 and closing the socket gives a port with nothing listening.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		try {
			// For SOAP, the failure may come from building the messenger or from the call, and
			// only a non-null message is required.
			MessengerFactory.getMessenger("messenger_soap", "http://localhost:" + closedPort + "/soap/servlet/rpcrouter").invoke(ORDERS, "describe", null);
			fail();
		} catch (IxtaDorException e) {
			assertNotNull(e.getMessage());
		}
		// The .NET client fails on creation with a message naming the unreachable URL. An unknown
		// type and a blank URL are refused by the factory. An unknown server class gives its name
		// as the message.
		String[][] cases = {
			{"messenger_dotnet", "http://localhost:" + closedPort + "/axis/services/BLLMessenger?wsdl", "Can't seem to contact the server represented by http://localhost:" + closedPort + "/axis/services/BLLMessenger?wsdl"},
			{"messenger_corba", wsdlUrl, "Messenger Type Not Supported"},
			{"messenger_soap", " ", "serverurl is Invalid."},
		};
		for (String[] c : cases) {
			try {
				MessengerFactory.getMessenger(c[0], c[1]);
				fail(c[0]);
			} catch (IxtaDorException e) {
				assertEquals(c[2], e.getMessage());
			}
		}
		try {
			MessengerServerFactory.getMessengerServer("com.ixtador.messenger.NoSuchServer");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("com.ixtador.messenger.NoSuchServer", e.getMessage());
		}
	}

	@Test
	public void invokerLogsTheResponseTimeAndDropsTheHeaderEvenOnFailure() throws Exception {
		AbstractInvoker invoker = (AbstractInvoker) MessengerServerFactory.getMessengerServer(SERVER);
		Hashtable header = new Hashtable();
		header.put("userid", "-1");
		header.put("methodname", "fail");
		header.put("node", "test-node");
		// logHeader stores the header in ResponseTimeMonitor under the current request id from
		// LBThreadLocal.
		invoker.logHeader(header);
		assertSame(header, ResponseTimeMonitor.getResponseTimeMonitor().getInvocationDetails().get(LBThreadLocal.get()));
		try {
			invoker.invoke(ORDERS, "fail", params("message", String.class, "late"));
			fail();
		} catch (IxtaDorException e) {
			assertEquals("late", e.getMessage());
		}
		// invoke drops the header even though the call threw. It writes one responsetimelog row
		// with the class, method, node, the header's toString and the request id, which is cast
		// from text to bigint for the comparison.
		assertNull(ResponseTimeMonitor.getResponseTimeMonitor().getInvocationDetails().get(LBThreadLocal.get()));
		assertEquals(1, count("select count(*) from responsetimelog where classname = ? and methodname = ? and node = ? and header = ? and requestid = cast(? as bigint)",
				ORDERS, "fail", "test-node", header.toString(), LBThreadLocal.get()));
	}

	@Test
	public void invokerSummarisesMethodsCalledOftenEnough() throws Exception {
		String sql = "select count(*) from responsetimelog_detail where methodname = ? and node = ? and noofcalls >= 2 and timeduration = 300 and mintime <= avgtime and avgtime <= maxtime";
		// Matching rows are counted before the calls, since earlier runs may have left summaries.
		// Five calls exceed the minimum of 2.
		int before = count(sql, ORDERS + ".list", "test-node");
		AbstractInvoker invoker = (AbstractInvoker) MessengerServerFactory.getMessengerServer(SERVER);
		for (int i = 0; i < 5; i++) {
			Hashtable header = new Hashtable();
			header.put("userid", "-1");
			header.put("node", "test-node");
			invoker.logHeader(header);
			invoker.invoke(ORDERS, "list", params("first", String.class, "a", "second", String.class, "b"));
		}
		// The new summary row is polled for every 100 ms, for up to 3 s.
		for (int i = 0; i < 30 && count(sql, ORDERS + ".list", "test-node") == before; i++) {
			Thread.sleep(100);
		}
		assertTrue(count(sql, ORDERS + ".list", "test-node") > before);
	}

	@Test
	public void backDoorFactoryBuildsOnlyBackDoors() throws Exception {
		// The factory builds an AbstractBackDoor subclass by name and refuses a class that is not
		// one, naming it in the message.
		assertTrue(BackDoorFactory.getBackDoor(Door.class.getName()) instanceof Door);
		try {
			BackDoorFactory.getBackDoor("java.lang.String");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("BackDoor Class java.lang.String not found", e.getMessage());
		}
	}
}
