/*
 * Bridges a Swing front end to a security key through the SKF native library. It enumerates
 * devices, watches plug and unplug events, reads signing and encryption certificates, verifies and
 * changes PINs, shows the key's serial number and exports a certificate to a file. Slow device
 * work runs on new threads and reports through callback interfaces, so those callbacks arrive off
 * the calling thread. Device flows get a handle from SKFApiTool.Connect, do their work and then
 * disconnect it. Three static fields are shared by all callers: the last enumerated name list, the
 * one pending read timeout and the one reusable message dialog.
 */
package com.bradevel.util;

import com.bradevel.bean.HTUserCertInfo;
import com.bradevel.callback.ConnAndReadCertCallback;
import com.bradevel.callback.DevPullOutPlugCallback;
import com.bradevel.callback.EnmuDevCallback;
import com.bradevel.callback.StateChangeCallback;
import com.bradevel.gui.api.SKFAPILibrary;
import com.bradevel.gui.api.SKFApiTool;
import com.bradevel.gui.dialog.CertInfoDialog;
import com.bradevel.gui.dialog.ChangePinDialog;
import com.bradevel.gui.dialog.ShowMsgDialog;
import com.bradevel.gui.dialog.VerifyPinDialog;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class DevUtils {
	/**
	 * Holds the names from the latest successful enumeration. It is cleared and refilled on each
	 * success, so a list a caller kept from an earlier callback changes as well.
	 */
	private static ArrayList<String> noteDevList = new ArrayList<String>();
	/**
	 * The single pending timeout for connReadCert. startTimer cancels any earlier one before
	 * replacing it, so at most one timeout is scheduled through this field.
	 */
	private static Timer timer = null;
	/**
	 * Created on the first showMsgDialog call and reused afterwards. The reference is kept after
	 * dispose, so later messages go through showNewMsg on the same object.
	 */
	private static ShowMsgDialog msgDialog = null;

	/**
	 * 枚举设备
	 * 
	 * @param enmuDevCallback
	 */
	@SuppressWarnings("unused")
	public static void enmuDevs(EnmuDevCallback enmuDevCallback) {
		try {
			Utils.writeLogToFile(Utils.getClassName(), "执行枚举设备函数", Utils.getLineNumber());
			int rv = -1;

			// pulSize goes in as the buffer capacity and comes back as the byte count the library
			// wrote. The names come back NUL-separated in one buffer.
			IntByReference pulSize = new IntByReference(4096);
			ByteBuffer names = ByteBuffer.wrap(new byte[4096]);
			rv = SKFAPILibrary.INSTANCE.SKF_EnumDev(true, names, pulSize);
			// The copy length comes from the size the library reports, at most the 4096-byte
			// buffer. The loop below reads exactly that many bytes.
			byte[] name = new byte[pulSize.getValue()];
			// Only rv 0 counts as success. A reported size equal to the whole 4096-byte buffer is
			// also sent to the status-code failure branch.
			if (rv == 0 && pulSize.getValue() != 4096) {
				if (names != null) {
					for (int i = 0; i < pulSize.getValue(); i++) {
						name[i] = names.array()[i];
					}
					// Decoded with the platform default charset. Embedded NUL bytes stay in the
					// string and serve as the name separators below.
					String strName = new String(name);

					Utils.writeLogToFile(Utils.getClassName(), "枚举到设备信息：" + strName, Utils.getLineNumber());
					Utils.writeLogToFile(Utils.getClassName(), "枚举到设备信息 长度1：" + name.length, Utils.getLineNumber());
					Utils.writeLogToFile(Utils.getClassName(), "枚举到设备信息 长度2：" + pulSize.getValue(), Utils.getLineNumber());
					String[] strNames = null;
					if (Utils.isTextNull(strName)) {
						enmuDevCallback.onEnmuFail(-1, "枚举设备失败，获取到的设备名异常");
						return;
					}

					// String.split drops trailing empty strings, so the bytes "A\0B\0\0" yield
					// just A and B. An empty name between two separators would still be kept.
					strNames = strName.split("\0");
					if (strNames != null) {
						Utils.writeLogToFile(Utils.getClassName(), "枚举到设备信息：" + strName, Utils.getLineNumber());
						// The shared static list is refilled with this enumeration's names, and the
						// same list object is passed to onEnmuSuccess.
						noteDevList.clear();
						for (int i = 0; i < strNames.length; i++) {
							noteDevList.add(strNames[i]);
						}
						enmuDevCallback.onEnmuSuccess(noteDevList);
						return;
					} else {
						Utils.writeLogToFile(Utils.getClassName(), "枚举设备失败，获取到的设备名异常，执行代码", Utils.getLineNumber());
						enmuDevCallback.onEnmuFail(-1, "枚举设备失败，获取到的设备名异常");
						return;
					}

				} else {
					Utils.writeLogToFile(Utils.getClassName(), "枚举设备失败，获取到的设备名为空，执行代码", Utils.getLineNumber());
					enmuDevCallback.onEnmuFail(rv, "枚举设备失败，获取到的设备名为空");
					return;
				}
			} else {
				Utils.writeLogToFile(Utils.getClassName(), "枚举设备失败，返回的状态码：" + rv + "执行代码", Utils.getLineNumber());
				enmuDevCallback.onEnmuFail(rv, "枚举设备失败，返回的状态码：" + rv);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is reported as code -2 with its message, after the stack trace is
			// printed.
			enmuDevCallback.onEnmuFail(-2, e.getMessage());
		}
	}

	/**
	 * 设置定时器开始判断是否有证书信息
	 */
	private static void startTimer(long time, final ConnAndReadCertCallback connAndReadCertCallback) {
		// Cancelling the old Timer first keeps an earlier read's timeout from firing during a
		// later read.
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread after time milliseconds, so this callback arrives
				// on a different thread from the worker's own result callbacks.
				connAndReadCertCallback.onConnAndReadCertFail(-1000, "没有证书信息！");
			}
		}, time);
	}

	/**
	 * 停止定时器
	 */
	private static void stopTimer() {
		// cancel stops a task that has not run yet. The field keeps the cancelled Timer, and
		// cancelling it again in startTimer has no further effect.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 连接和读取证书信息
	 * 
	 * @param devName
	 * @param connAndReadCertCallback
	 */
	public static void connReadCert(final String devName, final ConnAndReadCertCallback connAndReadCertCallback) {

		// containersMap maps each application name to the container names found in it, and
		// certsMap maps each container name to its exported certificates. getCertinfo fills both
		// on the worker thread, and they are then handed to the success callback.
		final HashMap<String, ArrayList<String>> containersMap = new HashMap<String, ArrayList<String>>();
		final HashMap<String, ArrayList<HTUserCertInfo>> certsMap = new HashMap<String, ArrayList<HTUserCertInfo>>();
		// A null device name, or the string shown when no device is found, skips the connect and
		// calls onConnAndReadCertExcption with -1.
		if (devName != null && !devName.equals("未发现设备")) {
			connAndReadCertCallback.onUpdateStateInfo("正在连接" + devName + "...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The timer reports -1000 "no certificate" if 60 seconds pass before stopTimer
					// runs on any ending below. Connecting and reading all applications must finish
					// within that time, or the failure callback fires as well.
					startTimer(60000, connAndReadCertCallback);
					Map<String, Object> result = SKFApiTool.Connect(devName);
					if (result != null) {
						// Connect returns a map with a status under KEY_CODE. On success KEY_INFO
						// holds the device handle, and on failure it holds a message instead.
						int code = (int) result.get(SKFApiTool.KEY_CODE);
						if (code == 0) {
							PointerByReference phDev = (PointerByReference) result.get(SKFApiTool.KEY_INFO);
							if (phDev != null) {
								connAndReadCertCallback.onUpdateStateInfo("连接成功，正在读取证书...");
								Utils.writeLogToFile(Utils.getClassName(), "SKF_ConnectDev hasCode: " + phDev.hashCode(),
										Utils.getLineNumber());
								String[] applicationNamesArray = SKFApiTool.enumApplication(devName); // 枚举应用
								// With no applications, the read ends with -1 after cancelling the
								// timeout and disconnecting.
								if (applicationNamesArray == null || applicationNamesArray.length == 0) {
									stopTimer();
									SKFApiTool.disConn(phDev);
									connAndReadCertCallback.onConnAndReadCertFail(-1, "未获取到应用信息!");
									Utils.writeLogToFile(Utils.getClassName(), "enumApplication applicationNamesArray Null",
											Utils.getLineNumber());
									return;
								}

								Utils.writeLogToFile(Utils.getClassName(),
										"applicationNamesArray length: " + applicationNamesArray.length, Utils.getLineNumber());
								String errMsg = "";
								Map<String, Object> certResult = null;
								// With several applications, each one is read in turn into the
								// same two maps, and certResult keeps only the last application's
								// status. Because certsMap is keyed by container name, a name seen
								// again in a later application replaces the earlier entry.
								if (applicationNamesArray.length > 1) { // 多应用取证
									Utils.writeLogToFile(Utils.getClassName(), "进入多应用证书枚举", Utils.getLineNumber());
									for (int i = 0; i < applicationNamesArray.length; i++) {
										certResult = getCertinfo(phDev, applicationNamesArray[i], containersMap, certsMap, code, errMsg);
									}
								} else { // 单应用取证
									Utils.writeLogToFile(Utils.getClassName(), "进入单应用证书枚举", Utils.getLineNumber());
									certResult = getCertinfo(phDev, applicationNamesArray[0], containersMap, certsMap, code, errMsg);
								}
								stopTimer();

								// Success is decided only by whether any certificate was
								// collected; otherwise the last application's result is reported.
								if (!certsMap.isEmpty())
									connAndReadCertCallback.onConnAndReadCertSucces(devName, applicationNamesArray, containersMap,
											certsMap);
								else
									connAndReadCertCallback.onConnAndReadCertFail((int) certResult.get(SKFApiTool.KEY_CODE),
											(String) certResult.get(SKFApiTool.KEY_INFO));
								SKFApiTool.disConn(phDev); // 断开设备，释放资源
								Utils.writeLogToFile(Utils.getClassName(), "结束连接与证书读取", Utils.getLineNumber());
							}
						} else {
							stopTimer();
							String info = (String) result.get(SKFApiTool.KEY_INFO);
							connAndReadCertCallback.onConnAndReadCertFail(code, info);
						}
					} else {
						stopTimer();
						connAndReadCertCallback.onConnAndReadCertFail(-4, "功能未响应！");
						return;
					}

				}
			}).start();

		} else {
			Utils.writeLogToFile(Utils.getClassName(), "未发现设备，无法执行连接与证书读取！", Utils.getLineNumber());
			connAndReadCertCallback.onConnAndReadCertExcption(-1);
		}

	}

	/**
	 * 监听设备事件
	 * @param devPullOutPlugCallback
	 */
	public static void waitForDevEvent(final DevPullOutPlugCallback devPullOutPlugCallback) {
		// The listener runs on its own thread in an endless loop. Each pass allocates fresh
		// buffers, so nothing from the previous event carries over.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Utils.writeLogToFile(Utils.getClassName(), "正在执行等待监听事件循环中", Utils.getLineNumber());
						ByteBuffer szDevName = ByteBuffer.wrap(new byte[512]);
						IntByReference pulDevNameLen = new IntByReference(512);
						// pulEvent holds one event code per reported device name, up to 16. Index
						// i pairs with the i-th NUL-separated name below.
						IntBuffer pulEvent = IntBuffer.allocate(16);
						int result = SKFAPILibrary.INSTANCE.SKF_WaitForDevEvent(szDevName, pulDevNameLen, pulEvent);
						if (result == 0) {
							// 打印返回结果
							for (int i = 0; i < pulEvent.array().length; i++) {
								Utils.writeLogToFile(Utils.getClassName(), "获取第" + i + "状态值:" + pulEvent.array()[i],
										Utils.getLineNumber());
							}
							int devNameLen = pulDevNameLen.getValue();
							byte[] devNameBytes = new byte[devNameLen];
							// Only the reported length is copied, so the unused rest of the
							// 512-byte buffer is left out of the name.
							System.arraycopy(szDevName.array(), 0, devNameBytes, 0, devNameLen);
							String  devName = new String(devNameBytes);
							Utils.writeLogToFile(Utils.getClassName(), "监听到设备信息=》设备名：" + devName, Utils.getLineNumber());

							if (!Utils.isTextNull(devName)) {
								// A name containing NUL means several devices were reported at
								// once. For example, "K1\0K2" with events {1,2} calls
								// onAddDevBack(K1) and then onRemoveDevBack(K2). Codes other than
								// 1 and 2 are ignored.
								if (devName.contains("\0")) {
									Utils.writeLogToFile(Utils.getClassName(), "获取多条设备信息，进行分割设备名", Utils.getLineNumber());
									String[] tmpDevNames = devName.split("\0");
									for (int i = 0; i < tmpDevNames.length; i++) {
										Utils.writeLogToFile(Utils.getClassName(), "获取第" + (i + 1) + "条设备名:" + tmpDevNames[i] + ",状态值:"
												+ pulEvent.array()[i], Utils.getLineNumber());
										if (pulEvent.array()[i] == 1) { // 监测到设备插入事件
											devPullOutPlugCallback.onAddDevBack(tmpDevNames[i]);
										} else if (pulEvent.array()[i] == 2) { // 监测到设备拔出事件
											devPullOutPlugCallback.onRemoveDevBack(tmpDevNames[i]);
										}
									}
								} else {
									Utils.writeLogToFile(Utils.getClassName(), "获取一条设备信息", Utils.getLineNumber());
									if (pulEvent.array()[0] == 1) { // 监测到设备插入事件
										devPullOutPlugCallback.onAddDevBack(devName);
									} else if (pulEvent.array()[0] == 2) { // 监测到设备拔出事件
										devPullOutPlugCallback.onRemoveDevBack(devName);
									}

								}
							} else {
								// result is always 0 inside this branch, so onExceptionBack
								// receives 0.
								if (pulEvent.array()[0] == 1 || pulEvent.array()[0] == 2) { // 有插拔事件但设备名为空，按异常回调
									devPullOutPlugCallback.onExceptionBack(result);
								}
							}
						}
					}
				} catch (Exception e) {
					// An exception ends the loop and the thread. Only its message is logged, and
					// no callback is made.
					Utils.writeLogToFile(Utils.getClassName(), e.getMessage(), Utils.getLineNumber());
				}
			}
		}).start();
	}

	/**
	 * 获取证书信息
	 * @param phDev
	 * @param szAppName
	 * @param containersMap
	 * @param certsMap
	 * @param code
	 * @param errMsg
	 * @return 结果码与错误信息（code、info）
	 */
	private static Map<String, Object> getCertinfo(PointerByReference phDev, String szAppName,
			HashMap<String, ArrayList<String>> containersMap, HashMap<String, ArrayList<HTUserCertInfo>> certsMap, int code,
			String errMsg) {
		// Collects every container name except the CA root from this application, including
		// containers that then fail to open.
		ArrayList<String> containerList = new ArrayList<String>();
		try {
			Utils.writeLogToFile(Utils.getClassName(), "正在读取证书信息", Utils.getLineNumber());
			// A null handle from openApplication ends with -4 and leaves both maps unchanged.
			PointerByReference hApp = SKFApiTool.openApplication(phDev, szAppName); // 打开应用
			if (hApp != null) {
				Utils.writeLogToFile(Utils.getClassName(), "打开应用结果：" + hApp.hashCode(), Utils.getLineNumber());

				byte[] Cert = null;
				HTUserCertInfo certInfo = new HTUserCertInfo();
				Utils.writeLogToFile(Utils.getClassName(), "getCertinfo applicationName: " + certInfo.applicationName,
						Utils.getLineNumber());

				// One 2048-byte buffer serves both exports in every container. Each export's bytes
				// are copied out by the reported length before the next call reuses the buffer.
				byte[] pbCertData = new byte[2048];

				ByteBuffer enumContainerName = ByteBuffer.wrap(new byte[1024]);
				IntByReference pulSize = new IntByReference(1024);
				// Passes the raw application handle held in the reference. pulSize again goes in
				// as capacity and comes back as the number of bytes written.
				int rv = SKFAPILibrary.INSTANCE.SKF_EnumContainer(hApp.getValue(), enumContainerName, pulSize);
				Utils.writeLogToFile(Utils.getClassName(), "SKF_EnumContainer rv : " + rv, Utils.getLineNumber());
				if (rv == 0) {
					if (pulSize.getValue() >= 2) {
						// Two bytes are dropped from the end of the reported size before decoding.
						// For example, a size of 7 for the bytes "C1\0C2\0\0" keeps "C1\0C2",
						// which splits into C1 and C2. A size of 0 or 1 counts as no certificate.
						byte[] szContainerName = new byte[pulSize.getValue() - 2];
						System.arraycopy(enumContainerName.array(), 0, szContainerName, 0, szContainerName.length);
						String szContainerNames = new String(szContainerName);
						Utils.writeLogToFile(Utils.getClassName(), "SKF_EnumContainer szContainerNames : " + szContainerNames,
								Utils.getLineNumber());
						String[] containerNameArr = szContainerNames.split("\0");

						if (containerNameArr != null) {
							// The same reference is reused for every container, and each
							// SKF_OpenContainer call fills it anew.
							PointerByReference hCon = new PointerByReference();
							for (String name : containerNameArr) {
								if ("RSACACERT".equals(name)) { // 剔除CA根证书
									continue;
								}
								// A fresh list per container holds up to two entries, signing
								// first and encryption second. It goes into certsMap whenever the
								// container opened, even if both exports fail, and that also makes
								// certsMap non-empty for the check at the end.
								ArrayList<HTUserCertInfo> info = new ArrayList<HTUserCertInfo>();
								Utils.writeLogToFile(Utils.getClassName(),
										"SKF_EnumContainer containerName : " + name + " , len: " + name.length(),
										Utils.getLineNumber());
								Utils.writeLogToFile(Utils.getClassName(),
										"getCertinfo containerName: " + certInfo.containerName, Utils.getLineNumber());
								containerList.add(name); // 把容器添加到容器列表中
								rv = SKFAPILibrary.INSTANCE.SKF_OpenContainer(hApp.getValue(), name, hCon); // 打开容器
								Utils.writeLogToFile(Utils.getClassName(), "SKF_OpenContainer rv : " + rv, Utils.getLineNumber());
								if (rv == 0) {
									// 导出签名证书
									ByteBuffer pbCert = ByteBuffer.wrap(pbCertData);
									IntByReference pulCertLen = new IntByReference(2048);
									// true asks for the signing certificate; the second call below
									// passes false for the encryption certificate.
									rv = SKFAPILibrary.INSTANCE.SKF_ExportCertificate(hCon.getValue(), true, pbCert, pulCertLen);
									Utils.writeLogToFile(Utils.getClassName(), "SKF_ExportCertificate sign rv : " + rv,
											Utils.getLineNumber());
									if (rv == 0) {
										Cert = new byte[pulCertLen.getValue()];
										System.arraycopy(pbCertData, 0, Cert, 0, Cert.length);
										if (Cert != null && Cert.length != 0) { // 解析证书
											// resolveCert supplies a new info object for each
											// export. The fields set after it tag the entry with
											// its role, container and application.
											certInfo = SKFApiTool.resolveCert(Cert);
											certInfo.isSign = true;
											certInfo.containerName = name;
											certInfo.applicationName = szAppName;
											info.add(certInfo);
										}
									}

									// 导出加密证书
									pbCert = ByteBuffer.wrap(pbCertData);
									pulCertLen = new IntByReference(2048);
									rv = SKFAPILibrary.INSTANCE.SKF_ExportCertificate(hCon.getValue(), false, pbCert, pulCertLen);
									Utils.writeLogToFile(Utils.getClassName(), "SKF_ExportCertificate encrypt rv : " + rv,
											Utils.getLineNumber());
									if (rv == 0) {
										Cert = new byte[pulCertLen.getValue()];
										System.arraycopy(pbCertData, 0, Cert, 0, Cert.length);
										if (Cert != null && Cert.length != 0) {
											certInfo = SKFApiTool.resolveCert(Cert);
											certInfo.isSign = false;
											certInfo.containerName = name;
											certInfo.applicationName = szAppName;
											info.add(certInfo);
										}
									}
									certsMap.put(name, info);
								}
							}
							containersMap.put(szAppName, containerList);
							// code and errMsg are this method's own parameter copies, so these
							// assignments only shape the returned map and do not change the
							// caller's variables.
							code = 0;
						} else {
							errMsg = "没有证书信息！";
							code = -4;
						}
					} else {
						errMsg = "没有证书信息！";
						code = -4;
					}
				} else {
					errMsg = "枚举容器失败！";
					code = -4;
				}
			} else {
				errMsg = "无法打开应用！";
				code = -4;
			}
		} catch (Exception e) {
			errMsg = e.getMessage();
			code = -2;
		}
		// certsMap spans every application read so far, so a later application without
		// certificates still returns 0 once an earlier one has stored any.
		if (code == 0 && certsMap.isEmpty()) { // 容器中未取到证书
			errMsg = "没有证书信息！";
			code = -4;
		}
		// Returns code 0 with an empty message on success, -4 for no certificate or a failed open
		// or enumeration, and -2 with the exception message on an error.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(SKFApiTool.KEY_CODE, code);
		result.put(SKFApiTool.KEY_INFO, errMsg);
		return result;
	}

	public static void showNumDialog(final String devName) {
		// Runs on a new thread so connecting and reading the serial number do not hold up the
		// caller.
		new Thread() {
			@Override
			public void run() {
				HTUserCertInfo htUserCertInfo = new HTUserCertInfo();
				String serialNum = null;
				if (devName != null && !"".equals(devName) && !"未发现设备".equals(devName)) {
					Map<String, Object> result = SKFApiTool.Connect(devName); // 连接设备
					if (result != null) {
						int code = (int) result.get(SKFApiTool.KEY_CODE);
						if (code == 0) {
							PointerByReference phDev = (PointerByReference) result.get(SKFApiTool.KEY_INFO);
							result = SKFApiTool.readNum(phDev); // 读取序列号
							// The device is disconnected right after the read, before its result
							// is checked.
							SKFApiTool.disConn(phDev); // 断开设备
							if (result != null) {
								serialNum = (String) result.get(SKFApiTool.KEY_INFO);
								htUserCertInfo.serialNumber = serialNum;
							}
						}
					}

					// The dialog appears for any accepted device name, even when connecting or
					// reading failed; serialNumber is then left unset.
					final CertInfoDialog cifDialog = new CertInfoDialog(htUserCertInfo, true);
					cifDialog.setTitle("UKey序列号查看");
					cifDialog.setVisible(true);
					cifDialog.setNoOnclickListener(new CertInfoDialog.onCancelCertOnclickListener() {
						@Override
						public void onNoClick() {
							cifDialog.dispose();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 显示校验PIN码对话框
	 * @param devName
	 */
	public static void showVerifyPinDialog(final String devName, final StateChangeCallback stateChangeCallback) {
		// An unusable device name returns without showing a dialog or calling the callback.
		if (devName != null && !"".equals(devName) && !"未发现设备".equals(devName)) {
			final VerifyPinDialog vDialog = new VerifyPinDialog();
			vDialog.setVisible(true);
			vDialog.setYesOnclickListener(new VerifyPinDialog.onYesVerpinOnclickListener() {
				@Override
				public void onYesOnclick(final String applicationName, final String userPin) {
					if (userPin != null && !"".equals(userPin)) {
						// Checked before any device work. A PIN shorter than 6 characters shows a
						// message and leaves the dialog open for another try.
						if (userPin.length() < 6) {
							DevUtils.showMsgDialog("PIN码长度不正确");
						} else {
							vDialog.dispose();
							// The third argument is false for this in-progress update and true for
							// every final result sent from the worker thread below.
							stateChangeCallback.updateStateCallback(0, "正在校验PIN码...", false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Map<String, Object> result = SKFApiTool.Connect(devName); // 连接设备
									if (result == null) {
										stateChangeCallback.updateStateCallback(-4, "功能未响应！", true);
										return;
									}
									int code = (int) result.get(SKFApiTool.KEY_CODE);
									if (code != 0) {
										String info = (String) result.get(SKFApiTool.KEY_INFO);
										stateChangeCallback.updateStateCallback(code, info, true);
										return;
									}
									PointerByReference phDev = (PointerByReference) result.get(SKFApiTool.KEY_INFO);
									if (phDev == null) {
										stateChangeCallback.updateStateCallback(-1, "无法连接设备，请稍后重试！", true);
										return;
									}
									// The application picked in the dialog is passed along with
									// the PIN, and the result is read in the same code and info
									// shape as Connect.
									result = SKFApiTool.verifyPin(phDev, userPin, applicationName);
									if (result == null) {
										SKFApiTool.disConn(phDev);
										stateChangeCallback.updateStateCallback(-4, "功能未响应！", true);
										return;
									}
									code = (int) result.get(SKFApiTool.KEY_CODE);
									if (code == 0) {
										stateChangeCallback.updateStateCallback(0, "PIN码验证成功!", true);
									} else {
										String info = (String) result.get(SKFApiTool.KEY_INFO);
										stateChangeCallback.updateStateCallback(code, info, true);
									}
									// Every ending after a successful connect disconnects. The
									// early returns before it happen without a usable handle.
									SKFApiTool.disConn(phDev); // 断开设备，释放资源
								}
							}).start();
						}
					} else {
						DevUtils.showMsgDialog("PIN码不能为空");
					}

				}
			});

			vDialog.setNoOnclickListener(new VerifyPinDialog.onCancelVerpinOnclickListener() {
				@Override
				public void onNoClick() {
					vDialog.dispose();
				}
			});
		}
	}

	/**
	 * 显示修改PIN码对话框
	 * @param devName
	 * @param applicationNames
	 */
	public static void showChangePinDialog(final String devName, String[] applicationNames,
			final StateChangeCallback stateChangeCallback) {
		// Needs a non-null application list as well as a usable device name; otherwise nothing is
		// shown.
		if (applicationNames != null && !Utils.isTextNull(devName) && !"未发现设备".equals(devName)) {
			final ChangePinDialog cDialog = new ChangePinDialog();
			cDialog.addApplications(applicationNames); // 往对话框中添加应用
			cDialog.setVisible(true);
			cDialog.setYesOnclickListener(new ChangePinDialog.onYesChangepinOnclickListener() {
				@Override
				public void onYesOnclick(final String applicationName, final String oldPin, final String NewPin,
						final String againPin) {
					// Checks run in this order, and the first failure shows its message and keeps
					// the dialog open: old PIN present, both new fields present, new equals the
					// confirmation, new differs from old, and new length from 6 to 16. For
					// example, old 123456 with new and confirmation 1234567 passes, while a new
					// PIN of 12345 stops at the length check.
					if (Utils.isTextNull(oldPin)) {
						DevUtils.showMsgDialog("原PIN码不能为空！");
						return;
					}
					if (Utils.isTextNull(NewPin) || Utils.isTextNull(againPin)) {
						DevUtils.showMsgDialog("新PIN码或确认PIN码不能为空！");
						return;
					}
					if (!NewPin.equals(againPin)) {
						DevUtils.showMsgDialog("新密码与确认密码不一致！");
						return;
					}
					if (oldPin.equals(NewPin)) {
						DevUtils.showMsgDialog("新密码与原密码不能一样！");
						return;
					}
					if (NewPin.length() < 6) {
						DevUtils.showMsgDialog("新密码不能小于6位！");
						return;
					}
					if (NewPin.length() > 16) {
						DevUtils.showMsgDialog("新密码不能大于16位！");
						return;
					}
					cDialog.dispose(); // 隐藏对话框
					stateChangeCallback.updateStateCallback(0, "正在修改PIN码...", false); // 更新状态为正在修改PIN码
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The worker follows the same connect, act and disconnect sequence as
							// PIN verification, with changePin as the action.
							Map<String, Object> result = SKFApiTool.Connect(devName); // 连接设备
							if (result == null) {
								stateChangeCallback.updateStateCallback(-4, "功能未响应！", true);
								return;
							}
							int code = (int) result.get(SKFApiTool.KEY_CODE);
							if (code != 0) { // 连接设备失败
								String info = (String) result.get(SKFApiTool.KEY_INFO);
								stateChangeCallback.updateStateCallback(code, info, true);
								return;
							}

							PointerByReference phDev = (PointerByReference) result.get(SKFApiTool.KEY_INFO);
							if (phDev == null) {
								stateChangeCallback.updateStateCallback(-1, "无法连接设备，请稍候重试！", true);
								return;
							}
							result = SKFApiTool.changePin(phDev, applicationName, oldPin, NewPin); // 修改PIN码
							if (result == null) {
								SKFApiTool.disConn(phDev);
								stateChangeCallback.updateStateCallback(-4, "功能未响应 ，请稍后重试！", true);
								return;
							}
							code = (int) result.get(SKFApiTool.KEY_CODE);
							if (code == 0) { // 修改PIN码成功
								stateChangeCallback.updateStateCallback(0, "PIN码修改成功!", true);
							} else {
								String info = (String) result.get(SKFApiTool.KEY_INFO);
								stateChangeCallback.updateStateCallback(code, info, true);
							}
							SKFApiTool.disConn(phDev); // 断开设备

						}
					}).start();

				}

			});
			cDialog.setNoOnclickListener(new ChangePinDialog.onCancelChangepinOnclickListener() {
				@Override
				public void onNoClick() {
					cDialog.dispose();
				}
			});
		}
	}

	/**
	 * 显示查看证书对话框
	 * @param htUserCertInfo
	 */
	public static void showCertInfoDialog(HTUserCertInfo htUserCertInfo) {
		// A null certificate is ignored without any message.
		if (htUserCertInfo == null)
			return;
		// Runs on the caller's thread, since no device access is needed and the certificate is
		// already in memory.
		final CertInfoDialog cifDialog = new CertInfoDialog(htUserCertInfo, false);
		cifDialog.setTitle("UKey证书查看");
		cifDialog.setVisible(true);
		cifDialog.setNoOnclickListener(new CertInfoDialog.onCancelCertOnclickListener() {
			@Override
			public void onNoClick() {
				cifDialog.dispose();
			}
		});
	}

	/**
	 * 导出证书
	 * @param htUserCertInfo
	 */
	public static void exportCert(HTUserCertInfo htUserCertInfo) {
		if (htUserCertInfo == null)
			return;
		// Export needs non-empty certInfo text. Null input or empty text returns without opening
		// the chooser.
		if (Utils.isTextNull(htUserCertInfo.certInfo)) {
			return;
		}
		try {
			JFileChooser jfc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
			jfc.setDialogTitle("选择保存文件所在目录 ");
			// Only a directory can be picked, because the file name is built from the certificate
			// rather than chosen.
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnValue = jfc.showSaveDialog(null);
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				if (jfc.getSelectedFile().isDirectory()) {
					Utils.writeLogToFile(Utils.getClassName(), "你选择的文件目录是: " + jfc.getSelectedFile(),
							Utils.getLineNumber());

					// The name is the certificate CN plus its role. For example, CN ABC with
					// isSign true gives "ABC(签名).cer" inside the chosen directory.
					String certExportPath = jfc.getSelectedFile().getPath() + File.separator + htUserCertInfo.certCN + "("
							+ (htUserCertInfo.isSign ? "签名" : "加密") + ")" + ".cer";

					Utils.writeLogToFile(Utils.getClassName(), "导出证书所在路径为" + certExportPath, Utils.getLineNumber());

					File certFile = new File(certExportPath);
					// The canonical parent must equal the chosen directory. A CN such as "../y"
					// resolves outside it, and the export stops.
					File parentDir = certFile.getCanonicalFile().getParentFile();
					if (parentDir == null || !parentDir.equals(jfc.getSelectedFile().getCanonicalFile())) {
						Utils.writeLogToFile(Utils.getClassName(), "导出证书路径不在所选目录中：" + certExportPath,
								Utils.getLineNumber());
						return;
					}
					if (!certFile.exists()) // 判断如果不存在就创建
						certFile.createNewFile();

					// FileWriter truncates an existing file, so a second export of the same
					// certificate replaces the first. It is closed on a write error too.
					try (FileWriter fw = new FileWriter(certFile)) {
						fw.write("-----BEGIN CERTIFICATE-----\n");
						fw.write(htUserCertInfo.certInfo);
						fw.write("\n-----END CERTIFICATE-----");
						fw.flush();
					}
				}
			}
		} catch (Exception e) {
			// A failure while choosing or writing is logged and swallowed, and the caller gets no
			// signal.
			e.printStackTrace();
			Utils.writeLogToFile(Utils.getClassName(), e.getMessage(), Utils.getLineNumber());
			return;
		}
	}

	/**
	 * 显示消息框
	 * @param msg
	 */
	public static void showMsgDialog(String msg) {
		// The first call builds the dialog with this message. Its close listener only disposes it,
		// keeping the reference for reuse.
		if (msgDialog == null) {
			Utils.writeLogToFile(Utils.getClassName(), "进入消息框创建", Utils.getLineNumber());
			msgDialog = new ShowMsgDialog(msg);
			msgDialog.setVisible(true);
			msgDialog.setNoOnclickListener(new ShowMsgDialog.onCancelMessageOnclickListener() {
				@Override
				public void onNoClick() {
					msgDialog.dispose();
				}
			});
		} else {
			Utils.writeLogToFile(Utils.getClassName(), "进入消息框显示", Utils.getLineNumber());
			// A dialog still on screen is disposed before showNewMsg receives the new text, so
			// only the one shared dialog is ever used.
			if (msgDialog.isShowing()) {
				msgDialog.dispose();
			}
			msgDialog.showNewMsg(msg);
		}
	}
}
