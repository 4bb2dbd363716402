/*
 * Checks that Utils.parseConfigureInfo reads the config file only when handed a jar-style
 * location, and which lines of that file end up in Utils.noteConfigureInfo.
 */
package com.bradevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradevel.util.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;

/** The rules by which Utils reads the settings file beside the jar. */
public class UtilsConfigTest {

	@Test
	public void readsConfigBesideAJarPastBlankLines() throws Exception {
		Path dir = Paths.get("target/tmp/config-test").toAbsolutePath();
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("config"), "# settings\nTOOL_TITLE:Tool\nversion:2.0\nSKF_SO_PATH:/opt/skf.dll\n"
				+ "ABOUT_INFO:\nTRAY_ICON:/opt/icon.png\n\nLOGO_PATH:/opt/logo.jpg\n");
		// A plain class-directory path, with no jar in it, is expected to leave the settings map
		// empty.
		Utils.parseConfigureInfo(dir + "/classes/com/bradevel/gui/");
		assertTrue(Utils.noteConfigureInfo.isEmpty());
		Utils.parseConfigureInfo("file:" + dir + "/ukeytool.jar!/com/bradevel/gui/");
		// The expected map shows the rules. The comment line is skipped and "version" becomes the
		// key VERSION. The empty ABOUT_INFO is dropped, SKF_SO_PATH is absent, and LOGO_PATH still
		// counts after the blank line.
		assertEquals(Map.of("TOOL_TITLE", "Tool", "VERSION", "2.0", "TRAY_ICON", "/opt/icon.png", "LOGO_PATH", "/opt/logo.jpg"),
				Utils.noteConfigureInfo);
	}
}
