package com.ixtador.util.shell;

import com.ixtador.error.IxtaDorException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

public class ShellUtil {
	public static int makeSymbolicLink(String targetName,
			String linkName) throws IxtaDorException {
		String command = "ln -s "+targetName+" "+linkName;
		return execute(command);
	}

	public static int makeSymbolicLink(String targetName,
			String linkName,String owner) throws IxtaDorException {
		String[] command = new String[]
		                              {
				"su",
				"-",
				owner,
				"-c",
				"ln -s -- " + quoteShellArg(targetName) + " " + quoteShellArg(linkName)
		                              };
		return execute(command);
	}

	public static int makeDir(String dirName,
			String permission) throws IxtaDorException {
		String command="mkdir -m "+permission+" "+dirName;
		System.out.println("Executing command : "+command);
		return execute(command);
	}

	public static int delDir(String dirName,String option)
	throws IxtaDorException{
		String command = "rm "+option+" "+dirName;
		return execute(command);
	}

	public static int delDir(String dirName)
	throws IxtaDorException{
		String command = "rm -rf "+dirName;
		return execute(command);
	}

	public static int moveDir(String fileToMove,
			String newFilePath, String moveOption) throws IxtaDorException {
		String command = "mv "+moveOption+" "+fileToMove+" "+newFilePath;
		return execute(command);
	}
	public static int renameDir(String oldDir,String newDir) throws IxtaDorException
	{
		String command="mv "+oldDir+" "+newDir;
		return execute(command);
	}

	public static int copyDir(String fileToCopy, String copyToPath,
			String option) throws IxtaDorException {
		String command="cp "+ option + " " + fileToCopy + " " +copyToPath;
		return execute(command);
	}

	public static int copyFile(String copyOption) throws IxtaDorException {
		String command="cp "+copyOption;
		return execute(command);
	}

	public static int addGroup(String groupName) throws IxtaDorException
	{
		String command="/usr/sbin/groupadd " +
				"" + groupName + "";
		return execute(command);
	}

	public static int delGroup(String groupName) throws IxtaDorException
	{
		String command="/usr/sbin/groupdel " + groupName + "";
		return execute(command);
	}

	public static int setUsrGrp(String directory,String user,String group) throws IxtaDorException {
		String command="chown -R "+user+":"+group+" "+directory;
		return execute(command);
	}

	protected static int setStickyBit(String directory) throws IxtaDorException {
		String command="chmod -R g+s "+directory;
		return execute(command);
	}

	public static int addUser(String option) throws IxtaDorException
	{
		String command="/usr/sbin/adduser " + option;
		return execute(command);
	}


	public static int setGroupQuota(String groupName,int quotaInMB) throws IxtaDorException
	{
		return setGroupQuota(groupName,quotaInMB,"-a");
	}
	/**
	 * Set a group's quota
	 * @param groupName group name
	 * @param quotaInMB quota in MB
	 * @param mountpoint mountpoint
	 * @return exit value of the command
	 * @throws IxtaDorException
	 */
	public static int setGroupQuota(String groupName,int quotaInMB,String mountpoint) throws IxtaDorException
	{
		int quotaInKB = quotaInMB * 1024;
		String command="/usr/sbin/setquota -g " + groupName + " " + quotaInKB + " " + quotaInKB + " 0 0 " + mountpoint;
		return execute(command);
	}


	public static int setSoftGroupQuota(String groupName, int quotaInMB) throws IxtaDorException
	{
		int quotaInKB = quotaInMB * 1024;
		String command="/usr/sbin/setquota -g " + groupName + " " + quotaInKB + " " + quotaInKB*2 + " 0 0 " + "-a";
		return execute(command);
	}

	public static int setUserQuota(String userName, int quotaInMB) throws IxtaDorException
	{
		return setUserQuotaInKB( userName, quotaInMB*1024);
	}

	/**
	 * Set a user's quota
	 * @param userName
	 * @param quotaInMB
	 * @param mountPoint
	 * @return exit value of the command
	 * @throws IxtaDorException
	 */
	public static int setUserQuota( String userName, int quotaInMB, String mountPoint ) throws IxtaDorException
	{
		return setUserQuotaInKB( userName, quotaInMB*1024, mountPoint );
	}

