/*
 * Drives the PIN dialog opened by DevUtils.showVerifyPinDialog through the Swing thread. It checks
 * the messages for bad input and the states the callback reports.
 */
package com.bradevel;

import static com.bradevel.TestSupport.click;
import static com.bradevel.TestSupport.expectMessage;
import static com.bradevel.TestSupport.first;
import static com.bradevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.bradevel.gui.api.SKFAPILibrary;
import com.bradevel.gui.dialog.VerifyPinDialog;
import com.bradevel.util.DevUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** DevUtils.showVerifyPinDialog on a key whose first application is APP_A (PIN 11111111). */
public class VerifyPinDialogTest {

	/**
	 * The callback may run off the test thread. The queue keeps each "code message done" report in
	 * arrival order.
	 */
	final BlockingQueue<String> states = new LinkedBlockingQueue<String>();

	void enter(String pin) throws Exception {
		// Only a password field inside a VerifyPinDialog counts, not fields in other windows.
		JPasswordField field = waitFor("PIN dialog", () -> first(JPasswordField.class,
				f -> SwingUtilities.getWindowAncestor(f) instanceof VerifyPinDialog));
		SwingUtilities.invokeAndWait(() -> field.setText(pin));
		click("确定");
	}

	void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> DevUtils.showVerifyPinDialog(MainFrameTest.KEY2,
				(code, msg, done) -> states.add(code + " " + msg + " " + done)));
	}

	String state() throws Exception {
		// Returns null after 20 seconds, so a missing report fails the assertion instead of
		// hanging.
		return states.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void verifiesThePinOfTheKeysFirstApplication() throws Exception {
		TestSupport.resetKeys(true);
		open();
		// Empty and wrong-length PINs only show a message; no state is reported.
		enter("");
		expectMessage("PIN码不能为空");
		enter("12345");
		expectMessage("PIN码长度不正确");
		enter("22222222");
		assertEquals("0 正在校验PIN码... false", state());
		// A wrong PIN reports the error code, the remaining tries and done = true. The test then
		// opens a new dialog for the correct PIN.
		assertEquals(SKFAPILibrary.SAR_PIN_INCORRECT + " PIN码校验失败，剩余5次！ true", state());
		open();
		enter("11111111");
		assertEquals("0 正在校验PIN码... false", state());
		assertEquals("0 PIN码验证成功! true", state());
	}
}
