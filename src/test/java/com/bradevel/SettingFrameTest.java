/*
 * Runs SettingFrame in a separate JVM with target/classes as both working folder and classpath
 * root, and expects exactly two output lines, each giving that folder's absolute path with a
 * trailing slash, then exit status 0.
 */
package com.bradevel;

import static org.junit.Assert.assertEquals;

import com.bradevel.gui.SettingFrame;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** SettingFrame main run from target/classes, as the README starts it. */
public class SettingFrameTest {

	@Test
	public void printsTheClasspathRootTwice() throws Exception {
		File classes = new File("target/classes").getAbsoluteFile();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", ".",
				SettingFrame.class.getName()).directory(classes).redirectErrorStream(true).start();
		List<String> out = new String(p.getInputStream().readAllBytes()).lines().toList();
		assertEquals(List.of("path: " + classes + "/", "path2: " + classes + "/"), out);
		assertEquals(0, p.waitFor());
	}
}
