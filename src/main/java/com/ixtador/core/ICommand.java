/*
 * Declares one operation that runs a command and returns any result.
 */
package com.ixtador.core;

import com.ixtador.error.IxtaDorException;

public interface ICommand {
    Object execute() throws IxtaDorException;
}
