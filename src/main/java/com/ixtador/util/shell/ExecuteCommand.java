/*
 * Runs an external command with Runtime.exec and reads its stderr and stdout through two
 * StreamGobbler threads. It waits for both readers to finish and then for the process exit code.
 * The process, both readers, the command text and the exit code are kept in instance fields, so
 * each call overwrites the previous command's state. The no-argument execute() depends on
 * commandToExecute having been set first.
 */
package com.ixtador.util.shell;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Logger;

import java.io.IOException;
import java.util.Hashtable;

public class ExecuteCommand {

	private static Logger cat = new Logger ( ExecuteCommand.class.getName( ) );

	private static final String CLASSNAME="com.ixtador.foundation.service.linuxhostbox.util.ExecuteCommand";

	int i=0;

	Runtime rt = Runtime.getRuntime();

	Process proc;

	String commandToExecute ="";

	StreamGobbler errGobbler;
	StreamGobbler opGobbler;

	int exitValue;

	public int execute(String command) throws IxtaDorException
	{
		cat.debug("Entering execute method of ExecuteCommand class");
		commandToExecute=command;
		// execute() reads commandToExecute, so the assignment above must come first.
		execute( );
		try
		{
			// Spins until both readers reach end of stream, so getOutput returns the complete text
			// before waitFor supplies the exit code.
			while (errGobbler.isAlive() || opGobbler.isAlive() )
			{
			}
			exitValue=proc.waitFor();
		}
		catch( InterruptedException e )
		{
			throw new IxtaDorException(this.getClass(),e,"error");
		}
		cat.debug("Leaving execute method of ExecuteCommand class");
		return exitValue;
	}

	public void execute() throws IxtaDorException
	{
		cat.debug("Entering execute method of ExecuteCommand class");
		try
		{
			System.out.println("FINAL EXECUTE : "+commandToExecute);
			// Runtime.exec(String) splits the text on whitespace without a shell, so quotes, pipes
			// and redirections reach the program as literal arguments.
			proc = rt.exec(commandToExecute);

			// Each stream is drained in its own thread so the process cannot stall on a full pipe
			// while the other stream is being read.
			errGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR") ;
			opGobbler =  new StreamGobbler(proc.getInputStream(), "OUTPUT");
			errGobbler.start( );
			opGobbler.start();

		}
		catch( IOException er )
		{
			throw new IxtaDorException(this.getClass(),er,"error");
		}
	}

	/**
	 * Returns the keys "exitvalue", "outputstream" and "errorstream". The exit code is stored as
	 * text, and each output holds that stream's lines joined by newlines.
	 */
	public Hashtable executeCommand(String command) throws IxtaDorException
	{
		Hashtable returnHash=new Hashtable();
		commandToExecute=command;
		execute( );
		int exitValue=0;
		try
		{
			while (errGobbler.isAlive() || opGobbler.isAlive() )
			{
			}
			exitValue=proc.waitFor();//return value 0 if there is no error in command execution
		}
		catch( InterruptedException e )
		{
			throw new IxtaDorException(this.getClass(),e,"error");
		}
		System.out.println("Got exit value:"+exitValue);
		// The exit code is stored as a String, for example "0", so callers parse it back with
		// Integer.parseInt.
		returnHash.put("exitvalue",""+exitValue);
		returnHash.put("outputstream",opGobbler.getOutput());
		returnHash.put("errorstream",errGobbler.getOutput());
		return returnHash;
	}

	public Hashtable executeCommand(String[] command) throws IxtaDorException
	{
		Hashtable returnHash=new Hashtable();
		execute( command );
		int exitValue=0;
		try
		{
			while (errGobbler.isAlive() || opGobbler.isAlive() )
			{
			}
			exitValue=proc.waitFor();//return value 0 if there is no error in command execution
		}
		catch( InterruptedException e )
		{
			throw new IxtaDorException(this.getClass(),e,"error");
		}
		returnHash.put("exitvalue",""+exitValue);
		returnHash.put("outputstream",opGobbler.getOutput());
		returnHash.put("errorstream",errGobbler.getOutput());
		System.out.println("Result of executeCommand ("+commandToExecute+"):"+returnHash);
		return returnHash;
	}

	/**
	 * Each array element reaches the program as one argument with no whitespace splitting. Any
	 * exception, including interruption, is rethrown with the joined command in its message.
	 */
	public int execute(String[] command) throws IxtaDorException
	{
		cat.debug("Entering execute method(string[]) of ExecuteCommand class");
		// For example {"id","-u","bob"} becomes "id -u bob". It is used only for messages.
		commandToExecute=String.join(" ", command);

		try
		{
			proc = rt.exec( command );
			errGobbler = new StreamGobbler( proc.getErrorStream( ), "ERROR" );
			opGobbler =  new StreamGobbler( proc.getInputStream( ), "OUTPUT" );
			errGobbler.start( );
			opGobbler.start( );
			while(errGobbler.isAlive( ) || opGobbler.isAlive( ) )
			{
			}
			exitValue=proc.waitFor( );
		}
		catch( Exception er )
		{
			throw new IxtaDorException( ExecuteCommand.class.getName( ),"unable to execute command : " + commandToExecute + ". got exception " + er.getMessage( ), "error" );
		}
		cat.debug("Leaving execute method of ExecuteCommand class");

		return exitValue;
	}

}
