/*
 * Each constructor forwards a cause or a message to IxtaDorException and then fixes errorClassType
 * to this class's fully qualified name.
 */
package com.ixtador.error;

/**
 * Marks a IxtaDorException as a duplicate mail queue entry.
 */
public class DuplicateMailQueueEntryException extends IxtaDorException {

	/**
	 * The same literal appears in all three constructors; a rename of the class must update each
	 * one.
	 */
	public DuplicateMailQueueEntryException(Class className, Throwable e, String logLevel) {
		super(className, e, logLevel);
		errorClassType = "com.ixtador.error.DuplicateMailQueueEntryException";
	}

	public DuplicateMailQueueEntryException(Class className, String msg, String logLevel) {
		super(className, msg, logLevel);
		errorClassType = "com.ixtador.error.DuplicateMailQueueEntryException";
	}

	public DuplicateMailQueueEntryException(String className, String msg, String logLevel) {
		super(className, msg, logLevel);
		errorClassType = "com.ixtador.error.DuplicateMailQueueEntryException";
	}

}
