package com.ixtador.poolman.util;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Pools of reusable objects. A pool is named by the class of the objects it holds; it makes a new
 * one with the class's no-argument constructor when none is idle, and hands a returned object
 * out again.
 */
public class GenericPoolManager {

	private static final GenericPoolManager instance = new GenericPoolManager();

	private final Hashtable pools = new Hashtable();

	public static GenericPoolManager getInstance() {
		return instance;
	}

	public synchronized Pool getPool(String poolName) throws ClassNotFoundException {
		Pool pool = (Pool) pools.get(poolName);
		if (pool == null) {
			pool = new Pool(Class.forName(poolName));
			pools.put(poolName, pool);
		}
		return pool;
	}

	public Object requestObject(String poolName) throws Exception {
		return getPool(poolName).requestObject();
	}

	/**
	 * Drops the idle objects of the pool; those handed out stay with their users.
	 */
	public void refreshPool(String poolName) throws ClassNotFoundException {
		getPool(poolName).refresh();
	}

	public static class Pool {

		private final Class type;
		private final LinkedList idle = new LinkedList();

		Pool(Class type) {
			this.type = type;
		}

		public synchronized Object requestObject() throws Exception {
			if (!idle.isEmpty()) {
				return idle.removeFirst();
			}
			return type.newInstance();
		}

		public synchronized void returnObject(Object obj) {
			if (!idle.contains(obj)) {
				idle.addLast(obj);
			}
		}

		synchronized void refresh() {
			idle.clear();
		}
	}
}
