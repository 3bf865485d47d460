/*
 * Keeps one fixed-size thread pool per id and runs each RunnableTask on the pool named by its
 * getThreadPoolId. The pools are built once in the static initializer: one per entity type, sized
 * by THREAD_POOL_SIZE, plus fixed pools for the job ids below and two more sized by optional
 * properties. doTasks either submits one task and returns its Future, or submits a list and waits
 * for every result.
 */
package com.ixtador.util;

import com.ixtador.entity.EntityType;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This class is used to create different threads that will run in parallel.
 */
public class ThreadManager {
	
	/**
	 * Filled only in the static block and only read afterwards.
	 */
	static TreeMap<Integer, ExecutorService> executorPool = new TreeMap();
	
	public static final int MAILQUEUE_POOL_ID = 10000; 
	public static final int RENEWREMINDER_POOL_ID = 10001;
	public static final int RESELLER_SIGNUP_ID = 10002;
	public static final int RESELLER_PRODUCTSIGNUP_ID = 10003;
	public static final int FREE_ORDER_RESELLER_ID = 10004;
	public static final int FREE_ORDER_ID = 10005;
	public static final int DOMAIN_SECRET_CHANGE_SERVICEPROVIDER_ID = 10006;
	public static final int DOMAIN_SECRET_CHANGE_ID = 10007;
	public static final  int ZONE_ADDALLRECORD_ID = 10008;
	
	
	static{
		// If THREAD_POOL_SIZE is missing or not a number, parseInt throws and the class fails to
		// initialize; entity type ids must also parse as ints.
		int threadPoolSize = Integer.parseInt(ApplicationProperties.getProperty("THREAD_POOL_SIZE") );
		System.out.println("threadPoolSize : "+threadPoolSize);
		Collection<String> s = EntityType.getAllEntityTypes();
		for(String entityTypeId : s){
			executorPool.put(Integer.parseInt(entityTypeId), Executors.newFixedThreadPool(threadPoolSize));
		}	
		
		
		// These puts come after the entity type pools, so an entity type id equal to one of these
		// ids would have its pool replaced.
		executorPool.put(MAILQUEUE_POOL_ID, Executors.newFixedThreadPool(10));
		executorPool.put(RENEWREMINDER_POOL_ID, Executors.newFixedThreadPool(10));
		executorPool.put(FREE_ORDER_RESELLER_ID, Executors.newFixedThreadPool(2));
		executorPool.put(FREE_ORDER_ID, Executors.newFixedThreadPool(10));
		executorPool.put(DOMAIN_SECRET_CHANGE_SERVICEPROVIDER_ID, Executors.newFixedThreadPool(20));
		executorPool.put(DOMAIN_SECRET_CHANGE_ID, Executors.newFixedThreadPool(5));
		executorPool.put(ZONE_ADDALLRECORD_ID, Executors.newFixedThreadPool(5));
				
		String resellerSignupThreadPoolSize = ApplicationProperties.getProperty("RESELLER_SIGNUP_THREAD_POOL_SIZE");
		// When the property is absent no pool exists for this id, and a task carrying it finds
		// null in the map.
		if(resellerSignupThreadPoolSize!=null)
			executorPool.put(RESELLER_SIGNUP_ID, Executors.newFixedThreadPool(Integer.parseInt(resellerSignupThreadPoolSize)));
		
		String resellerProductSignupThreadPoolSize = ApplicationProperties.getProperty("RESELLER_PRODUCTSIGNUP_THREAD_POOL_SIZE");
		if(resellerProductSignupThreadPoolSize!=null)
			executorPool.put(RESELLER_PRODUCTSIGNUP_ID, Executors.newFixedThreadPool(Integer.parseInt(resellerProductSignupThreadPoolSize)));

	}
	
	private final static Logger cat = new Logger( ThreadManager.class.getName() );


	
	public static Future doTasks(RunnableTask task){
		// Returns at once; the caller waits on the Future.
		return executorPool.get(task.getThreadPoolId()).submit(task);
	}
	
	/**
	 * Submits each task to the thread pool for its pool id and waits for all results.
	 *
	 * @param tasks is a list of RunnableTask
	 * @return a Hashtable array of responses of all the tasks.
	 */

	public static Hashtable[] doTasks( List<RunnableTask> tasks){
		cat.debug( ":Entering doTasks:" );
		
		Future[] future = new Future[tasks.size()];
		Hashtable[] returnHash = new Hashtable[tasks.size()];
		
		// All tasks are submitted before any result is awaited, so they run concurrently up to
		// each pool's size.
		for(int i =0 ; i<tasks.size();i++){
			RunnableTask task = tasks.get(i);
			if(task!=null){
				future[i] = executorPool.get(task.getThreadPoolId()).submit(task);
			}
		}
		
		for(int i =0 ; i<tasks.size();i++){
			try {
				if(future[i]!=null){
					// get blocks in list order. A task that threw leaves its slot null after the
					// exception is logged at debug level, as does a null task: tasks [a, null, b]
					// give a three-slot array whose middle entry is null.
					returnHash[i] = (Hashtable)future[i].get();
					if(returnHash[i] == null){
						returnHash[i] = new Hashtable();
						returnHash[i].put("status", "Success");
					}
				}
			} catch (InterruptedException e) {
				cat.debug( Util.getStackTrace (e) );
			} catch (ExecutionException e) {
				cat.debug( Util.getStackTrace (e) );
			}
		}
		// The caller's list is emptied, so it must be modifiable.
		tasks.clear();
		cat.info( ":Leaving doTasks:" );
		return returnHash;
	}
}
