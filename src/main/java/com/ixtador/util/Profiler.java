package com.ixtador.util;

import java.util.Collections;
import java.util.Hashtable;

/**
 * This is a helper class for profiling objects created in the application
 * using the following.
 *
 * <pre>
 *
 * addProfile(Object obj) // add the object details to the profiler (currently disabled)
 * removeProfile(Object obj) // remove the specified object from the profiler
 * getProfile() // get the complete profiled
 *
 * </pre>
 * <p><hr width="100%"/>
 */

public class Profiler {

	private static MyHashtable profileHash = new MyHashtable();

    private static final Logger cat = new Logger(Profiler.class.getName());

   
	/**
	 * This is the API to add an object in the profiler
	 */
	public static void addProfile (Object obj) {
        // profiling is disabled; nothing is recorded
	}



	/**
	 * This is the API to remove an object from the profiler
	 */
	public static void removeProfile (Object obj) {  
		profileHash.remove(String.valueOf(obj.hashCode()));
        cat.info("Leaving removeProfile with hashCode "+ obj.hashCode()+" And ClassName "+ obj.getClass().getName());
	}


	/**
	 * This is the API to get the complete details of the objects which is profiled.
	 */
	public static Hashtable getProfile() {
		return new Hashtable(Collections.synchronizedMap(profileHash));
	}

    
    /**
	 * This is the API to print the complete details of the objects which is profiled.
	 */
	public static void printProfile()
	{
		cat.out(profileHash);
	}

}
