/*
 * Builds one tray icon whose menu (Open, Close, About, Exit) shows or hides the main and about
 * windows and keeps the items' enabled state in step with which window is up. getInstance creates
 * the single instance on first call, and its constructor runs initSystemTray. That method loads
 * configuration, sets the tray library's static options, builds the tray and then adds the four
 * items in menu order. The Open and About callbacks each dispose the other window. The public
 * enable/disable methods let other code update the same items and replace the stored window
 * references.
 */
package com.bradevel.gui;

import com.bradevel.bean.ConfigureInfo;
import com.bradevel.util.Utils;

import dorkbox.systemTray.MenuItem;
import dorkbox.systemTray.SystemTray;
import dorkbox.util.CacheUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HTUkeySystemTray {
	/**
	 * Stays null until Open is first chosen or a window is passed to one of the public methods;
	 * callbacks reuse whatever frame is stored here.
	 */
	private MainFrame mainFrame = null;
	private AboutFrame aboutFrame = null;

	/**
	 * Assigned only in initSystemTray; the public methods null-check the open and close items
	 * before touching them.
	 */
	private MenuItem openItem = null;
	private MenuItem closeItem = null;
	private MenuItem aboutItem = null;
	private MenuItem exitItem = null;

	private static HTUkeySystemTray htUkeySystemTray = null;
	
	// 一个私有的构造函数，确保这个类不能在外部实例化
	private HTUkeySystemTray() {
		initSystemTray();
	}
	
	// 获取HTUkeySystemTray的唯一实例
	public static HTUkeySystemTray getInstance() {
		// Only the first call builds the tray; if construction throws, the field stays null and
		// the next call tries again.
		if (htUkeySystemTray == null) {
			htUkeySystemTray = new HTUkeySystemTray();
		}
		return htUkeySystemTray;
	}
	
	private void initSystemTray() {
		// Clear the tray library's cache before the tray is built: its folder is named here, as
		// SystemTray.get() names it, so that clear() does not empty the whole temp folder.
		CacheUtil.tempDir = "SystemTrayImages";
		CacheUtil.clear();
		// Must run before the noteConfigureInfo lookups below, which read the parsed values.
		Utils.parseConfigureInfo(HTUkeySystemTray.class.getResource("").getPath());
		System.setProperty("javafx.macosx.embedded", "true");
		String trayIconPath = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_TRAY_ICON);
		// These static options are set before SystemTray.get(), which builds the tray from them.
		SystemTray.SWING_UI = new CustomSwingUI();
		SystemTray.PREFER_GTK3 = true;
		SystemTray.ENABLE_ROOT_CHECK = true;
		SystemTray.ENABLE_SHUTDOWN_HOOK = true;
		SystemTray.AUTO_SIZE = true;
		SystemTray.DEBUG = false;
		SystemTray.FORCE_TRAY_TYPE = SystemTray.TrayType.Swing;
		SystemTray.AUTO_FIX_INCONSISTENCIES = true;
		// For example, title "Key" and version "2.1" give "Key(V2.1版)".
		String titleInfo = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_TITLE_INFO) + "(V" + Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_VERSION_INFO) + "版)";
		
		SystemTray systemTray = SystemTray.get();
		if (systemTray == null) {
			throw new RuntimeException("Unable to load SystemTray!");
		}
		try {
			// A bad icon path is only printed, so the tray and menu are still built.
			systemTray.setImage(trayIconPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		systemTray.setStatus(titleInfo);
		
		openItem = new MenuItem("打开");
		openItem.setImage(HTUkeySystemTray.class.getResource("icon_open.png"));
		openItem.setCallback(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (mainFrame == null) {
					mainFrame = new MainFrame();
				}
				mainFrame.setVisible(true);
				// Open now becomes disabled and Close enabled.
				disableOpenItemAndEnableCloseItem(mainFrame);
				// Showing the main window closes a visible about window and makes About selectable
				// again.
				if (aboutFrame != null) {
					if (aboutFrame.isShowing()) {
						aboutFrame.dispose();
						aboutItem.setEnabled(true);
					}
				}
			}
		});
		if (mainFrame != null) {
			if (mainFrame.isShowing()) { // 主窗口可见
				openItem.setEnabled(false); // 设置菜单项为不可用
				closeItem.setEnabled(true); // 设置菜单项为可用
			}
		}
		systemTray.getMenu().add(openItem);
		
		closeItem = new MenuItem("关闭");
		closeItem.setImage(HTUkeySystemTray.class.getResource("icon_close.png"));
		closeItem.setCallback(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// 如果主窗口不为空并且显示，销毁它
				if (mainFrame != null && mainFrame.isShowing()) {
					mainFrame.dispose();
				}
				// 如果关于窗口不为空并且显示，销毁它
				if (aboutFrame != null && aboutFrame.isShowing()) {
					aboutFrame.dispose();
				}
				
				// Close resets the items the same way whichever windows were showing.
				openItem.setEnabled(true);
				aboutItem.setEnabled(true);
				closeItem.setEnabled(false);
			}
		});
		systemTray.getMenu().add(closeItem);
		
		aboutItem = new MenuItem("关于");
		aboutItem.setImage(HTUkeySystemTray.class.getResource("icon_about.png"));
		aboutItem.setCallback(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// One about window is created and reused on later clicks.
				if (aboutFrame == null) {
					aboutFrame = new AboutFrame();
				}
				aboutFrame.setVisible(true);
				// Showing the about window closes a visible main window and re-enables Open.
				if (mainFrame != null) {
					if (mainFrame.isShowing()) {			
						mainFrame.dispose();
						if (openItem != null)
							openItem.setEnabled(true);
					}
				}
				// Close stays enabled because the about window is now showing.
				if (closeItem != null)
					closeItem.setEnabled(true);
				aboutItem.setEnabled(false);
			}
		});
		systemTray.getMenu().add(aboutItem);
		
		exitItem = new MenuItem("退出");
		exitItem.setImage(HTUkeySystemTray.class.getResource("icon_exit.png"));
		exitItem.setCallback(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		// Sets 'q' as the shortcut key for the Exit item.
		exitItem.setShortcut('q');
		systemTray.getMenu().add(exitItem);
	}
	
	/**
	 * Stores the given frame as the one later callbacks act on, then disables Open and enables
	 * Close, writing a log line at each step.
	 */
	public void disableOpenItemAndEnableCloseItem(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		Utils.writeLogToFile(Utils.getClassName(), "Enter method disableOpenItemAndEnableCloseItem", Utils.getLineNumber());
		if (openItem != null) {
			Utils.writeLogToFile(Utils.getClassName(), "OpenItem disabled", Utils.getLineNumber());
			openItem.setEnabled(false);
		}
		
		if (closeItem != null) {
			Utils.writeLogToFile(Utils.getClassName(), "CloseItem enabled", Utils.getLineNumber());
			closeItem.setEnabled(true);
		}
	}
	
	/**
	 * Mirror of the method above: stores the frame, enables Open and disables Close.
	 */
	public void enableOpenItemAndDisbleCloseItem(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		Utils.writeLogToFile(Utils.getClassName(), "Enter method enableOpenItemAndDisbleCloseItem", Utils.getLineNumber());
		if (openItem != null) {
			Utils.writeLogToFile(Utils.getClassName(), "OpenItem enabled", Utils.getLineNumber());
			openItem.setEnabled(true);
		}
		
		if (closeItem != null) {
			Utils.writeLogToFile(Utils.getClassName(), "CloseItem disabled", Utils.getLineNumber());
			closeItem.setEnabled(false);
		}
	}
	
	/**
	 * Stores the given about window and makes About selectable again.
	 */
	public void enableAboutItem(AboutFrame aboutFrame) {
		this.aboutFrame = aboutFrame;
		Utils.writeLogToFile(Utils.getClassName(), "Enter method enableAboutItem", Utils.getLineNumber());
		aboutItem.setEnabled(true);
	}
	
	/**
	 * Stores the given about window and disables About while it is in use.
	 */
	public void disableAboutItem(AboutFrame aboutFrame) {
		this.aboutFrame = aboutFrame;
		Utils.writeLogToFile(Utils.getClassName(), "Enter method disableAboutItem", Utils.getLineNumber());
		aboutItem.setEnabled(false);
	}
}
