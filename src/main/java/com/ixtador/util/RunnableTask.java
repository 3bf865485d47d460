/*
 * Runs one method call on its own copy of a Call object, so that several calls can run in parallel
 * through ThreadManager. The constructor clones the Call. call gives the clone a fresh database
 * and a cloned authentication object, invokes the method by name and closes the database on every
 * path.
 */
package com.ixtador.util;

import com.ixtador.authentication.IAuthentication;
import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Callable that invokes a method on a cloned Call object using its own database connection.
 */
public class RunnableTask implements Callable {
  private String           className  = null;
  private String           methodName = null;
  private Vector           params     = null;
  private Call             localCallObj;

  private final static Logger cat = new Logger( RunnableTask.class.getName() );
  private int threadPoolId;

  /**
   * Constructor of RunnableTask class.
   */
  public RunnableTask( String cls, String method, Vector params, Call callObj, int threadPoolId ) {
    this.methodName = method;
    this.className = cls;
    this.params = params;
    this.localCallObj = callObj.getClonedObj( cls );
    this.threadPoolId = threadPoolId;
 
  }
  
  /**
   * call the invoke method
   *
   * @exception IxtaDorException Throws exception of type Ixtador
   * @return a Hashtable of output of that particular thread
   */

  public Hashtable call() throws IxtaDorException {
    cat.info("Entering Call");
    Database        dbObj = null;

    dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase( className, methodName );
    localCallObj.setValue( "dbObj", dbObj );
    IAuthentication authObj = (IAuthentication) localCallObj.getValue( "authObj" );
    // The authentication object is replaced with one cloned against the local call, so one must be
    // present under "authObj" before the task runs.
    localCallObj.setValue( "authObj", authObj.getClonedObj(localCallObj) );
    Hashtable returnHash = new Hashtable();

    try {
        cat.info("Before invoke call");
       	// A null result from the invoked method stays null here; ThreadManager.doTasks then
       	// reports it as a hash with status "Success".
       	returnHash =  ( Hashtable )Util.invoke( localCallObj, className, methodName, params );
       	cat.info("After invoke call");
       	

    }catch( IxtaDorException e ) {
       	cat.error( Util.getStackTrace( e ) );
       	// On this exception the caller gets the fresh hash with "error" as its only key; other
       	// exceptions propagate after the database is closed.
       	returnHash.put( "error", e.getMessage() );
    }finally {
        try {
            dbObj.close();
        }catch( IxtaDorException e ) {
            cat.error( "Error in closing dbObj" );
            cat.error( Util.getStackTrace( e ) );
        }
    }
    
    cat.info("Leaving call "   );

    return returnHash;
  }
  
  /**
   * ThreadManager picks the executor keyed by this id.
   */
  public Integer getThreadPoolId(){
	  return threadPoolId;
  }

}
