/*
 * Runs a Swing window that lists connected devices in a combo box, shows the selected device's
 * applications, containers and certificates as a tree, and offers buttons for the serial number,
 * PIN change, certificate view and certificate export. The constructor reads configuration, builds
 * the components, applies the title and images, and loads native libraries before it asks DevUtils
 * to enumerate devices. DevUtils reports back through the callback interfaces this class
 * implements. A successful enumeration starts one background wait for plug and unplug events,
 * whose callbacks keep noteDevList and the combo box in step. Choosing a device clears the old
 * state and starts a read whose results fill applicationsArray, containersMap and certsMap;
 * loadCertInfo renders them, and a click on a certificate node sets htUserCertInfo for the view
 * and export buttons.
 */
package com.bradevel.gui;

import com.bradevel.bean.ConfigureInfo;
import com.bradevel.bean.HTUserCertInfo;
import com.bradevel.callback.ConnAndReadCertCallback;
import com.bradevel.callback.DevPullOutPlugCallback;
import com.bradevel.callback.EnmuDevCallback;
import com.bradevel.callback.StateChangeCallback;
import com.bradevel.util.DevUtils;
import com.bradevel.util.Utils;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class MainFrame implements ActionListener,
		EnmuDevCallback, DevPullOutPlugCallback, ConnAndReadCertCallback,
		StateChangeCallback {

	private JFrame frame = null;

	private JLabel logoLabel = null;
	private JLabel devNameLabel = null;
	private JComboBox<String> devComboBox = null;
	private ScrollPane childPanel = null;
	private JList<String> tipList;
	private JTree certTree = null;
	private JButton showNumButton = null;
	private JButton modifyPinButton = null;
	private JButton showCertButton = null;
	private JButton exportCertButton = null;
	private JLabel bottomLogoLabel = null;

	/**
	 * Used only for the fallback title, when the configured title or version is empty.
	 */
	private String VERSION = "1.0.11";

	/**
	 * Real device names shown in the combo box, without placeholder entries; it is used to drop
	 * duplicate plug events and to decide when the placeholder must return.
	 */
	private ArrayList<String> noteDevList = new ArrayList<String>();

	/**
	 * Set once and never reset here, so excuteWaitEvent schedules the device-event wait at most
	 * once per MainFrame.
	 */
	private boolean isExecuListen = false;

	private Timer timer = null;

	/**
	 * Name of the device whose certificates are shown, or null once the no-device placeholder is
	 * chosen; it gates the serial and PIN buttons and labels the tree root.
	 */
	private String selectDevName = null;

	/**
	 * Certificate picked by clicking a certificate node; it is cleared by clearInfo or by clicking
	 * any other node, and the view and export buttons need it.
	 */
	private HTUserCertInfo htUserCertInfo = null;

	private static MainFrame window;

	/**
	 * Results of the last successful read: containersMap is keyed by application name and certsMap
	 * by container name, as loadCertInfo uses them.
	 */
	private String[] applicationsArray = null;
	private HashMap<String, ArrayList<String>> containersMap = null;
	private HashMap<String, ArrayList<HTUserCertInfo>> certsMap = null;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The window is built and shown on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					window = new MainFrame();
					window.frame.setVisible(true);
					// The layout is null and every component has fixed bounds, so resizing would
					// not reflow anything.
					window.frame.setResizable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public MainFrame() {
		try {
			//初始化程序启动音
			Toolkit tk = Toolkit.getDefaultToolkit();
			tk.beep();
			System.setProperty("java.awt.headless", "false");
			// getResource("") resolves to this class's package directory, whose path is handed to
			// the configuration parser that fills Utils.noteConfigureInfo.
			Utils.parseConfigureInfo(MainFrame.class.getResource("").getPath());
			// The order matters: initParams scales images to label widths and fills the combo box,
			// so the components must exist first, and the configured libraries are loaded before
			// enumeration begins.
			initialize();
			initParams();
			readConfigInfoFromFile();
			Utils.checkLockFile();
			enmuDev();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		// 设定主窗体位置大小

		frame.setBounds(100, 100, 585, 450);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With no layout manager, the bounds set here are final, and initParams scales the logos
		// to these label widths.
		frame.getContentPane().setLayout(null);

		logoLabel = new JLabel();
		logoLabel.setBounds(0, 0, 583, 88);
		frame.getContentPane().add(logoLabel);

		devNameLabel = new JLabel("设备名：");
		devNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		devNameLabel.setBounds(10, 109, 100, 31);
		frame.getContentPane().add(devNameLabel);

		devComboBox = new JComboBox<String>();
		devComboBox.setBounds(116, 111, 283, 26);
		frame.getContentPane().add(devComboBox);

		// Holds either tipList or certTree at a time; showTipMsg, loadCertInfo and clearInfo swap
		// them.
		childPanel = new ScrollPane();
		childPanel.setBackground(Color.WHITE);
		childPanel.setForeground(Color.BLACK);
		childPanel.setBounds(10, 154, 389, 247);
		frame.getContentPane().add(childPanel);

		// 设置查看序列号信息面板与监听事件
		showNumButton = new JButton("查看序列号");
		showNumButton.setToolTipText("查看序列号");
		// actionPerformed dispatches on these command strings, so each must match exactly.
		showNumButton.setActionCommand("shownum");
		showNumButton.addActionListener(this);
		showNumButton.setBounds(424, 154, 140, 35);
		frame.getContentPane().add(showNumButton);

		modifyPinButton = new JButton("修改PIN码");
		modifyPinButton.setToolTipText("修改PIN码");
		modifyPinButton.setActionCommand("modifypin");
		modifyPinButton.addActionListener(this);
		modifyPinButton.setBounds(424, 194, 140, 35);
		frame.getContentPane().add(modifyPinButton);

		showCertButton = new JButton("查看证书");
		showCertButton.setToolTipText("查看证书");
		showCertButton.setActionCommand("showcert");
		showCertButton.addActionListener(this);
		showCertButton.setBounds(424, 234, 140, 35);
		frame.getContentPane().add(showCertButton);

		exportCertButton = new JButton("导出证书");
		exportCertButton.setToolTipText("导出证书");
		exportCertButton.setActionCommand("exportcert");
		exportCertButton.addActionListener(this);
		exportCertButton.setBounds(424, 274, 140, 35);
		frame.getContentPane().add(exportCertButton);

		bottomLogoLabel = new JLabel();
		bottomLogoLabel.setBounds(424, 314, 140, 87);
		frame.getContentPane().add(bottomLogoLabel);

	}

	/**
	 * 初始化相关内容
	 */
	private void initParams() {
		String titleInfo = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_TITLE_INFO); //工具标题
		String versionInfo = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_VERSION_INFO); //版本信息
		// Both configured values must be non-empty; otherwise the built-in title with VERSION is
		// used.
		if ((!Utils.isTextNull(titleInfo)) && (!Utils.isTextNull(versionInfo))) {
			frame.setTitle(titleInfo + "(V" + versionInfo + "版)");
		} else {
			frame.setTitle("示例UKey管理工具 " + VERSION);
		}

		String trayIconPath = Utils.noteConfigureInfo
				.get(ConfigureInfo.CONFIGURE_TRAY_ICON);
		ImageIcon trayIcon = null;
		if (!Utils.isTextNull(trayIconPath)) {
			// A configured path is read as a file, otherwise the image is loaded from the resource
			// next to this class.
			trayIcon = new ImageIcon(trayIconPath);
		} else {
			trayIcon = new ImageIcon(this.getClass().getResource("UkeyTool.png"));
		}
		frame.setIconImage(trayIcon.getImage());

		// 使用logo.jpg图片作为状态栏图片
		// 设定logo窗体大小
		String logoPath = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_LOGO_PATH);
		ImageIcon background = null; // 背景图片
		if (!Utils.isTextNull(logoPath)) {
			background = new ImageIcon(logoPath);
		} else {
			background = new ImageIcon(this.getClass().getResource("logo.jpg"));
		}
		// A height of -1 keeps the aspect ratio, so the logo is scaled to the 583-pixel label
		// width and its height follows.
		background = new ImageIcon(background.getImage().getScaledInstance(
				logoLabel.getWidth(), -1, Image.SCALE_DEFAULT));
		logoLabel.setIcon(background); // setIcon() 方法设置特定的大小
		// 显示底部logo
		ImageIcon htLogo = new ImageIcon(this.getClass().getResource(
				"HaiTaiLogo.jpg"));
		htLogo = new ImageIcon(htLogo.getImage().getScaledInstance(
				bottomLogoLabel.getWidth(), -1, Image.SCALE_DEFAULT));
		bottomLogoLabel.setIcon(htLogo);

		// A placeholder fills the box before enumeration; it is selected before the listener is
		// added, so this selection triggers no device read.
		devComboBox.addItem("暂无设备信息");
		devComboBox.setSelectedIndex(0);
		// 添加ComboBox选择事件，如选择其他设备，需重新弹出证书
		devComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Utils.writeLogToFile(Utils.getClassName(), "选中: "
							+ devComboBox.getSelectedIndex() + " = "
							+ devComboBox.getSelectedItem(), Utils
							.getLineNumber());
					// Selecting an empty or blank entry drops it. If the box becomes empty, a
					// placeholder is put back so it is never left with no items. Selecting the
					// placeholder leaves no device selected. Selecting a real device stores its
					// name and then starts an asynchronous connect and certificate read.
					String devName = devComboBox.getSelectedItem().toString();
					if (devName == null || "".equals(devName.trim())) {
						devComboBox.removeItemAt(devComboBox.getSelectedIndex());
						if (devComboBox.getItemCount() == 0) {
							devComboBox.addItem("未发现设备");
							showTipMsg("暂无信息", false);
						}
						//清空资源
						clearInfo();
					} else if ("未发现设备".equals(devName)) {
						selectDevName = null;
					} else {
						selectDevName = devName;
						clearInfo();
						DevUtils.connReadCert(devName, MainFrame.this); //重新弹出证书树
					}
				}

			}
		});

	}

	/**
	 * 读取资源文件内容
	 */
	private void readConfigInfoFromFile() {
		// Each of the three libraries is loaded only when its path is configured; System.load
		// needs an absolute file path.
		String HTCLIB_SO_PATH = Utils.noteConfigureInfo
				.get(ConfigureInfo.CONFIGURE_HTCLIB_SO_PATH);
		if (!Utils.isTextNull(HTCLIB_SO_PATH)) {
			Utils.writeLogToFile(Utils.getClassName(), "HTCLIB SO PATH: "
					+ HTCLIB_SO_PATH, Utils.getLineNumber());
			System.load(HTCLIB_SO_PATH);
		}

		String SKF_SO_PATH = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_SKF_SO_PATH);
		if (!Utils.isTextNull(SKF_SO_PATH)) {
			Utils.writeLogToFile(Utils.getClassName(), "SKF_FULL_PATH: "
					+ SKF_SO_PATH, Utils.getLineNumber());
			// JNA looks for native libraries on jna.library.path, so the SKF path is set there as
			// well as loaded directly.
			System.setProperty("jna.library.path", SKF_SO_PATH);
			System.load(SKF_SO_PATH);
		}
		String JNI_SO_PATH = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_JNIDISPATCH_SO_PATH);
		if (!Utils.isTextNull(JNI_SO_PATH)) {
			System.load(JNI_SO_PATH);
		}
	}

	/**
	 * 枚举当前可用设备
	 */
	private void enmuDev() {
		// The result comes back through onEnmuSuccess or onEnmuFail.
		DevUtils.enmuDevs(this);
	}

	/**
	 * 监听按钮事件
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("shownum".equals(e.getActionCommand())) {
			if (!Utils.isTextNull(selectDevName)) {
				DevUtils.showNumDialog(selectDevName);
			} else {
				DevUtils.showMsgDialog("未获取到设备信息，无法使用此功能！");
			}
		}
		if ("modifypin".equals(e.getActionCommand())) {
			// The PIN dialog is given the application names, so it also needs a finished
			// certificate read, not only a selected device.
			if (!Utils.isTextNull(selectDevName) && applicationsArray != null) {
				DevUtils.showChangePinDialog(selectDevName, applicationsArray, this);
			} else {
				DevUtils.showMsgDialog("未获取到设备信息，无法使用此功能！");
			}
		}
		// Viewing and exporting need a certificate node clicked in the tree first.
		if ("showcert".equals(e.getActionCommand())) {
			if (htUserCertInfo == null) {
				DevUtils.showMsgDialog("请您先选择证书节点才能操作此项功能！");
			} else {
				DevUtils.showCertInfoDialog(htUserCertInfo);
			}
		}
		if ("exportcert".equals(e.getActionCommand())) {
			if (htUserCertInfo == null) {
				DevUtils.showMsgDialog("请您先选择证书节点才能操作此项功能！");
			} else {
				DevUtils.exportCert(htUserCertInfo);
			}
		}
	}

	/**
	 * 枚举设备成功时回调
	 */
	@Override
	public void onEnmuSuccess(ArrayList<String> devNamesList) {
		// The list is replaced by this enumeration's names, so a re-enumeration adds none twice.
		noteDevList.clear();
		noteDevList.addAll(devNamesList);
		// Adding the first name to the emptied box makes it the selection, which fires the item
		// listener and starts reading that device.
		devComboBox.removeAllItems();
		for (int i = 0; i < noteDevList.size(); i++) {
			devComboBox.addItem(noteDevList.get(i));
		}
		devComboBox.setSelectedIndex(0);
		
		// 执行监听
		excuteWaitEvent();
	}

	/**
	 * 枚举设备失败时回调
	 */
	@Override
	public void onEnmuFail(int code, String msg) {
		// 枚举设备失败启动监听
		showNoDev();
	}

	/**
	 * 未发现设备时界面更新
	 */
	private void showNoDev() {
		// The swap to the no-device state runs on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (certTree != null) {
					childPanel.remove(certTree);
				}
				devComboBox.removeAllItems();
				noteDevList.clear();
				devComboBox.addItem("未发现设备");
				showTipMsg("暂无信息", false);
				clearInfo();
				// Listening starts even with no device, so a later insertion is still reported.
				excuteWaitEvent(); // 执行监听
			}
		});
	}

	/**
	 * 在面板中显示提示信息
	 */
	private void showTipMsg(final String msg, final boolean isReloadTree) {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (certTree != null) {
					childPanel.remove(certTree);
				}

				// Each call builds a new one-line list holding only the given message.
				tipList = new JList<String>();
				tipList.setBounds(0, 0, 387, 245);
				DefaultListModel<String> dlm = new DefaultListModel<String>();
				tipList.setModel(dlm);
				dlm.addElement(msg);
				tipList.setFocusable(false);
				childPanel.add(tipList);

				// With isReloadTree set and a tree present, the message shows for 2000 ms and then
				// the certificate tree is put back on the event thread, unless it was cleared
				// meanwhile. The one-shot Timer ends its thread when it fires.
				if (isReloadTree && certTree != null) {
					// Cancelling inside its own task ends the timer's thread once the tree is
					// restored.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							timer.cancel();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (certTree != null) {
										childPanel.remove(tipList);
										childPanel.add(certTree);
									}
								}
							});
						}
					}, 2000);
				}
				childPanel.repaint();
			}
		});
	}

	/**
	 * 执行设备插拔状态监听功能
	 */
	private void excuteWaitEvent() {
		if (!isExecuListen) {
			isExecuListen = true;
			timer = new Timer();
			// After a 500 ms delay the wait runs on the Timer's thread, not the event thread.
			timer.schedule(new TimerTask() {
				public void run() {
					DevUtils.waitForDevEvent(MainFrame.this);
				}
			}, 500);
		}
	}

	/**
	 * 清空资源
	 */
	private void clearInfo() {

		// 清空资源时首先清空JTree中内容
		if (certTree != null) {
			childPanel.remove(certTree);
			childPanel.repaint();
			// With certTree null, a pending restore from showTipMsg finds no tree and leaves the
			// message in place.
			certTree = null;
		}
		if (applicationsArray != null) {
			// Dropping the read results keeps the PIN, view and export actions from using data
			// from a previous device.
			applicationsArray = null;
		}
		if (containersMap != null) {
			containersMap = null;
		}
		if (certsMap != null) {
			certsMap = null;
		}
		if (htUserCertInfo != null) {
			htUserCertInfo = null;
		}
	}

	/**
	 * 插入设备时回调
	 */
	@Override
	public void onAddDevBack(final String devName) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// removeItem does nothing if the placeholder is absent, so this is harmless when
				// real devices are listed.
				if (devComboBox != null && devComboBox.getItemCount() > 0) {
					devComboBox.removeItem("未发现设备");
				}
				// Names are trimmed before the duplicate check, so " d" and "d" count as one
				// device.
				if (!noteDevList.contains(devName.trim())) {
					devComboBox.addItem(devName.trim());
					noteDevList.add(devName.trim());
				}
			}
		});
	}

	/**
	 * 拔出设备回调
	 */
	@Override
	public void onRemoveDevBack(final String devName) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (noteDevList.contains(devName.trim())) {
					devComboBox.removeItem(devName.trim());
					noteDevList.remove(devName.trim());
				}
				if (!Utils.isTextNull(selectDevName)) {
					// The selected name is compared with the trimmed devName, as the list above is.
					if (devName.trim().equals(selectDevName)) {
						clearInfo(); // 移除当前选中设备，则清空信息
					}
				}
				// When the last device leaves, the placeholder and a message return so the box is
				// never empty.
				if (noteDevList.size() == 0 && devComboBox.getItemCount() == 0) {
					devComboBox.addItem("未发现设备");
					showTipMsg("暂无信息", false);
				}

			}
		});
	}

	/**
	 * 插拔设备时异常
	 */
	@Override
	public void onExceptionBack(int code) {
		// 重新执行设备枚举、重新弹出证书
		DevUtils.enmuDevs(this);
	}

	/**
	 * 读取数字证书成功时回调
	 */
	@Override
	public void onConnAndReadCertSucces(String devName,
			String[] applicationsArray,
			HashMap<String, ArrayList<String>> containersMap,
			HashMap<String, ArrayList<HTUserCertInfo>> certsMap) {

		// The results are stored first; loadCertInfo builds the tree later on the event thread
		// from these fields.
		this.applicationsArray = applicationsArray;
		this.containersMap = containersMap;
		this.certsMap = certsMap;
		loadCertInfo(); // 组装JTree列表数据
	}

	/**
	 * 读取数字证书失败时回调
	 */
	@Override
	public void onConnAndReadCertFail(int code, String msg) {

		Utils.writeLogToFile(MainFrame.class.getName(),
				"onConnAndReadCertFail return code:" + code,
				Utils.getLineNumber());
		showTipMsg(msg, false);
	}

	/**
	 * 读取数字证书异常时回调
	 */

	@Override
	public void onConnAndReadCertExcption(int code) {
		showTipMsg("暂无信息", false);
	}

	/**
	 * 状态变更时回调
	 */
	@Override
	public void onUpdateStateInfo(String msg) {
		showTipMsg(msg, false);
	}

	/**
	 * 组装JTree列表
	 */
	private void loadCertInfo() {
		// Builds a device root with application, container and certificate children; the mouse
		// handler below parses these node labels, so their prefixes and parentheses must stay in
		// step with it.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					// 清空资源时可先清空JTree中内容
					if (certTree != null) {
						childPanel.remove(certTree);
					}
					if (applicationsArray != null) {
						if (tipList != null) {
							childPanel.remove(tipList);
						}
						DefaultMutableTreeNode root = new DefaultMutableTreeNode(
								"设备：" + selectDevName);
						// An application missing from containersMap, or a container missing from
						// certsMap, still gets its node, only with no children.
						for (int i = 0; i < applicationsArray.length; i++) {
							String appName = applicationsArray[i];
							DefaultMutableTreeNode appRoot = new DefaultMutableTreeNode(
									"应用：" + appName);
							root.add(appRoot);

							if (!containersMap.isEmpty()
									&& containersMap.containsKey(appName)) {

								ArrayList<String> containerList = containersMap
										.get(appName);
								for (int j = 0; j < containerList.size(); j++) {
									String containerName = containerList.get(j);
									DefaultMutableTreeNode containerRoot = new DefaultMutableTreeNode(
											"容器：" + containerName);
									appRoot.add(containerRoot);

									if (!certsMap.isEmpty()
											&& certsMap
													.containsKey(containerName)) {
										ArrayList<HTUserCertInfo> htUserCertInfos = certsMap
												.get(containerName);
										for (int k = 0; k < htUserCertInfos
												.size(); k++) {
											String certCN = htUserCertInfos
													.get(k).certCN;
											// The flag text ends up in parentheses in the node
											// label and is later matched to find the signing or
											// encryption certificate.
											String certFlag = htUserCertInfos
													.get(k).isSign ? "签名"
													: "加密";
											DefaultMutableTreeNode certRoot = new DefaultMutableTreeNode(
													"证书：" + certCN + "("
															+ certFlag + "证书)");
											containerRoot.add(certRoot);
										}
									}
								}
							}
						}
						certTree = new JTree(root);
						certTree.setBounds(0, 0, 387, 243);
						MouseListener ml = new MouseAdapter() {
							public void mousePressed(MouseEvent e) {
								int selRow = certTree.getRowForLocation(
										e.getX(), e.getY());
								TreePath selPath = certTree.getPathForLocation(
										e.getX(), e.getY());
								try {
									// These calls only notify TreeWillExpandListeners and do not
									// expand or collapse the node themselves; a veto is caught and
									// printed.
									if (certTree.isExpanded(selPath)) {
										certTree.fireTreeWillCollapse(selPath);
									} else {
										certTree.fireTreeWillExpand(selPath);
									}
								} catch (ExpandVetoException e1) {
									e1.printStackTrace();
								}
								if (selRow != -1) {
									// The root node has no parent path, and "null" names no container.
									String parentPath = String.valueOf(selPath.getParentPath());
									Utils.writeLogToFile(Utils.getClassName(),
											"JTree mouser press selRow  getLastPathComponent: "
													+ parentPath,
											Utils.getLineNumber());
									String lastPath = selPath
											.getLastPathComponent().toString();
									Utils.writeLogToFile(Utils.getClassName(),
											"JTree mouser press selRow  getLastPathComponent: "
													+ lastPath,
											Utils.getLineNumber());
									// Only certificate nodes carry this text, so other nodes fall
									// to the else branch and clear the selection.
									if (lastPath.contains("证书")) {
										// The text between the parentheses is the flag, e.g.
										// "证书：abc(签名证书)" gives "签名证书".
										String certFlag = lastPath.substring(
												lastPath.indexOf("(") + 1,
												lastPath.indexOf(")"));
										Utils.writeLogToFile(
												Utils.getClassName(),
												"get certFlag:" + certFlag,
												Utils.getLineNumber());
										// The parent path prints like "[设备：d, 应用：a, 容器：c]"; the
										// text after the last full-width colon and before the
										// first "]" is "c", the container key.
										String containerName = parentPath
												.substring(
														parentPath
																.lastIndexOf("：") + 1,
														parentPath
																.indexOf("]"));
										Utils.writeLogToFile(
												Utils.getClassName(),
												"get containerName:"
														+ containerName,
												Utils.getLineNumber());

										int i = selRow % selPath.getParentPath().getPathCount();

										System.out.println("parentCount: "+ selPath.getParentPath().getPathCount()+" i: "+i);
										// The first certificate in the container whose isSign
										// matches the flag is chosen, so with two certificates of
										// one kind the later one can never be picked.
										boolean isSign = certFlag
												.contains("签名");
										ArrayList<HTUserCertInfo> htUserCertInfos = certsMap
												.get(containerName);
										for (int j = 0; j < htUserCertInfos
												.size(); j++) {
											if (htUserCertInfos.get(j).isSign == isSign) {
												htUserCertInfo = htUserCertInfos.get(j);
												break;
											}
										}
									} else {
										// Clicking a device, application or container node leaves
										// no certificate chosen.
										htUserCertInfo = null;
									}
								}
							}
						};
						certTree.addMouseListener(ml);
						childPanel.add(certTree);
						childPanel.repaint();
					} else {
						showTipMsg("暂无信息", false);
					}
				} catch (Exception e) {
					// Any failure while building replaces the panel with the no-information
					// message and logs the exception text.
					showTipMsg("暂无信息", false);
					Utils.writeLogToFile(MainFrame.class.getName(),
							e.getMessage(), Utils.getLineNumber());
				}
			}

		});
	}

	/**
	 * 状态改变回调
	 */
	@Override
	public void updateStateCallback(int code, String msg, boolean isReloadCert) {
		// With isReloadCert set, the certificate tree comes back after the message shows for 2000
		// ms.
		showTipMsg(msg, isReloadCert);
	}

	/**
	 * These methods act on this object's own frame, so the tray shows, checks and disposes the
	 * window it created.
	 */
	public void setVisible(boolean b) {
		frame.setVisible(b);
	}

	public boolean isShowing() {
		return frame.isShowing();
	}

	public void dispose() {
		frame.dispose();
	}

}
