package com.ixtador.authentication;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Call;

/**
 * The caller's sign-in, as a task carries it in its Call under "authObj". A task run on another
 * thread gets its own copy, made for that task's Call.
 */
public interface IAuthentication {

	public IAuthentication getClonedObj(Call callObj) throws IxtaDorException;
}
