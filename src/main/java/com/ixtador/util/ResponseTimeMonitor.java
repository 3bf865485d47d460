/*
 * Tracks the requests in flight per reseller and, when a property enables it, writes each call's
 * details to a table from a background thread. add records a request under its thread-local id,
 * caps and counts the reseller's concurrent requests, and passes the details to logCall. remove
 * must later be called with the same id to free the slot. logCall buffers entries and, once there
 * are more than 300, moves them into the LogThread's map and notifies it. logCallActual loops on
 * that thread: it swaps the map out, writes one row per entry and waits on the monitor when
 * nothing is pending.
 */
package com.ixtador.util;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.foundation.sfnb.util.DBUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that tracks in-flight requests per reseller and logs method calls.
 */
public class ResponseTimeMonitor {
	
	private static Logger log = new Logger(ResponseTimeMonitor.class.getName());

	/**
	 * Maps a request id to the details map passed to add; remove reads the reseller id back from
	 * here, so an id must be added before it is removed.
	 */
	Map invocationDetails = new ConcurrentHashMap(50,0.75f,20);
	/**
	 * Maps a reseller id to the list of its in-flight request ids; access is guarded by
	 * synchronizing on this map itself.
	 */
	Map resellerCallMapping = new ConcurrentHashMap();
	/**
	 * Created during class initialization, so the logging thread starts the first time the class
	 * is used.
	 */
	private static ResponseTimeMonitor monitor = new ResponseTimeMonitor();
	
	static LogThread t;

	/**
	 * Constructor of ResponseTimeMonitor
	 */
	private ResponseTimeMonitor() {
		 // t is static and assigned before start, so the thread's first logCallActual already
		 // finds the map it reads and waits on.
		 t = new LogThread();
		t.start();		
	}
	
	Map invocationDetailsForLogging = new ConcurrentHashMap(400, 0.75f, 50);

	public static ResponseTimeMonitor getResponseTimeMonitor() {
		return monitor;
	}
	
	public void add(Map hash) throws IxtaDorException{
		String requestId = LBThreadLocal.get();
		invocationDetails.put(requestId, hash);

		String resellerId = (String)hash.get("userid");
		
		// Calls from reseller id "-1" are never logged, but they are still counted in the list
		// below.
		if("true".equals(ApplicationProperties.getProperty("ENABLE_RESELLER_METHODCALL_LOG")) && !"-1".equals(resellerId))
			logCall( requestId,  hash);
		// The lists are shared by the requests of a reseller: one request at a time reads and changes them.
		synchronized(resellerCallMapping){
			// The first request of a reseller creates its list without the limit or monitoring
			// check.
			if(resellerCallMapping.get(resellerId)==null){
				List list = new ArrayList();
				list.add(requestId);
				resellerCallMapping.put(resellerId, list);
			}
			else{
				List list = (List)resellerCallMapping.get(resellerId);
				String maxRequestAllowed = ApplicationProperties.getProperty("MAX_ALLOWED_CONNECTIONS_PER_RESELLERID");
				if(Util.parseData(maxRequestAllowed) != null){
					int count = Integer.parseInt(maxRequestAllowed);
					// The check runs before adding: with a limit of 3 and three ids already in the
					// list, the fourth concurrent request is refused.
					if(list.size() >= count)
						throw new IxtaDorException(this.getClass(), "Too many connections", "error");
				}
				list.add(requestId);

				// The reseller id must parse as an int for this call.
				monitorResellerRequests(Integer.parseInt(resellerId),list.size());
			

			}
		}
	}
	
	public void remove(String requestId){
		String resellerId = (String)((Map)invocationDetails.get(requestId)).get("userid");
		invocationDetails.remove(requestId);
		synchronized(resellerCallMapping){
			((List)resellerCallMapping.get(resellerId)).remove(requestId);
		}
	}
	
