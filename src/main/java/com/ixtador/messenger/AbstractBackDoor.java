/*
 * Declares the operations a back-door implementation must supply: a credentialed invoke of a named
 * class with parameters, cron and bounce handlers fed by parameter tables, and two rfaProcessor
 * overloads, each of which may throw IxtaDorException.
 */
package com.ixtador.messenger;

import com.ixtador.error.IxtaDorException;

import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractBackDoor
{
	public abstract Object invoke(String username, String password, String className, Vector params) throws IxtaDorException;
	public abstract Object cronProcessor(Hashtable params) throws IxtaDorException;
	public abstract Object bounceProcessor(Hashtable params) throws IxtaDorException;
	public abstract Object rfaProcessor (String name,String domain, String action, boolean insert, Hashtable contactsToBeUpdated, String accountType) throws IxtaDorException;
	public abstract Object rfaProcessor (String name,String pass, String action) throws IxtaDorException;
}
