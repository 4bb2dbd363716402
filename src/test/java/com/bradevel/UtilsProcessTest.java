/*
 * Runs a copy of /bin/sleep under a random name so Utils can find the process by that name. It
 * checks the status messages, the kill result and startProcess against it. Each test gets its own
 * process: @Before starts it, @After forcibly ends it. The second test also points XDG settings at
 * a script that records the file it is asked to open.
 */
package com.bradevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradevel.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Utils' process helpers, with the tasklist and taskkill stand-ins of stubs/bin on PATH and a
 * desktop handler for text files set up under XDG_DATA_HOME and XDG_CONFIG_HOME.
 */
public class UtilsProcessTest {

	/**
	 * The name runs from ukt100000 to ukt999999, so the copied program is unlikely to share a name
	 * with any other running process.
	 */
	String name = "ukt" + (100000 + new Random().nextInt(900000));
	Process process;

	@Before
	public void startProcessOfItsOwnName() throws Exception {
		Path program = Paths.get("target/tmp", name);
		// The process must run under the test's own name, not "sleep". Files.copy without options
		// throws if the target already exists.
		Files.copy(Paths.get("/bin/sleep"), program);
		program.toFile().setExecutable(true);
		// Sleeping 300 seconds keeps the process alive for the whole test.
		process = new ProcessBuilder(program.toString(), "300").start();
	}

	@After
	public void endIt() {
		// This also ends the process when a test fails before killing it.
		process.destroyForcibly();
	}

	@Test
	public void reportsAndEndsAProcessByItsName() throws Exception {
		assertEquals("此进程已开启", Utils.getProcessStatus(Utils.getProcessName(), name));
		// The kill message must carry the same PID the JVM reports for the process it started.
		assertEquals("SUCCESS: The process \"" + name + "\" with PID " + process.pid() + " has been terminated.",
				Utils.killProcess(name));
		// Waits until the process has really gone before asking for its status again.
		assertTrue(process.waitFor(10, TimeUnit.SECONDS));
		assertEquals("此进程已结束", Utils.getProcessStatus(Utils.getProcessName(), name));
		// Killing a name that is no longer running gives the already-closed message.
		assertEquals("进程已关闭，无需再次关闭", Utils.killProcess(name));
	}

	@Test
	public void startProcessEndsTheRunningOneAndOpensTheFile() throws Exception {
		File xdg = new File("target/xdg").getAbsoluteFile();
		File opened = new File(xdg, "opened");
		File opener = new File(xdg, "opener");
		new File(xdg, "data/applications").mkdirs();
		new File(xdg, "config").mkdirs();
		// The opener writes its first argument into the file "opened", with no trailing newline,
		// so the path can be compared exactly.
		Files.writeString(opener.toPath(), "#!/bin/sh\nprintf '%s' \"$1\" > " + opened + "\n");
		opener.setExecutable(true);
		Files.writeString(xdg.toPath().resolve("data/applications/ukeytool-test-opener.desktop"),
				"[Desktop Entry]\nType=Application\nName=Test opener\nExec=" + opener + " %f\n");
		// This makes the desktop entry above the default handler for text/plain under the XDG
		// directories.
		Files.writeString(xdg.toPath().resolve("config/mimeapps.list"),
				"[Default Applications]\ntext/plain=ukeytool-test-opener.desktop\n");
		File notes = new File("target/tmp/notes.txt").getAbsoluteFile();
		Files.writeString(notes.toPath(), "notes");
		// Removes any result from an earlier run, so the wait loop only sees this run's output.
		opened.delete();

		assertEquals("进程重启成功", Utils.startProcess(name, notes.getPath()));
		assertTrue(process.waitFor(10, TimeUnit.SECONDS));
		// Waits at most 100 × 100 ms = 10 s, because the file is opened in the background.
		for (int i = 0; i < 100 && !opened.exists(); i++) {
			Thread.sleep(100);
		}
		assertEquals(notes.getPath(), Files.readString(opened.toPath()));
	}
}
