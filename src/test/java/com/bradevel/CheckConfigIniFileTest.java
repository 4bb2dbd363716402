/*
 * Runs CheckConfigIniFile main against the real /etc/GbSkf.ini and compares the whole file
 * afterwards, in three cases: made from nothing, extended with a new provider entry and block, or
 * left unchanged when the provider is already listed. Each test starts with no file, and the
 * machine's own file is written back after, so write access to /etc is needed.
 */
package com.bradevel;

import static org.junit.Assert.assertEquals;

import com.bradevel.check.CheckConfigIniFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** CheckConfigIniFile main on /etc/GbSkf.ini (as root); the machine's own file is put back after. */
public class CheckConfigIniFileTest {

	static final Path INI = Paths.get("/etc/GbSkf.ini");
	/**
	 * The exact block main must write for the provider, compared as whole text, so key order and
	 * the trailing newline matter.
	 */
	static final String HAITAI = "[HaiTai]\nImagePath=/opt/USBKeyLib/HaiTai/libHTSKFAPI.so\nDefaultApplication=\nDefaultContainer=\n";
	/**
	 * Null when the machine had no file, in which case restore only deletes.
	 */
	byte[] saved;

	@Before
	public void save() throws Exception {
		saved = Files.exists(INI) ? Files.readAllBytes(INI) : null;
		// Removed so every test starts from a known state.
		Files.deleteIfExists(INI);
	}

	@After
	public void restore() throws Exception {
		Files.deleteIfExists(INI);
		if (saved != null) {
			Files.write(INI, saved);
		}
	}

	@Test
	public void createsTheFileWithHaiTaiWhenThereIsNone() throws Exception {
		CheckConfigIniFile.main(new String[0]);
		assertEquals("providernum=1\nprovider1=HaiTai\n" + HAITAI, Files.readString(INI));
	}

	@Test
	public void addsHaiTaiAsTheNextProviderBeforeTheSections() throws Exception {
		String sections = "[A]\nImagePath=/opt/a.so\n\n[B]\nImagePath=/opt/b.so\n";
		// Expected: providernum goes from 2 to 3, provider3 follows the existing provider lines
		// before the first section, and the new block is appended after the last existing section.
		Files.writeString(INI, "providernum=2\nprovider1=A\nprovider2=B\n" + sections);
		CheckConfigIniFile.main(new String[0]);
		assertEquals("providernum=3\nprovider1=A\nprovider2=B\nprovider3=HaiTai\n" + sections + HAITAI, Files.readString(INI));
	}

	@Test
	public void leavesAFileWithHaiTaiAlone() throws Exception {
		String ini = "providernum=2\nprovider1=A\nprovider2=HaiTai\n[A]\nImagePath=/opt/a.so\n" + HAITAI;
		Files.writeString(INI, ini);
		CheckConfigIniFile.main(new String[0]);
		// A file that already names the provider must come back byte for byte.
		assertEquals(ini, Files.readString(INI));
	}
}