	/**
	 * @param userName
	 * @param quotaInKB
	 * @param mountPoint
	 * @return exit value of the command
	 * @throws IxtaDorException
	 */
	public static int setUserQuotaInKB( String userName, int quotaInKB, String mountPoint ) throws IxtaDorException
	{
		String command="/usr/sbin/setquota -u " + userName + " " + quotaInKB + " " + quotaInKB + " 0 0 " + mountPoint;
		return execute(command);
	}

	/**
	 * set user quota in Kb units
	 * @param userName
	 * @param quotaInKB
	 * @return exit value of the command
	 * @throws IxtaDorException
	 */
	public static int setUserQuotaInKB( String userName, int quotaInKB ) throws IxtaDorException
	{
		return setUserQuotaInKB( userName, quotaInKB, "-a" );
	}

	public static int setSoftUserQuota(String userName, int quotaInKB) throws IxtaDorException
	{
		String command="/usr/sbin/setquota -u " + userName + " " + quotaInKB + " " + quotaInKB*2 + " 0 0 " + "-a";
		return execute(command);
	}

	public static int delUser(String userName)throws IxtaDorException
	{
		String command="/usr/sbin/userdel " + userName;
		return execute(command);
	}

	public static int modUser(String param) throws IxtaDorException
	{
		String command="/usr/sbin/usermod " + param;
		return execute( command);
	}

	public static int suspendUser(String userName)throws IxtaDorException
	{
		String command = "/usr/sbin/usermod -s /bin/noftp " + userName;
		return execute(command);
	}
	public static int unSuspendUser(String userName,String defaultUser)throws IxtaDorException
	{
		String command = "";
		if(defaultUser.equalsIgnoreCase("y"))
		{
			command = "/usr/sbin/usermod -s /bin/sh "
			+ userName;
		}
		else
		{
			command = "/usr/sbin/usermod -s /bin/nosh "
			+ userName;
		}
		return new ExecuteCommand().execute(command);
	}


	protected static synchronized int restartApache(String method) throws IxtaDorException
	{
		String command="/etc/rc.d/init.d/httpd " + method;
		return execute(command);
	}

	protected static int frontpageInstaller(String options) throws IxtaDorException
	{
		String command="/usr/local/bin/owsadm.exe " + options;
		return execute( command );
	}

	protected static int openSSL(String options) throws IxtaDorException
	{
		String command="openssl " + options;
		return execute(command);
	}

	protected static int checkGroupQuota(int orderId) throws IxtaDorException
	{
		String groupName="site" + orderId;
		String command="/bin/sh checkgroupquotascript.sh " + groupName;
		return execute(command);
	}


	public static void setPassword(String username, String password) throws IxtaDorException
	{
		// password and username are passed as positional arguments so the shell never parses them
		String[] command = new String[]
		                              {
				"/bin/sh",
				"-c",
				"printf '%s\\n' \"$1\" | /usr/bin/passwd --stdin \"$2\"",
				"sh",
				password,
				username
		                              };
		int exitValue = execute(command);
		if (exitValue != 0)
		{
			throw new IxtaDorException(ShellUtil.class, "Unable to set password for user " + username, "error");
		}
	}

	public static int checkDirFileExists(String dirFile)
	{
		File f=new File(dirFile);
		System.out.println("Is Exist ("+dirFile+")= "+f.exists());
		if(f.exists()){
			return 0;
		}
		return 1;
	}


	protected static String escapeShellArg(String arg)
	{
		return null;
	}