	public Map getInvocationDetails(){
		// Returns a read-only view over the live map, so it reflects later adds and removes.
		return Collections.unmodifiableMap(invocationDetails);
	}
	private void monitorResellerRequests(int resellerId, int noOfRequests) throws IxtaDorException {
		String maxRequestAllowedForMonitoring = ApplicationProperties.getProperty("MAX_ALLOWED_CONNECTIONS_PER_RESELLERID_FOR_MONITORING");
		// Every request from the threshold up adds a row: with a threshold of 5, the fifth, sixth
		// and later concurrent requests each insert one.
		if((Util.parseData(maxRequestAllowedForMonitoring) != null) && (noOfRequests >= Integer.parseInt(maxRequestAllowedForMonitoring))){
			Database dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(this.getClass().getName(), "monitorResellerRequests");
			try {
				QueryBuilder qb = new QueryBuilder();
				qb.setTable("reseller_connections");
				qb.setInsert(resellerId, "resellerid", true, false);
				qb.setInsert(noOfRequests, "concurrentconnections", true, false);
				dbObj.executeUpdate( qb.getQuery() );
				// Commit is switched on only for this commit call and then switched off again.
				dbObj.setDoCommit( this.getClass().getName(), true ).commit();
				dbObj.setDoCommit( this.getClass().getName(), false );
			} finally {
				dbObj.close();
			}
		}
	}	
	
	private void logCall(String requestId, Map hash){
		invocationDetailsForLogging.put(requestId, hash);
		// A handover happens only once more than 300 entries are buffered; until then the logging
		// thread stays waiting.
		if(invocationDetailsForLogging.size()>300){
		synchronized(this){
			// Only the entries handed over leave the buffer; one logged meanwhile waits for the next batch.
			for (Iterator i = invocationDetailsForLogging.keySet().iterator(); i.hasNext(); ) {
				Object key = i.next();
				t.iDetails.put(key, invocationDetailsForLogging.remove(key));
			}
			// Wakes the logging thread if it is blocked in wait at the end of logCallActual; the
			// caller holds the same monitor, as notify requires.
			notify();
		}								
	}
	}
	
	private void logCallActual(){
		try{
		Database archivedDbObj = null;
		Map innerHash = null;
		// The batch to write is taken whole; one handed over while it is written waits in a new map.
		Map batch;
		synchronized(this){
			batch = t.iDetails;
			t.iDetails = new ConcurrentHashMap(400);
		}
		try {
			archivedDbObj = DBUtil.getDbObj(null, true, ResponseTimeMonitor.class.getName(), "sendMailLogger");

			QueryBuilder qbObj = new QueryBuilder();
			qbObj.setTable("messenger_call_statistics");
			qbObj.setInsert("?", "resellerid", false, true);
			qbObj.setInsert("?","paramdump",false,true);
			qbObj.setInsert("?","methodname",false,true);
			qbObj.setInsert("?","node",false,true);
			qbObj.setInsert("?","classname",false,true);
			qbObj.setInsert("?","starttime",false,true);
			qbObj.setInsert("now()","timestamp",false,true);

			PreparedStatement pstmt = archivedDbObj.getPreparedStatement(qbObj.getQuery());
				// Each row is committed on its own, so an exception on one entry leaves earlier
				// rows written, skips the rest of this batch and is only logged.
				for (Iterator i = batch.keySet().iterator(); i.hasNext(); ) {
					String key = (String)i.next();
					innerHash = (Map)batch.get(key);
					// userid and starttime must be numeric strings; paramdump may be any object
					// and is stored through toString.
					pstmt.setInt( 1, Integer.parseInt( (String)innerHash.get("userid")) );
					pstmt.setString( 2, innerHash.get("paramdump").toString() );
					pstmt.setString( 3, (String)innerHash.get("methodname") );
					pstmt.setString( 4, (String)innerHash.get("node") );
					pstmt.setString( 5, (String)innerHash.get("classname") );
					pstmt.setLong( 6, Long.parseLong((String)innerHash.get("starttime") ));
					pstmt.executeUpdate();
					archivedDbObj.setDoCommit( this.getClass().getName(), true ).commit();
					archivedDbObj.setDoCommit( this.getClass().getName(), false );
					pstmt.clearParameters();
				}
			}catch(Exception e){
				log.error("Exception : " + e);
				log.error(Util.getStackTrace(e));
			}finally{
				if(archivedDbObj != null)
					archivedDbObj.close();
			}
			synchronized(this){
			  // Waiting only on an empty map means a notify sent during the write is not lost:
			  // that batch is written on the next pass without waiting.
			  if(t.iDetails.isEmpty())
			    wait();
			}
		}
		catch(Exception e){
			log.error("Exception : " + e  );
			log.error(Util.getStackTrace(e));
		}
	}
	
	private class LogThread extends Thread{
		
		/**
		 * Replaced whole by logCallActual under the monitor lock; logCall fills it under the same
		 * lock.
		 */
		public volatile Map iDetails = new ConcurrentHashMap(400);
		
		public void run(){
			// Loops with no exit; each pass writes at most one batch and then may block.
			while(true){
				logCallActual();
			}
		}
		
	}
	
	}
