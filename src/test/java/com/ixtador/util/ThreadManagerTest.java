/*
 * Checks that ThreadManager.doTasks runs RunnableTasks by reflection on the named pool, runs them
 * concurrently, and returns the answers in the order the tasks were given. Task.meet blocks on a
 * barrier for two parties, so the two meet tasks can only finish if the pool runs them at the same
 * time; otherwise await times out after 5 seconds. The answers also show that each task sees the
 * caller's authentication and a database object in its Call.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.authentication.StandInAuthentication;
import com.ixtador.messenger.MessengerParameter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadManagerTest {

	/** What the tasks call: two meet only if they run at the same time. */
	public static class Task {
		/**
		 * Static so that both Task instances share it. It trips only when two meet calls wait
		 * together, and a CyclicBarrier resets after tripping, so the test can run again.
		 */
		static final CyclicBarrier together = new CyclicBarrier(2);
		private final Call call;

		public Task(Call call) {
			this.call = call;
		}

		public Hashtable meet(String id) throws Exception {
			together.await(5, TimeUnit.SECONDS);
			Hashtable answer = new Hashtable();
			answer.put("id", id);
			// The test expects "ann", the name of the StandInAuthentication placed on the caller's
			// Call, so the task's Call carries an authentication with that name.
			answer.put("user", ((StandInAuthentication) call.getValue(Call.AUTHOBJ)).getUserName());
			// Gives the text "true" when the task's Call holds a database object. The test expects
			// it even though the caller's Call was given none.
			answer.put("db", String.valueOf(call.getValue(Call.DBOBJ) != null));
			return answer;
		}

		public Hashtable nothing() {
			return null;
		}
	}

	@Test
	public void tasksRunTogetherOnTheirPoolAndAnswerInOrder() throws Exception {
		TestSupport.start();
		Call call = new Call();
		call.setValue(Call.AUTHOBJ, new StandInAuthentication("ann"));
		List<RunnableTask> tasks = new ArrayList<>();
		for (String id : new String[] {"a", "b"}) {
			Vector params = new Vector();
			params.add(new MessengerParameter("id", String.class, id, null));
			tasks.add(new RunnableTask(Task.class.getName(), "meet", params, call, ThreadManager.MAILQUEUE_POOL_ID));
		}
		// nothing returns null, and the test expects an answer with status "Success" in its place.
		tasks.add(new RunnableTask(Task.class.getName(), "nothing", null, call, ThreadManager.MAILQUEUE_POOL_ID));
		// "missing" names no method of Task. The test expects an answer with an "error" entry
		// instead of an exception from doTasks.
		tasks.add(new RunnableTask(Task.class.getName(), "missing", null, call, ThreadManager.MAILQUEUE_POOL_ID));
		Hashtable[] answers = ThreadManager.doTasks(tasks);
		assertEquals("a", answers[0].get("id"));
		assertEquals("b", answers[1].get("id"));
		assertEquals("ann", answers[0].get("user"));
		assertEquals("true", answers[1].get("db"));
		assertEquals("Success", answers[2].get("status"));
		assertNotNull(answers[3].get("error"));
		// A single task on FREE_ORDER_ID gives something whose get() returns the task's null
		// result.
		assertNull(ThreadManager.doTasks(new RunnableTask(Task.class.getName(), "nothing", null, call, ThreadManager.FREE_ORDER_ID)).get());
	}
}
