/*
 * Drives DevUtils' callback-based calls against the key folders under TestSupport.KEYS, turning
 * each callback into a string on a shared queue so a test can block for the answer. Every test
 * starts from a fresh copy of the sample keys. It covers repeated enumeration and enumeration of
 * long names, reading containers from a key whose names are long or whose application holds none,
 * and opening the change-PIN dialog with no application listed.
 */
package com.bradevel;

import static com.bradevel.MainFrameTest.KEY1;
import static com.bradevel.MainFrameTest.KEY2;
import static com.bradevel.TestSupport.first;
import static com.bradevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.bradevel.bean.HTUserCertInfo;
import com.bradevel.callback.ConnAndReadCertCallback;
import com.bradevel.callback.EnmuDevCallback;
import com.bradevel.gui.dialog.ChangePinDialog;
import com.bradevel.util.DevUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** DevUtils' public calls as other Java code makes them, on the SKF stand-in's key folders. */
public class DevUtilsTest {

	/**
	 * Shared by both callback helpers; each call adds one string, which the helper polls for up to
	 * 20 seconds, getting null on timeout so the assertion fails rather than hangs.
	 */
	final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	@Before
	public void keys() throws Exception {
		TestSupport.resetKeys(true);
	}

	String enumerate() throws Exception {
		DevUtils.enmuDevs(new EnmuDevCallback() {
			public void onEnmuSuccess(ArrayList<String> devNames) {
				results.add(devNames.toString());
			}

			public void onEnmuFail(int failCode, String failMessage) {
				results.add(failCode + " " + failMessage);
			}
		});
		return results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void enmuDevsListsTheKeysPresentAtEachCall() throws Exception {
		assertEquals(Arrays.asList(KEY1, KEY2).toString(), enumerate());
		// A second call must report the same two keys again.
		assertEquals(Arrays.asList(KEY1, KEY2).toString(), enumerate());

		// After the folder is swapped for five keys whose names total over 1024 bytes, the next
		// call must report exactly those names, so each call reflects the folders present at that
		// moment.
		assertEquals(TestSupport.plugKeysWithLongNames().toString(), enumerate());
	}

	String readCerts(String dev) throws Exception {
		DevUtils.connReadCert(dev, new ConnAndReadCertCallback() {
			public void onUpdateStateInfo(String stateInfo) {
			}

			public void onConnAndReadCertSucces(String devName, String[] appNames,
					HashMap<String, ArrayList<String>> containerNames, HashMap<String, ArrayList<HTUserCertInfo>> certs) {
				results.add(containerNames.toString());
			}

			public void onConnAndReadCertFail(int errorCode, String errorMessage) {
				results.add(errorCode + " " + errorMessage);
			}

			public void onConnAndReadCertExcption(int errorCode) {
				results.add("exception " + errorCode);
			}
		});
		return results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void connReadCertReportsTheContainersOrWhyThereAreNone() throws Exception {
		// A new key folder with one application holding three containers, each named with over 200
		// characters.
		Path app = Files.createDirectories(TestSupport.KEYS.resolve("Haitai-UKey-0100/APP_LONG"));
		List<String> containers = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			containers.add("CON_" + "y".repeat(200) + i);
			Files.createDirectories(app.resolve(containers.get(i)));
		}
		// Success hands back the application-to-container map, so the expected text is the
		// toString of a map with one entry.
		assertEquals("{APP_LONG=" + containers + "}", readCerts("Haitai-UKey-0100"));

		// An application with no containers makes the call fail with code -4 and its
		// no-certificate message instead of succeeding with an empty map.
		Files.createDirectories(TestSupport.KEYS.resolve("Haitai-UKey-0101/APP_EMPTY"));
		assertEquals("-4 没有证书信息！", readCerts("Haitai-UKey-0101"));
	}

	@Test
	public void showChangePinDialogOpensWithNoApplicationListed() throws Exception {
		// Opened on the event thread as Swing requires; the listener does nothing, since only the
		// dialog's opening is checked.
		SwingUtilities.invokeAndWait(() -> DevUtils.showChangePinDialog(KEY1, new String[0], (code, msg, done) -> {
		}));
		// Found by polling, then disposed so the dialog does not linger into later tests.
		ChangePinDialog dialog = waitFor("PIN dialog", () -> first(ChangePinDialog.class, d -> true));
		SwingUtilities.invokeAndWait(dialog::dispose);
	}
}
