/*
 * Runs ShellUtil against the real system shell. It covers exit codes and captured output, creating
 * a group and a user, directories and links owned by them, suspending the account, copying and
 * moving files, and adding, finding and removing lines in a file. The account test needs the right
 * to add users and groups and to change owners. It removes the user, group and temp directory in
 * finally, even after a failure. executeCommand returns a Hashtable of strings under exitvalue,
 * outputstream and errorstream.
 */
package com.ixtador.util.shell;

import static org.junit.Assert.*;

import com.ixtador.error.IxtaDorException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Hashtable;

import org.junit.Test;

public class ShellUtilTest {

	private static final String GROUP = "ixtcrong1";
	private static final String USER = "ixtcronu1";

	@Test
	public void commandsGiveTheirExitCodesAndOutput() throws Exception {
		assertEquals(0, ShellUtil.execute("true"));
		assertEquals(1, ShellUtil.execute("false"));
		Hashtable result = ShellUtil.executeCommand("echo hi");
		assertEquals("0", result.get("exitvalue"));
		assertEquals("hi", result.get("outputstream"));
		// With the array form, stdout and stderr are captured apart. The lines are joined with
		// "\n" and have no trailing newline, so the output is "one\ntwo", and the exit value 3
		// comes back as "3".
		result = ShellUtil.executeCommand(new String[] {"/bin/sh", "-c", "echo one; echo two; echo err >&2; exit 3"});
		assertEquals("3", result.get("exitvalue"));
		assertEquals("one\ntwo", result.get("outputstream"));
		assertEquals("err", result.get("errorstream"));
		assertEquals("0", ShellUtil.executeCommand(new String[] {"true"}).get("exitvalue"));
		try {
			// An executable that does not exist throws IxtaDorException instead of returning an
			// exit code.
			ShellUtil.execute(new String[] {"/no/such/command"});
			fail();
		} catch (IxtaDorException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("unable to execute command : /no/such/command."));
		}
	}

	@Test
	public void accountsOwnTheDirectoriesAndLinksMadeForThem() throws Exception {
		Path dir = Files.createTempDirectory("shell");
		String site = dir + "/site";
		try {
			assertEquals(0, ShellUtil.addGroup(GROUP));
			assertEquals(0, ShellUtil.addUser("--disabled-password --gecos x --no-create-home --ingroup " + GROUP + " " + USER));
			String gid = ShellUtil.getGID(GROUP);
			assertEquals(gid, ShellUtil.executeCommand("id -g " + USER).get("outputstream"));
			// The near misses are "ixtcrong", a prefix, and "ixtcron.1", with a dot where the g
			// was. The test expects both to fail, so getGID must match the whole group name, not a
			// prefix or a pattern.
			for (String none : new String[] {GROUP.substring(0, GROUP.length() - 1), GROUP.replace('g', '.')}) {
				try {
					ShellUtil.getGID(none);
					fail(none);
				} catch (IxtaDorException e) {
					assertEquals("Unable to determine the UNIX GID for group " + none, e.getMessage());
				}
			}
			assertTrue(ShellUtil.getUID(USER).matches("[0-9]+"));

			assertEquals(0, ShellUtil.changePermissions(dir.toString(), "755"));
			assertEquals(0, ShellUtil.makeDir(site, "750"));
			// makeDir with mode 750 gives rwxr-x---, and 770 below gives rwxrwx---.
			assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(site).toPath())));
			assertEquals(0, ShellUtil.changePermissions(site, "770"));
			assertEquals("rwxrwx---", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(site).toPath())));
			assertEquals(0, ShellUtil.setUsrGrp(site, USER, GROUP));
			assertEquals(USER, Files.getOwner(new File(site).toPath()).getName());
			ShellUtil.addPattern(site + "/index.html", "<p>hi</p>", true, true);
			assertTrue(ShellUtil.checkDirUsage(site).matches("[0-9]+"));
			assertEquals(0, ShellUtil.makeSymbolicLink(site + "/index.html", dir + "/root-link"));
			assertTrue(Files.isSymbolicLink(new File(dir + "/root-link").toPath()));
			// The third argument makes the link belong to USER. NOFOLLOW_LINKS reads the owner of
			// the link itself, not of its target.
			assertEquals(0, ShellUtil.makeSymbolicLink(site + "/index.html", site + "/user-link", USER));
			assertEquals(USER, Files.getOwner(new File(site + "/user-link").toPath(), LinkOption.NOFOLLOW_LINKS).getName());

			assertEquals(0, ShellUtil.suspendUser(USER));
			// While suspended, su to the user must exit non-zero. After unSuspendUser it must exit
			// 0.
			assertNotEquals("0", ShellUtil.executeCommand(new String[] {"su", "-", USER, "-c", "true"}).get("exitvalue"));
			assertEquals(0, ShellUtil.unSuspendUser(USER, "y"));
			assertEquals("0", ShellUtil.executeCommand(new String[] {"su", "-", USER, "-c", "true"}).get("exitvalue"));
			assertEquals(0, ShellUtil.modUser("-s /bin/bash " + USER));
			try {
				// On this system setPassword is expected to throw. The fail text notes that passwd
				// --stdin is not Debian's.
				ShellUtil.setPassword(USER, "secret");
				fail("passwd --stdin is not Debian's");
			} catch (IxtaDorException e) {
				assertEquals("Unable to set password for user " + USER, e.getMessage());
			}

			assertEquals(0, ShellUtil.copyDir(site, dir + "/copy", "-a"));
			// copyFile takes the source and the destination in one string, separated by a space.
			assertEquals(0, ShellUtil.copyFile(site + "/index.html " + dir + "/copy/page.html"));
			assertEquals(0, ShellUtil.moveDir(dir + "/copy", dir + "/moved", "-f"));
			assertEquals(0, ShellUtil.renameDir(dir + "/moved", dir + "/renamed"));
			assertEquals(0, ShellUtil.checkDirFileExists(dir + "/renamed/page.html"));
			// checkDirFileExists gives 0 for a path that exists and 1 for one that does not.
			// "moved" was renamed away.
			assertEquals(1, ShellUtil.checkDirFileExists(dir + "/moved"));
			assertEquals(0, ShellUtil.delDir(dir + "/renamed"));
			assertEquals(0, ShellUtil.delDir(site, "-rf"));
			assertEquals(1, ShellUtil.checkDirFileExists(site));
		} finally {
			ShellUtil.delUser(USER);
			ShellUtil.delGroup(GROUP);
			ShellUtil.delDir(dir.toString());
		}
		// Checked after finally, so it confirms that delDir with no options removed the whole temp
		// directory.
		assertEquals(1, ShellUtil.checkDirFileExists(dir.toString()));
	}

	@Test
	public void linesAreAddedFoundCountedAndRemoved() throws Exception {
		String file = Files.createTempDirectory("lines") + "/list";
		ShellUtil.addPattern(file, "alpha", true, true);
		ShellUtil.addPattern(file, "beta", true, false);
		ShellUtil.addPattern(file, "alpha", true, false);
		// The second "alpha" is appended again rather than merged, so the file has 3 lines.
		assertEquals(3, ShellUtil.countLines(file));
		assertTrue(ShellUtil.chkPattern(file, "beta"));
		// The test expects chkPattern to match whole lines only, so "alph" is not found.
		assertFalse(ShellUtil.chkPattern(file, "alph"));
		// The first call removes every "alpha" line and returns true. The second finds none and
		// returns false, leaving "beta\n".
		assertTrue(ShellUtil.removePattern(file, "alpha"));
		assertFalse(ShellUtil.removePattern(file, "alpha"));
		assertEquals("beta\n", ShellUtil.getFileContent(file));
		try {
			ShellUtil.getFileContent(file + ".missing");
			fail();
		} catch (IxtaDorException e) {
			assertEquals("File " + file + ".missing not found", e.getMessage());
		}
	}
}
