/*
 * Starts the tray program once through AboutFrame.main and drives its tray menu in name order: the
 * about window, tray status and icon at start, then Open, About, Close and Exit, each test relying
 * on the windows the one before left. menu imitates a press on the tray icon by calling its mouse
 * listeners directly, then clicks the enabled menu item with the given text. Exit runs in a
 * separate JVM, since it ends the process.
 */
package com.bradevel;

import static com.bradevel.MainFrameTest.items;
import static com.bradevel.TestSupport.first;
import static com.bradevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradevel.gui.AboutFrame;

import java.awt.TrayIcon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dorkbox.systemTray.SystemTray;

/** The tray program as AboutFrame main starts it; needs an X system tray host. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrayTest {

	static final String TITLE = "示例UKey管理工具(V1.0.11版)";
	/**
	 * Made in the temp folder before start, to check afterwards that starting the tray program
	 * leaves existing files there.
	 */
	static File kept;

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.resetKeys(true);
		kept = new File(System.getProperty("java.io.tmpdir"), "kept.txt");
		kept.createNewFile();
		AboutFrame.main(new String[0]);
	}

	/** Opens the tray's menu as a press on its icon does, and chooses the item. */
	static void menu(String item) throws Exception {
		// Polled until AWT's tray holds an icon; the first one is used.
		TrayIcon icon = waitFor("tray icon", () -> java.awt.SystemTray.getSystemTray().getTrayIcons()[0]);
		SwingUtilities.invokeAndWait(() -> {
			for (MouseListener l : icon.getMouseListeners()) {
				// Every listener gets a synthetic press with no modifiers at (600, 20); the source
				// is a fresh panel, not the icon.
				l.mousePressed(new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 600, 20, 1, false));
			}
		});
		// A disabled item with the same text is not chosen.
		JMenuItem choice = waitFor(item, () -> first(JMenuItem.class, i -> item.equals(i.getText()) && i.isEnabled()));
		SwingUtilities.invokeAndWait(choice::doClick);
	}

	static boolean mainShowing() {
		// Any showing JFrame other than AboutFrame is taken to be the main window.
		return first(JFrame.class, f -> !(f instanceof AboutFrame)) != null;
	}

	static boolean aboutShowing() {
		return first(AboutFrame.class, f -> true) != null;
	}

	@Test
	public void a_startsWithItsStatusAndIconAndShowsAbout() throws Exception {
		JTextArea about = waitFor("about", () -> first(JTextArea.class, t -> SwingUtilities.getWindowAncestor(t) instanceof AboutFrame));
		assertEquals(TITLE, ((JFrame) SwingUtilities.getWindowAncestor(about)).getTitle());
		assertTrue(about.getText().startsWith("    星河UKEY TOOL是由星河数码集团研发"));
		assertEquals(TITLE, SystemTray.get().getStatus());
		// A positive width shows the icon image has loaded.
		waitFor("tray icon image", () -> java.awt.SystemTray.getSystemTray().getTrayIcons()[0].getImage().getWidth(null) > 0);
		assertTrue("the temp folder keeps its files", kept.exists());
	}

	@Test
	public void b_openShowsTheMainWindowAndClosesAbout() throws Exception {
		menu("打开");
		// Open must show the main window and close About; the device list then shows both sample
		// keys.
		waitFor("main window", () -> mainShowing() && !aboutShowing());
		assertEquals(Arrays.asList(MainFrameTest.KEY1, MainFrameTest.KEY2), waitFor("device list", () -> items()));
	}

	@Test
	public void c_aboutShowsAboutAndDisposesTheMainWindow() throws Exception {
		menu("关于");
		// About must leave only the about window showing.
		waitFor("about only", () -> aboutShowing() && !mainShowing());
	}

	@Test
	public void d_closeDisposesTheMainAndTheAboutWindow() throws Exception {
		menu("关闭");
		// Close with only About showing closes it; after reopening, Close also closes the main
		// window.
		waitFor("about closed", () -> !aboutShowing());
		menu("打开");
		waitFor("main window", () -> mainShowing());
		menu("关闭");
		waitFor("main closed", () -> !mainShowing());
	}

	@Test
	public void e_exitEndsTheProcess() throws Exception {
		// A child JVM with the same classpath and temp folder runs Exit, so ending that process
		// does not end this test run.
		Process tray = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens",
				"java.base/java.lang=ALL-UNNAMED", "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"), "-cp",
				System.getProperty("java.class.path"), Exit.class.getName()).inheritIO().start();
		// False after 60 seconds means the child was still running.
		assertTrue("the tray program ended", tray.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, tray.exitValue());
	}

	/** Starts the tray program and chooses 退出. */
	public static class Exit {
		/**
		 * Uses TrayTest.menu, so the child drives the tray the same way the tests do.
		 */
		public static void main(String[] args) throws Exception {
			AboutFrame.main(args);
			menu("退出");
		}
	}
}
