package com.ixtador.messenger;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Logger;
import com.ixtador.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Factory for Messenger server objects.
 * Instances are created by class name and kept in a pool for reuse.
 * @see java.lang.reflect.InvocationTargetException
 */
public class MessengerServerFactory {
    static Logger log = new Logger( MessengerServerFactory.class.getName() );

    static Hashtable messengerPool = new Hashtable();

    private MessengerServerFactory() {
    }

    /**
     * Takes a MessengerServer urn (class name) and returns the pooled
     * instance, creating it on first use. Synchronized, so callers that ask for a new urn at the
     * same time get the one instance.
     */
    public static synchronized Messenger getMessengerServer( String messengerserverurn )
        throws IxtaDorException
    {
        log.info(" inside  getMessengerServer : type  "+messengerserverurn);


        Messenger messObj =null;
        if ( Util.parseData( messengerserverurn ) != null ) {

            // The pool holds one instance per class name, so every caller asking for the same urn
            // shares that object.
            if ( messengerPool.containsKey( messengerserverurn ) )
                return (Messenger)messengerPool.get( messengerserverurn );

            try {
		log.debug(" creating object : "+messengerserverurn);
                Class c = Class.forName( messengerserverurn );
                // The class needs a public no-argument constructor and must implement Messenger.
                // Anything else ends in one of the IxtaDorExceptions thrown below.
                Constructor ct = c.getConstructor( null );
                messObj = (Messenger)ct.newInstance( null );
                // Only a successfully built object is pooled, so after a failure the next call
                // tries again.
                messengerPool.put( messengerserverurn, messObj );

            }
            catch ( Exception e ) {
		log.error("Exception "+e);
                // Unwrapping passes on the exception the constructor itself threw rather than the
                // reflection wrapper.
                if ( e instanceof InvocationTargetException ) {
		    log.error("e instanceof InvocationTargetException");
                    InvocationTargetException ite = (InvocationTargetException)e;
                    IxtaDorException de =
                        IxtaDorException.getException(MessengerServerFactory.class,ite.getTargetException(),"error");
                    throw ( de );
                }
                else if (e instanceof IxtaDorException)
                {
		    log.error("e instanceof IxtaDorException");
                    throw (IxtaDorException)e;
                }
                else {
		    log.error("e not instanceof InvocationTargetException");
                    throw ( new IxtaDorException( MessengerServerFactory.class, e,"debug" ) );
                }

            }
            return messObj;

        }


        // Reached only when Util.parseData returns null for the urn.
        throw ( new IxtaDorException( MessengerServerFactory.class, "MessengerServer Urn cannot be null","error" ) );


    }

}