	private static String quoteShellArg(String arg)
	{
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	public static int execute(String command) throws IxtaDorException
	{
		System.out.println("COMMAND : "+command);
		int exitValue=new ExecuteCommand().execute(command);
		return exitValue;
	}

	public static int execute(String[] command) throws IxtaDorException
	{
		System.out.println("COMMAND : "+command);
		return new ExecuteCommand().execute(command);
	}

	public static Hashtable executeCommand(String command) throws IxtaDorException
	{
		return new ExecuteCommand().executeCommand(command);
	}

	public static Hashtable executeCommand(String[] command) throws IxtaDorException
	{
		return new ExecuteCommand().executeCommand(command);
	}


	/*************File related utility methods ****************/
	/**
	 * Check to see if a pattern exists in the specified file and return true or false
	 *
	 * @param fileName  name of the file to search for pattern
	 * @param pattern pattern to search for
	 * @return boolean result
	 * @throws IOException whenever problems occur accessing the file
	**/
	public static boolean chkPattern(String fileName,String pattern)throws IOException
			{
		String stringRead="";

		RandomAccessFile randomAccessFile=new RandomAccessFile(fileName,"r");
		randomAccessFile.seek(0);
		while((stringRead=randomAccessFile.readLine())!=null)
		{
			if(stringRead.equals(pattern))
			{
				randomAccessFile.close();
				return true;
			}
		}
		randomAccessFile.close();
		return false;
			}

	/**
	 Counts the number of lines in the file
	 *
	 * @param fileName name of the file whose line has to be counted
	 * @return int result
	 * @throws IOException  whenever problems occur accessing the file
	 *
	*/

	public static int countLines(String fileName)throws IOException
	{
		int noOfLines=0;

		RandomAccessFile randomAccessFile=new RandomAccessFile(fileName,"r");
		randomAccessFile.seek(0);

		while(randomAccessFile.readLine()!=null)
		{
			noOfLines++;
		}
		randomAccessFile.close();
		return noOfLines;
	}

	/**
	 * Add a pattern at the end of a the passed file
	 *
	 * @param fileName  name of the file to which the pattern has to be added
	 * @param pattern the pattern which has to be added
	 * @param newLine the pattern, followed by a newline, is written only when true
	 * @param createNewFileWhenFileNotFound true, to create new file if not found
	 *        otherwise false
	 * @throws IOException whenever problems occur accessing the file
	 *
	**/
	public static void addPattern(String fileName, String pattern,
			boolean newLine, boolean createNewFileWhenFileNotFound)throws IOException
	{
		File f =new File(fileName);
		if (f.exists() == false && createNewFileWhenFileNotFound == true)
			f.createNewFile();
		else if (f.exists() == false)
			throw new FileNotFoundException("File " + fileName + " not found");

		RandomAccessFile randomAccessFile=new RandomAccessFile(fileName,"rw");
		randomAccessFile.seek(randomAccessFile.length());
		if(newLine==true)
		{
			randomAccessFile.write((pattern+"\n").getBytes());
		}
		randomAccessFile.close();
	}

	/**
	 * Remove a pattern from a file
	 *
	 * returns true if match occurs
	 *
	 * @param fileName name of the file from which the pattern has to be removed
	 * @param pattern the pattern which has to be removed
	 * @return boolean value indication success
	 * @throws IxtaDorException whenever problems occur accessing the file
	 *
	**/
	public static boolean removePattern(String fileName, String pattern)
	throws IxtaDorException
	{
		String stringRead = "";
		boolean toRemove = false;
		Vector vector = new Vector();
		try
		{
			RandomAccessFile randomAccessFile = new RandomAccessFile(fileName, "r");

			while ( (stringRead = randomAccessFile.readLine()) != null)
			{
				if (stringRead.equals(pattern))
				{
					toRemove = true;
				}
				else
				{
					vector.add(stringRead);
				}
			}
			randomAccessFile.close();
			if (toRemove == true)
			{
				FileOutputStream fos = new FileOutputStream(new File(fileName));
				for (int i = 0; i < vector.size(); i++)
				{
					fos.write( (vector.elementAt(i) + "\n").getBytes());
				}fos.close();
			}
			return toRemove;
		}
		catch (IOException e)
		{
			throw new IxtaDorException(ShellUtil.class,e,"error");
		}
	}

	/**
	 * Get the content of the specified file
	 *
	 * @param filePath  the file whose content has to be obtained
	 * @return string of all the content in the specified file
	 * @throws IxtaDorException whenever problems occur accessing the file
	 *
	**/

	public static String getFileContent(String filePath)
	throws IxtaDorException
	{
		StringBuffer fileContent = new StringBuffer();
		String lineRead = "";

		try
		{
			RandomAccessFile file = new RandomAccessFile(filePath, "r");

			while ( (lineRead = file.readLine()) != null)
			{
				fileContent.append(lineRead);
				fileContent.append("\n");
			}

			file.close();
		}
		catch (FileNotFoundException e)
		{
			throw new IxtaDorException(ShellUtil.class, "File " + filePath + " not found", "error");
		}
		catch (IOException e)
		{
			throw new IxtaDorException(ShellUtil.class, "There occured some problem while reading from file " + filePath, "error");
		}
		return fileContent.toString();
	}


	/**
	 * Method to change permissions of a particular file
	 *
	 * @param filename filename whose permission is to be changed
	 * @param perms the permissions required
	 * @return exit value of the command
	 * @throws IxtaDorException
	 *
	**/

	public static int changePermissions(String filename, String perms)
	throws IxtaDorException
	{
		String command = "chmod " + perms + " " + filename;
		System.out.println("COMMAND:" + command);
		int exitValue = execute(command);
		return exitValue;
	}


	//Method to get the UNIX UID for the given username
	public static String getUID(String username) throws IxtaDorException
	{
		Hashtable execResults = executeCommand("id -u "+username);
		int exitvalue = Integer.parseInt( (String)execResults.get("exitvalue"));
		if(exitvalue == 0)
		{
			String uid = (String)execResults.get("outputstream");
			return uid;
		}
		else
		{
			throw new IxtaDorException(ShellUtil.class, "Unable to determine the UNIX UID for user "+username, "error");
		}
	}


	//Method to get the UNIX GID for the given group name
	public static String getGID(String groupname) throws IxtaDorException
	{
		Hashtable execResults = executeCommand(new String[] {
				"/bin/sh",
				"-c",
				"awk -F : -v g=\"$1\" '$1 == g {print $3; found = 1} END {exit !found}' /etc/group",
				"sh",
				groupname
		});

		int exitvalue = Integer.parseInt( (String)execResults.get("exitvalue"));
		if(exitvalue == 0)
		{
			String gid = (String)execResults.get("outputstream");
			return gid;
		}
		else
		{
			throw new IxtaDorException(ShellUtil.class, "Unable to determine the UNIX GID for group "+groupname, "error");
		}
	}

	/*
	 * METHODS BELOW ARE USED FOR FINDING OUT THE QUOTAS DETAILS,
	 * SO SUBSEQUENT ACTION ON THESE PARAMETERS CAN BE TAKEN.
	 */


	/**
	 * Used to check the quota(in KB) of a given group
	 * @param groupName having some quota
	 * @return Quota Value in KB for the groupname
	 */

	public static String checkGroupQuota(String groupName) throws IxtaDorException
	{
		String command[] = new String[] {
				"/bin/sh",
				"-c",
				"quota -g \"$1\" | grep \"dev/\" | awk '{print $2}'  | tail -n1",
				"sh",
				groupName
		};

		Hashtable hash = executeCommand(command);
		int exitvalue = Integer.parseInt( (String) hash.get("exitvalue"));

		if (exitvalue == 0)
		{
			return (String)hash.get("outputstream");
		}
		else
		{
			throw new IxtaDorException(ShellUtil.class, "Could not retrieve the disk usage statistics", "error");
		}
	}

	/**
	 * Used to check the disk usage(in KB) of a given directory
	 * @param dirName directory to measure
	 * @return disk usage in KB of the directory
	 */
	public static String checkDirUsage(String dirName) throws IxtaDorException
	{
		String command[] = new String[] {
				"/bin/sh",
				"-c",
				"du -sk \"$1\" | awk '{print $1}'",
				"sh",
				dirName
		};

		Hashtable hash = executeCommand(command);
		int exitvalue = Integer.parseInt( (String) hash.get("exitvalue"));

		if (exitvalue == 0)
		{
			return (String)hash.get("outputstream");
		}
		else
		{
			throw new IxtaDorException(ShellUtil.class, "Could not retrieve the directory usage statistics", "error");
		}
	}

	/**
	 * Gets the disk quota for the specified user
	 *
	 * @param username
	 * @return disk quota of the specified user
	 * @throws IxtaDorException
	 */
	public static String checkUserQuota( String username ) throws IxtaDorException
	{
		String command[] = new String[] {
				"/bin/sh",
				"-c",
				"quota -u \"$1\" | grep \"dev/\" | awk '{print $2}'  | tail -n1 ",
				"sh",
				username
		};

		Hashtable hash = executeCommand(command);
		int exitvalue = Integer.parseInt( (String) hash.get("exitvalue"));

		if (exitvalue == 0)
		{
			return (String)hash.get("outputstream");
		}
		else
		{
			throw new IxtaDorException(ShellUtil.class, "Could not retrieve the disk usage statistics", "error");
		}
	}
}
