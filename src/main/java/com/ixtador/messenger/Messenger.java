package com.ixtador.messenger;

import com.ixtador.error.IxtaDorException;

import java.util.Vector;

/** This interface may be implimented by any implimentation of a messenger server.
*  All clients targeting  messengerServer should use this Interface.
*/

public interface Messenger{
  
  /**
 * <p>This method takes the qualified class name, method name and method parameters of the method to
 * be invoked, and delegates the returning of the invocation result to the 
 * appropriate server from which it derives the method to be invoked .</p>
 * @param className a String which is the qualified class name of the method for which invoked is to be called..
 * @param methodName name of the method to be executed
 * @param params Parameters of the method to be invoked
 *
 * @return Object the result of the operation to be returned to the Invocation Servlet.
 *  @throws IxtaDorException any exception that occured while executing method specified
 */

  public Object invoke(String className,String methodName,Vector params) throws IxtaDorException;  	
  
}
