/*
 * Runs one background thread, started by the constructor, that sleeps until a millisecond time set
 * by the CronManager and then calls its notifyListeners. update, restart and stop change the
 * shared state and wake the thread through notify on this object.
 */
package com.ixtador.cron;

import com.ixtador.util.Logger;

public class AlarmWaiter implements Runnable {
	private static Logger cat = new Logger (AlarmWaiter.class.getName());
	protected CronManager mgr;
	protected Thread thread;
	/**
	 * Wake-up time in epoch milliseconds; zero or less means wait with no timeout, and -1 is set
	 * once a time has fired.
	 */
	private long sleepUntil = -1;
	private boolean shutdown = false;

	public AlarmWaiter (CronManager cronManager, boolean daemon, String tName) {
		this.mgr = cronManager;
		thread = new Thread (this, tName);
		thread.setDaemon (daemon);
		thread.start();
	}

	public synchronized void update(long n){
		sleepUntil = n;
		cat.debug("Update for " + n);
		cat.debug("I notify the thread to update its sleeping time");
		notify();
	}

	public synchronized void restart(long n){
		sleepUntil = n;
		notify();
	}
	
	public synchronized void stop(){
		shutdown = true;
		notify();
	}

	public void run(){
		long timeout;
		boolean due;
		cat.debug("I'm running");
		while (!shutdown) {
			try{
				// The check and the wait hold the lock together, so an update, restart or stop
				// that comes between them is not lost.
				synchronized (this) {
					timeout = sleepUntil - System.currentTimeMillis();
					cat.debug("##########" + " I'm notified again => " + timeout + "##########");
					if (shutdown) {
						break;
					} else if (sleepUntil <= 0) {
						cat.debug("Waiting for infinite => " + sleepUntil);
						wait();
					} else if (timeout > 0) {
						cat.debug("Waiting for " + timeout);
						wait(timeout);
					}
					// A time within one second counts as due: a timed wait that returns 400 ms
					// early still fires, while an early wake-up leaves due false and the loop
					// waits again.
					due = sleepUntil >= 0 && sleepUntil - System.currentTimeMillis() < 1000;
					if (due) sleepUntil = -1;
				}
				// Listeners run after this object's lock is released, so other threads can still
				// call update or stop meanwhile.
				if (due) {
					cat.debug("notifying listeners");
					synchronized (mgr) {
						cat.debug("Inside synch block - 3");
						mgr.notifyListeners();
					}
				}
			}catch(InterruptedException ie) {
				cat.debug("I'm interrupted => " + mgr.getAllCrons());
			}
		}
		cat.debug("I'm stopping");
	}
}
