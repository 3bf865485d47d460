/*
 * Plain holder for one mail queue entry: its category, identifier key, parameter string, mail
 * name, and the class and method it came from. Each field has a getter and a setter that assign
 * the value with no checks, and any field that was never set reads as null.
 */
package com.ixtador.core.mail;

public class MailQueueData {
	/**
	 * The fields have package access, so other classes in com.ixtador.core.mail can read and write
	 * them without going through the accessors.
	 */
	String mailCategory = null;
	String mailIdentifierKey = null;
	String mailParameters = null;
	String mailName = null;
	String className=null;
	String methodName;

	public String getMailCategory() {
		return mailCategory;
	}

	public void setMailCategory(String mailCategory) {
		this.mailCategory = mailCategory;
	}

	public String getMailIdentifierKey() {
		return mailIdentifierKey;
	}

	public void setMailIdentifierKey(String mailIdentifierKey) {
		this.mailIdentifierKey = mailIdentifierKey;
	}

	public String getMailParameters() {
		return mailParameters;
	}

	public void setMailParameters(String mailParameters) {
		this.mailParameters = mailParameters;
	}

	public String getMailName() {
		return mailName;
	}

	public void setMailName(String mailName) {
		this.mailName = mailName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
