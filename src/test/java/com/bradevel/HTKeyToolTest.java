/*
 * Exercises both of HTKeyTool's calling styles, a direct return value and an OnKeyFuncListener, on
 * the sample keys: enumeration, device events, connecting, PIN checks and changes, random data and
 * certificate reads. The key folder is reset only once for the class, so changes a test makes to a
 * key, such as a PIN retry count, stay for the tests after it. connect asserts a zero return
 * before handing the tool on, and tests that connect call disConn at their end.
 */
package com.bradevel;

import static com.bradevel.MainFrameTest.KEY1;
import static com.bradevel.MainFrameTest.KEY2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradevel.bean.HTKeyDevInfo;
import com.bradevel.bean.HTUserCertInfo;
import com.bradevel.gui.api.HTKeyTool;
import com.bradevel.gui.api.OnKeyFuncListener;
import com.bradevel.gui.api.SKFAPILibrary;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** HTKeyTool as a Java caller uses it, with the jar on its classpath and config beside it. */
public class HTKeyToolTest {

	/**
	 * Runs once for the class, not before each test.
	 */
	@BeforeClass
	public static void keys() throws Exception {
		TestSupport.resetKeys(true);
	}

	/** What a listener form hands back. */
	static class Result<T> implements OnKeyFuncListener<T> {
		T value;
		Integer rv;
		String message;

		public void onSuccess(T result) {
			value = result;
		}

		public void onFail(int rv, String errorMessage) {
			this.rv = rv;
			message = errorMessage;
		}

		/**
		 * Fills the same fields as onFail, so fields alone do not tell a failure from an
		 * exception.
		 */
		public void onException(int rv, String exception) {
			this.rv = rv;
			message = exception;
		}
	}

	static HTKeyTool connect(String dev) {
		HTKeyTool tool = new HTKeyTool();
		// Fails the test at once on any return other than 0.
		assertEquals(0, tool.Connect(dev));
		return tool;
	}

	@Test
	public void enumDevListsTheKeys() throws Exception {
		// Both forms must list the two sample keys in the same order.
		assertEquals(Arrays.asList(KEY1, KEY2), new HTKeyTool().enumDev());
		Result<ArrayList<String>> r = new Result<>();
		new HTKeyTool().enumDev(r);
		assertEquals(Arrays.asList(KEY1, KEY2), r.value);

		// The long names are checked in both forms as well.
		ArrayList<String> longNames = TestSupport.plugKeysWithLongNames();
		assertEquals(longNames, new HTKeyTool().enumDev());
		Result<ArrayList<String>> more = new Result<>();
		new HTKeyTool().enumDev(more);
		assertEquals(longNames, more.value);

		// With no keys at all the direct form returns null and the listener form reports a failure
		// message; the samples are put back for later tests.
		TestSupport.resetKeys(false);
		assertNull(new HTKeyTool().enumDev());
		Result<ArrayList<String>> none = new Result<>();
		new HTKeyTool().enumDev(none);
		assertEquals("枚举设备失败，请查看错误码！", none.message);
		TestSupport.resetKeys(true);
	}

	/**
	 * The timeout bounds the two blocking waitForDevEvent calls, which would otherwise wait on
	 * forever if no event came.
	 */
	@Test(timeout = 30000)
	public void waitForDevEventReportsAKeyAddedAndOneRemoved() throws Exception {
		HTKeyTool tool = new HTKeyTool();
		TestSupport.plug(KEY1, "Haitai-UKey-0003");
		// Plugging in a copy under a new name gives an event with state 1; 16 is the character
		// count of the new device name.
		HTKeyDevInfo added = tool.waitForDevEvent();
		assertEquals("Haitai-UKey-0003", added.getDevName());
		assertEquals(16, added.getDevNameLen());
		assertEquals(1, added.getDevState());
		TestSupport.unplug("Haitai-UKey-0003");
		// Unplugging reports the same name with state 2.
		HTKeyDevInfo removed = tool.waitForDevEvent();
		assertEquals("Haitai-UKey-0003", removed.getDevName());
		assertEquals(2, removed.getDevState());
	}

	@Test
	public void connectsOpensTheApplicationAndDisconnects() {
		HTKeyTool tool = connect(KEY1);
		assertTrue(tool.openApplication());
		tool.disConn();

		HTKeyTool other = new HTKeyTool();
		Result<Integer> connected = new Result<>();
		other.Connect(KEY2, connected);
		assertEquals(Integer.valueOf(0), connected.value);
		Result<Boolean> opened = new Result<>();
		other.openApplication(opened);
		assertEquals(Boolean.TRUE, opened.value);
		Result<Integer> closed = new Result<>();
		other.disConn(closed);
		assertEquals(Integer.valueOf(0), closed.value);

		// An unknown device name returns SAR_DEVICE_REMOVED in the direct form and a
		// connection-failed message in the listener form.
		assertEquals(SKFAPILibrary.SAR_DEVICE_REMOVED, new HTKeyTool().Connect("Haitai-UKey-none"));
		Result<Integer> missing = new Result<>();
		new HTKeyTool().Connect("Haitai-UKey-none", missing);
		assertEquals("Ukey连接失败！", missing.message);
	}

