package com.ixtador.messenger;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Logger;

import java.lang.reflect.Constructor;

/** This class contais a factory method to instantiate an AbstractBackDoor subclass.
 */

public class BackDoorFactory
{
	static Logger log;

	static{
	log = new Logger(BackDoorFactory.class.getName());
	}

	/**
	   * A private constructor.
	   */
	private BackDoorFactory()
	{
		
	}

	/**
	 * <p>This method returns an AbstractBackDoor Object.</p>
	 * @param className Class used to provide backdoor service
	 *
	 * @return AbstractBackDoor a backdoor object using which the action is invoked
	 * @throws IxtaDorException thrown when the backdoor class cannot be instantiated
	 */

	public static AbstractBackDoor getBackDoor(String className) throws IxtaDorException
	{
		// className must name an AbstractBackDoor subclass with a public no-argument constructor.
		// A new instance is built on every call.
		log.info("Entered getBackDoor with "+className);
		AbstractBackDoor backDoorObj=null;
		Class c=null;
		Constructor ct =null;
		try{
			c = Class.forName(className);
			Class[] paramTypes = new Class[0];
			ct = c.getConstructor(paramTypes);
			Object[] arglist = new Object[0];
			backDoorObj = (AbstractBackDoor)ct.newInstance(arglist);
		}catch(Exception e)
		{
			// Every failure here is reported as "not found", including a missing constructor, a
			// constructor that throws and a wrong type; the cause is not attached.
			throw new IxtaDorException(BackDoorFactory.class,"BackDoor Class "+className+" not found","error");	
		}
		  
		log.info("Leaving getBackDoor");
		return backDoorObj;
	}
	
}
