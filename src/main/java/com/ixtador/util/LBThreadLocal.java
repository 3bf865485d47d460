/*
 * Keeps a per-thread request id: a new thread gets a random non-negative number as a string, and a
 * child thread inherits its parent's id with "-" and another random number appended.
 */
package com.ixtador.util;

import java.util.Random;

public class LBThreadLocal{

	private static Random rand = new Random(System.currentTimeMillis());
	private static ThreadLocal requestId = new InheritableThreadLocal(){
		protected synchronized Object initialValue(){
			return ""+rand.nextInt(Integer.MAX_VALUE);
		}
		protected Object childValue(Object pRequestId){
			return pRequestId + "-" + rand.nextInt(Integer.MAX_VALUE);
		}

	};

	public LBThreadLocal(){}
	
	public static String get(){
		return (String)requestId.get();
	}
	
	public static void set(String reqId){
		requestId.set(reqId);
	}

	public static String reSetAndGet(){
		set(rand.nextInt(Integer.MAX_VALUE)+"");
		return get();
	}
}