	@Test
	public void verifiesThePinAndCountsTheTries() {
		HTKeyTool tool = connect(KEY1);
		// The sample key starts with six allowed tries and its default PIN.
		assertEquals(6, tool.getKeyPinInfo().getPinMaxRetryCount());
		assertTrue(tool.getKeyPinInfo().isDefaultPin());
		int[] tries = { -1 };
		// The listener gets the remaining try count after a wrong PIN: 6 less one wrong attempt
		// gives 5, which getKeyPinInfo also reports.
		tool.setRetryCountListener(count -> tries[0] = count);
		assertEquals(0, tool.verifyPin("12345678"));
		assertEquals(SKFAPILibrary.SAR_PIN_INCORRECT, tool.verifyPin("00000000"));
		assertEquals(5, tries[0]);
		assertEquals(5, tool.getKeyPinInfo().getPinRemainRetryCount());

		Result<Integer> right = new Result<>();
		// A right PIN puts the remaining count back to 6.
		tool.verifyPin("12345678", right);
		assertEquals(Integer.valueOf(0), right.value);
		Result<com.bradevel.bean.HTPinInfo> info = new Result<>();
		tool.getKeyPinInfo(info);
		assertEquals(6, info.value.getPinRemainRetryCount());
		assertTrue(info.value.isDefaultPin());
		Result<Integer> wrong = new Result<>();
		// A seven-digit PIN counts as wrong; the message carries the new count of 5, and the key
		// is left with 5 tries.
		tool.verifyPin("1234567", wrong);
		assertEquals("PIN码校验失败，剩余5次！", wrong.message);
		assertEquals(Integer.valueOf(SKFAPILibrary.SAR_PIN_INCORRECT), wrong.rv);
		tool.disConn();
	}

	@Test
	public void changesThePin() {
		// The second key's PIN is changed away and back, so it ends holding its original PIN.
		HTKeyTool tool = connect(KEY2);
		int[] tries = { -1 };
		tool.setRetryCountListener(count -> tries[0] = count);
		assertEquals(0, tool.changePin("11111111", "55555555"));
		assertEquals(0, tool.verifyPin("55555555"));
		// The old PIN no longer matches, so the change fails like a wrong verify and the tries
		// drop to 5.
		assertEquals(SKFAPILibrary.SAR_PIN_INCORRECT, tool.changePin("11111111", "66666666"));
		assertEquals(5, tries[0]);

		Result<Integer> right = new Result<>();
		tool.changePin("55555555", "11111111", right);
		assertEquals(Integer.valueOf(0), right.value);
		Result<Integer> wrong = new Result<>();
		// The PIN is already back to its original here, so the old PIN given is wrong and the
		// listener reports failure.
		tool.changePin("55555555", "77777777", wrong);
		assertEquals("PIN码修改失败！", wrong.message);
		// Shows the failed change left the original PIN in place.
		assertEquals(0, tool.verifyPin("11111111"));
		tool.disConn();
	}

	@Test
	public void givesRandomHex() {
		HTKeyTool tool = connect(KEY1);
		String random = tool.getRandom();
		// 16 lowercase hex digits, and two calls must not give the same value.
		assertTrue(random, random.matches("[0-9a-f]{16}"));
		assertNotEquals(random, tool.getRandom());
		Result<String> r = new Result<>();
		tool.getRandom(r);
		assertTrue(r.value, r.value.matches("[0-9a-f]{16}"));
		tool.disConn();
	}

	@Test
	public void readsTheSigningAndTheEncryptionCertificate() throws Exception {
		HTKeyTool tool = connect(KEY1);
		// Compared with the certificate files read directly from the sample key folder by
		// MainFrameTest.sample.
		assertCert(MainFrameTest.sample("sign.cer"), tool.readSignCert());
		assertCert(MainFrameTest.sample("enc.cer"), tool.readEncCert());
		Result<HTUserCertInfo> sign = new Result<>();
		tool.readSignCert(sign);
		assertCert(MainFrameTest.sample("sign.cer"), sign.value);
		Result<HTUserCertInfo> enc = new Result<>();
		tool.readEncCert(enc);
		assertCert(MainFrameTest.sample("enc.cer"), enc.value);
		tool.disConn();
	}

	/**
	 * Checks the fields HTKeyTool extracts: certSerial is hex, issuer and subject are comma-joined
	 * RDNs without spaces, and dates are yyyy-MM-dd HH:mm:ss text, so comparing the strings orders
	 * them in time.
	 */
	static void assertCert(X509Certificate expected, HTUserCertInfo info) {
		assertEquals("Zhang San", info.certCN);
		assertEquals(expected.getSerialNumber(), new BigInteger(info.certSerial, 16));
		assertEquals("C=CN,O=Sample Org,CN=Sample UKey CA", info.issuer);
		assertEquals("C=CN,O=Sample Org,CN=Zhang San", info.subjectDN);
		assertTrue(info.certStarttime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(info.certEndtime.compareTo(info.certStarttime) > 0);
	}
}
