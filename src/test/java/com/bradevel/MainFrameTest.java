/*
 * Starts the program once through MainFrame.main on the sample keys and drives the real window
 * from the event thread: choosing devices, reading the certificate tree, the serial number, PIN
 * changes, certificate display and certificate export. Helpers find components by type and owning
 * window through TestSupport and poll until the expected state shows. Tests run in name order and
 * share one window and one key folder, so each relies on what earlier ones left, such as the
 * chosen key or a PIN changed back.
 */
package com.bradevel;

import static com.bradevel.TestSupport.all;
import static com.bradevel.TestSupport.click;
import static com.bradevel.TestSupport.expectMessage;
import static com.bradevel.TestSupport.first;
import static com.bradevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradevel.gui.MainFrame;
import com.bradevel.gui.dialog.CertInfoDialog;
import com.bradevel.gui.dialog.ChangePinDialog;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main window's jobs, started as MainFrame main starts it, on the sample keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainFrameTest {

	/**
	 * Names of the two sample key folders; other test classes import them.
	 */
	static final String KEY1 = "Haitai-UKey-0001", KEY2 = "Haitai-UKey-0002";

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.resetKeys(true);
		MainFrame.main(new String[0]);
		// Waited for by title prefix, so tests begin only once the window exists.
		waitFor("main window", () -> first(JFrame.class, f -> f.getTitle().startsWith("示例")));
	}

	@SuppressWarnings("unchecked")
	static JComboBox<String> devices() {
		// The first combo box whose window is a JFrame, taken to be the device list.
		return first(JComboBox.class, c -> SwingUtilities.getWindowAncestor(c) instanceof JFrame);
	}

	/** The device list's entries; call on the event thread. */
	static List<String> items() {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < devices().getItemCount(); i++) {
			items.add(devices().getItemAt(i));
		}
		return items;
	}

	/** The tree's nodes, all expanded, once it shows the given device's certificates. */
	static List<String> tree(String dev) throws Exception {
		// Polls until a tree rooted at this device has rows; expanding row i adds its children as
		// later rows, and the row count is read again each pass, so one pass walks the whole tree
		// depth first.
		return waitFor("tree of " + dev, () -> {
			JTree tree = first(JTree.class, t -> t.getModel().getRoot().toString().equals("设备：" + dev));
			List<String> rows = new ArrayList<String>();
			for (int i = 0; tree != null && i < tree.getRowCount(); i++) {
				tree.expandRow(i);
				rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
			}
			// An empty list becomes null so waitFor keeps polling.
			return rows.isEmpty() ? null : rows;
		});
	}

	static void select(String dev) throws Exception {
		// Selects on the event thread, then waits for the chosen device's tree to load.
		SwingUtilities.invokeAndWait(() -> devices().setSelectedItem(dev));
		tree(dev);
	}

	static void clickNode(String node) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = first(JTree.class, t -> true);
			for (int i = 0; i < tree.getRowCount(); i++) {
				if (tree.getPathForRow(i).getLastPathComponent().toString().equals(node)) {
					Rectangle r = tree.getRowBounds(i);
					// Sends only a press, 5 pixels in from the row's left edge and at its vertical
					// middle, which is what the tree's selection reacts to.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
							InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
	}

	/** Waits for a message in the tree's place. */
	static void expectTip(String msg) throws Exception {
		// A tip is a JList holding exactly one element equal to the message.
		waitFor("tip " + msg, () -> first(JList.class, l -> l.getModel().getSize() == 1 && msg.equals(l.getModel().getElementAt(0))));
	}

	/** Waits for a message that the tree gives way to for a while, and for the tree to come back. */
	static void expectTipThenTree(String msg) throws Exception {
		expectTip(msg);
		waitFor("tree back", () -> first(JTree.class, t -> true));
	}

	static String dialogText(String title) throws Exception {
		// Picks the CertInfoDialog by title, so both the serial-number and the certificate view
		// are read through this helper.
		return waitFor(title, () -> first(JTextArea.class, t -> SwingUtilities.getWindowAncestor(t) instanceof CertInfoDialog
				&& ((CertInfoDialog) SwingUtilities.getWindowAncestor(t)).getTitle().equals(title)).getText());
	}

	@Test
	public void a_startListsKeysAndShowsTheFirstKeysTree() throws Exception {
		assertTrue(waitFor("title", () -> first(JFrame.class, f -> f.getTitle().equals("示例UKey管理工具(V1.0.11版)"))) != null);
		assertEquals(Arrays.asList(KEY1, KEY2), waitFor("device list", () -> items()));
		// The first key is chosen at start.
		assertEquals(KEY1, devices().getSelectedItem());
		// Rows in order: device, application, container, then the signing and encryption
		// certificate nodes.
		assertEquals(Arrays.asList("设备：" + KEY1, "应用：APP_USER", "容器：CON_ZHANGSAN", "证书：Zhang San(签名证书)",
				"证书：Zhang San(加密证书)"), tree(KEY1));
	}

	@Test
	public void b_choosingAnotherKeyLoadsItsTree() throws Exception {
		SwingUtilities.invokeAndWait(() -> devices().setSelectedItem(KEY2));
		// A key with two applications lists each with its container and two certificates in turn.
		assertEquals(Arrays.asList("设备：" + KEY2, "应用：APP_A", "容器：CON_LISI", "证书：Li Si(签名证书)", "证书：Li Si(加密证书)",
				"应用：APP_B", "容器：CON_WANGWU", "证书：Wang Wu(签名证书)", "证书：Wang Wu(加密证书)"), tree(KEY2));
	}

	@Test
	public void c_keysPluggedInAndPulledOutJoinAndLeaveTheList() throws Exception {
		// The added key joins the list; after unplugging, the list is exactly the two samples
		// again.
		TestSupport.plug(KEY1, "Haitai-UKey-0003");
		waitFor("key added", () -> items().contains("Haitai-UKey-0003"));
		TestSupport.unplug("Haitai-UKey-0003");
		waitFor("key removed", () -> items().equals(Arrays.asList(KEY1, KEY2)));
	}

	@Test
	public void d_showsTheSerialNumber() throws Exception {
		select(KEY2);
		click("查看序列号");
		// The serial dialog's text is only the chosen key's serial number.
		assertEquals("HT2026000002", dialogText("UKey序列号查看"));
	}

	@Test
	public void e_changesThePinOfTheChosenApplication() throws Exception {
		select(KEY2);
		// The first attempt leaves the old PIN empty; the dialog must list the key's two
		// applications.
		changePin(null, "", "87654321", "87654321");
		@SuppressWarnings("unchecked")
		JComboBox<String> apps = first(JComboBox.class, c -> SwingUtilities.getWindowAncestor(c) instanceof ChangePinDialog);
		assertEquals(Arrays.asList("APP_A", "APP_B"), Arrays.asList(apps.getItemAt(0), apps.getItemAt(1)));
		// Each invalid input is refused with its own message and the dialog stays open, so the
		// next changePin refills it instead of reopening it.
		expectMessage("原PIN码不能为空！");
		changePin(null, "22222222", "", "");
		expectMessage("新PIN码或确认PIN码不能为空！");
		changePin(null, "22222222", "87654321", "87654320");
		expectMessage("新密码与确认密码不一致！");
		changePin(null, "22222222", "22222222", "22222222");
		expectMessage("新密码与原密码不能一样！");
		// Five characters fail the minimum of 6 and 17 fail the maximum of 16, so lengths 6 to 16
		// pass.
		changePin(null, "22222222", "87654", "87654");
		expectMessage("新密码不能小于6位！");
		changePin(null, "22222222", "12345678901234567", "12345678901234567");
		expectMessage("新密码不能大于16位！");
		// A valid change on the second application, read back from that application's pin file in
		// the key folder.
		changePin("APP_B", "22222222", "87654321", "87654321");
		expectTipThenTree("PIN码修改成功!");
		assertEquals("87654321", Files.readAllLines(TestSupport.KEYS.resolve(KEY2 + "/APP_B/pin")).get(0));

		// Changed back so the key keeps its original PIN; then a wrong old PIN leaves 5 tries.
		changePin("APP_B", "87654321", "22222222", "22222222");
		expectTipThenTree("PIN码修改成功!");
		changePin("APP_B", "00000000", "33333333", "33333333");
		expectTipThenTree("PIN码修改失败，剩余5次机会！");
	}

	/** Fills the open change-PIN dialog (opening it first if none is open) and confirms it. */
	static void changePin(String app, String old, String pin, String again) throws Exception {
		// Reuses a dialog still open after a refused input.
		if (first(ChangePinDialog.class, d -> true) == null) {
			click("修改PIN码");
		}
		List<JPasswordField> fields = waitFor("PIN dialog", () -> {
			List<JPasswordField> f = all(JPasswordField.class, p -> SwingUtilities.getWindowAncestor(p) instanceof ChangePinDialog);
			// Waits for all three password fields, taken in component order as old, new and
			// confirm.
			return f.size() == 3 ? f : null;
		});
		SwingUtilities.invokeAndWait(() -> {
			if (app != null) {
				// With app null the dialog keeps the application it already shows.
				first(JComboBox.class, c -> SwingUtilities.getWindowAncestor(c) instanceof ChangePinDialog).setSelectedItem(app);
			}
			fields.get(0).setText(old);
			fields.get(1).setText(pin);
			fields.get(2).setText(again);
		});
		click("确定");
	}

	@Test
	public void f_showsTheChosenCertificate() throws Exception {
		select(KEY1);
		click("查看证书");
		// Without a certificate node chosen, viewing is refused.
		expectMessage("请您先选择证书节点才能操作此项功能！");
		clickNode("证书：Zhang San(签名证书)");
		click("查看证书");
		String text = dialogText("UKey证书查看");
		X509Certificate cert = sample("sign.cer");
		assertTrue(text, text.startsWith("证书类型：签名证书\n证书CN:Zhang San\n证书序列号:"));
		// The third line holds the serial as hex after its label; it is compared as a number, so
		// case and leading zeros do not matter.
		String serial = text.split("\n")[2].substring("证书序列号:".length());
		assertEquals(cert.getSerialNumber(), new BigInteger(serial, 16));
		assertTrue(text, text.contains("\n颁发者:C=CN,O=Sample Org,CN=Sample UKey CA\n持有者:C=CN,O=Sample Org,CN=Zhang San\n"));
		// Only the date format is checked, not the values.
		assertTrue(text, text.matches("(?s).*\n证书开始时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n证书结束时间:\\d{4}-.*"));
	}

	@Test
	public void g_exportsTheChosenCertificateAsPem() throws Exception {
		select(KEY1);
		clickNode("证书：Zhang San(加密证书)");
		File folder = new File("target/tmp/export");
		// Emptied and recreated so a file found there was written by this run.
		TestSupport.delete(folder.toPath());
		folder.mkdirs();
		click("导出证书");
		JFileChooser chooser = waitFor("folder chooser", () -> first(JFileChooser.class, c -> true));
		SwingUtilities.invokeAndWait(() -> {
			// Chooses the export folder and approves, as pressing the chooser's OK would.
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		});
		File pem = new File(folder, "Zhang San(加密).cer");
		// Waits for content, not just for the file to exist.
		waitFor("exported file", () -> pem.length() > 0);
		try (FileInputStream in = new FileInputStream(pem)) {
			// Parsed back and compared with the sample encryption certificate.
			assertEquals(sample("enc.cer"), CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
	}

	static X509Certificate sample(String file) throws Exception {
		// Reads from the source sample folder, not the copy under SKF_KEYS_DIR, so changes made
		// during tests cannot alter it.
		try (FileInputStream in = new FileInputStream("stubs/keys/" + KEY1 + "/APP_USER/CON_ZHANGSAN/" + file)) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}
}
