/*
 * Wraps native SKF smart-key calls for the GUI and turns each return code into a result map keyed
 * by KEY_CODE and KEY_INFO. A session runs Connect to get the device handle, passes that handle to
 * verifyPin, changePin or readNum, and ends with disConn. enumApplication instead connects and
 * disconnects by itself. verifyPin and changePin open an application through openApplication and
 * close it again before returning. resolveCert does not touch the device: it parses DER
 * certificate bytes with Bouncy Castle into an HTUserCertInfo.
 */
package com.bradevel.gui.api;

import com.bradevel.bean.HTUserCertInfo;
import com.bradevel.util.Utils;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.Certificate;

public class SKFApiTool {

	/**
	 * In every result map KEY_CODE holds 0 on success, the native return code when a call fails,
	 * -1 when no application could be opened, and -2 when an exception was caught.
	 */
	public static final String KEY_CODE = "code";
	/**
	 * KEY_INFO holds a message on failure. On success it holds the device handle (Connect) or the
	 * serial (readNum), and it is absent for verifyPin and changePin.
	 */
	public static final String KEY_INFO = "info";

	public static Map<String, Object> Connect(String szDevName) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			Utils.writeLogToFile(Utils.getClassName(), "SKF_ConnectDev " + szDevName + " execute",
					Utils.getLineNumber());
			// Receives the device handle. On success this same reference is returned under
			// KEY_INFO, so callers cast it back to PointerByReference and later pass it to
			// disConn.
			PointerByReference phDev = new PointerByReference();
			int rv = -1;
			rv = SKFAPILibrary.INSTANCE.SKF_ConnectDev(szDevName, phDev);
			Utils.writeLogToFile(Utils.getClassName(), "SKF_ConnectDev rv :" + rv, Utils.getLineNumber());
			if (rv != 0) {
				result.put(KEY_CODE, rv);
				result.put(KEY_INFO, "Ukey连接失败！");
				return result;
			}
			result.put(KEY_CODE, rv);
			result.put(KEY_INFO, phDev);
			return result;
		} catch (Exception e) {
			result.put(KEY_CODE, -2);
			result.put(KEY_INFO, e.getMessage());
			return result;
		}

	}

	/**
	 * A null reference is ignored.
	 */
	public static void disConn(PointerByReference szPhDev) {
		if (szPhDev == null) {
			return;
		}
		SKFAPILibrary.INSTANCE.SKF_DisConnectDev(szPhDev.getValue());
	}

	public static Map<String, Object> verifyPin(PointerByReference szPhDev, String szUserPin, String szAppName) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			PointerByReference hApp = openApplication(szPhDev, szAppName);
			if (hApp != null) {
				IntByReference pulRetryCount = new IntByReference();
				// The PIN bytes use the platform default charset, with a terminating zero
				// appended.
				ByteBuffer szzPin = ByteBuffer.wrap((szUserPin + "\0").getBytes());
				// USER_TYPE selects the user PIN; the card writes the number of
				// remaining attempts into pulRetryCount.
				int rv = SKFAPILibrary.INSTANCE.SKF_VerifyPIN(hApp.getValue(), SKFAPILibrary.USER_TYPE, szzPin, pulRetryCount);
				// The application is closed before rv is checked, so its handle is released on
				// both the success and failure paths.
				SKFAPILibrary.INSTANCE.SKF_CloseApplication(hApp.getValue());
				if (rv != 0) {
					result.put(KEY_CODE, rv);
					// Example: a wrong PIN with 3 attempts left yields "PIN码校验失败，剩余3次！", with the
					// native code in KEY_CODE.
					result.put(KEY_INFO, "PIN码校验失败，剩余" + pulRetryCount.getValue() + "次！");
					return result;
				}
				result.put(KEY_CODE, rv);
				return result;
			} else {
				result.put(KEY_CODE, -1);
				result.put(KEY_INFO, "未打开应用，功能使用失败！");
				return result;
			}
		} catch (Exception e) {
			result.put(KEY_CODE, -2);
			result.put(KEY_INFO, e.getMessage());
			return result;
		}
	}

	public static Map<String, Object> readNum(PointerByReference szPhDev) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			SKFAPILibrary.Struct_DEVINFO pDevInfo = new SKFAPILibrary.Struct_DEVINFO();
			// 获取ukey中设备唯一序列号
			int rv = SKFAPILibrary.INSTANCE.SKF_GetDevInfo(szPhDev.getValue(), pDevInfo);
			if (rv != 0) {
				result.put(KEY_CODE, rv);
				result.put(KEY_INFO, "无法获取序列号信息！");
				return result;
			}
			result.put(KEY_CODE, rv);
			// 截取序列号
			int length = pDevInfo.SerialNumber.length;
			for (int i = 0; i < pDevInfo.SerialNumber.length; i++) {
				if (pDevInfo.SerialNumber[i] == 0) {// 如果i位置的值是‘\0’,跳出循环，得到长度i
					length = i;
					break;
				}
			}
			result.put(KEY_INFO, new String(pDevInfo.SerialNumber, 0, length, "utf-8"));
			return result;
		} catch (Exception e) {
			result.put(KEY_CODE, -2);
			result.put(KEY_INFO, e.getMessage());
			return result;
		}
	}

	/**
	 * Returns an open application handle that the caller must close with SKF_CloseApplication, as
	 * verifyPin and changePin do. It returns null when the device reference is null or when
	 * enumeration or opening fails, and both failures are logged.
	 */
	public static PointerByReference openApplication(PointerByReference szPhDev, String appName) {
		if (szPhDev == null) {
			return null;
		}
		PointerByReference hApp = new PointerByReference();
		int rv = -1;

		// The enumeration must succeed before the application is opened, and the 512-byte buffer
		// bounds what the call may write. Without a name, the first application listed is opened,
		// as HTKeyTool.openApplication does.
		IntByReference pulSize = new IntByReference(512);
		ByteBuffer szAppNames = ByteBuffer.wrap(new byte[512]);
		rv = SKFAPILibrary.INSTANCE.SKF_EnumApplication(szPhDev.getValue(), szAppNames, pulSize);
		if (rv != 0) {
			Utils.writeLogToFile(Utils.getClassName(), "SKF_EnumApplication ERRO :" + rv, Utils.getLineNumber());
			return null;
		}
		if (appName == null) {
			appName = new String(szAppNames.array(), 0, pulSize.getValue());
		}

		rv = SKFAPILibrary.INSTANCE.SKF_OpenApplication(szPhDev.getValue(), appName, hApp);
		if (rv != 0) {
			Utils.writeLogToFile(Utils.getClassName(), "SKF_OpenApplication ERRO :" + rv, Utils.getLineNumber());
			return null;
		}
		return hApp;
	}

	/**
	 * Connects by name itself, and disconnects once the applications are listed; returns null for
	 * an empty name, a failed connection or a failed enumeration.
	 */
	public static String[] enumApplication(String szDevName) {
		String[] applicationNamesArray = null;
		Utils.writeLogToFile(Utils.getClassName(), "enumApplication in devName: " + szDevName, Utils.getLineNumber());
		if (Utils.isTextNull(szDevName)) {
			return null;
		}
		PointerByReference phDev = new PointerByReference();
		int rv = -1;
		rv = SKFAPILibrary.INSTANCE.SKF_ConnectDev(szDevName, phDev);
		Utils.writeLogToFile(Utils.getClassName(), "enumApplication SKF_ConnectDev rv :" + rv, Utils.getLineNumber());
		if (rv != 0) {
			return applicationNamesArray;
		}

		IntByReference pulSize = new IntByReference(4096);
		ByteBuffer szAppNames = ByteBuffer.wrap(new byte[4096]);
		rv = SKFAPILibrary.INSTANCE.SKF_EnumApplication(phDev.getValue(), szAppNames, pulSize);
		// Disconnects before rv is checked, so the device is released whether or not enumeration
		// succeeded.
		disConn(phDev);
		Utils.writeLogToFile(Utils.getClassName(), "enumApplication SKF_EnumApplication rv :" + rv,
				Utils.getLineNumber());
		if (rv != 0) {
			return applicationNamesArray;
		}

		// pulSize now holds the byte count the call wrote, so only that part of the 4096-byte
		// buffer is decoded.
		String szAppName = new String(szAppNames.array(), 0, pulSize.getValue());
		Utils.writeLogToFile(Utils.getClassName(), "enumApplication SKF_EnumApplication szAppName :" + szAppName,
				Utils.getLineNumber());
		// 有多个应用的情况
		if (!Utils.isTextNull(szAppName)) {
			if (szAppName.contains("\0")) {
				Utils.writeLogToFile(Utils.getClassName(), "enumApplication SKF_EnumApplication szAppName clude \0",
						Utils.getLineNumber());
				// String.split drops trailing empty strings, so the text A\0B\0\0 yields the two
				// names A and B.
				applicationNamesArray = szAppName.split("\0");
				for (int i = 0; i < applicationNamesArray.length; i++) {
					Utils.writeLogToFile(Utils.getClassName(),
							"openApplication applicationNamesArray " + (i + 1) + applicationNamesArray[i],
							Utils.getLineNumber());
				}
				return applicationNamesArray;
			}
			// 单个应用
			applicationNamesArray = new String[1];
			applicationNamesArray[0] = szAppName;
		}
		return applicationNamesArray;
	}

	public static Map<String, Object> changePin(PointerByReference szPhDev, String szAppName, String oldPin,
			String newPin) {
		Utils.writeLogToFile(Utils.getClassName(), "changePin in szAppName: " + szAppName, Utils.getLineNumber());
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			PointerByReference hApp = openApplication(szPhDev, szAppName);
			if (hApp != null) {
				IntByReference pulRetryCount = new IntByReference();
				// pulRetryCount is read only for the failure message, as in verifyPin.
				int rv = SKFAPILibrary.INSTANCE.SKF_ChangePIN(hApp.getValue(), SKFAPILibrary.USER_TYPE, oldPin, newPin, pulRetryCount);
				// Closed before rv is checked, so the handle is released on every path.
				SKFAPILibrary.INSTANCE.SKF_CloseApplication(hApp.getValue());
				if (rv != 0) {
					result.put(KEY_CODE, rv);
					result.put(KEY_INFO, "PIN码修改失败，剩余" + pulRetryCount.getValue() + "次机会！");
					return result;
				}
				result.put(KEY_CODE, rv);
				return result;
			} else {
				result.put(KEY_CODE, -1);
				result.put(KEY_INFO, "未打开应用，功能使用失败！");
				return result;
			}
		} catch (Exception e) {
			result.put(KEY_CODE, -2);
			result.put(KEY_INFO, e.getMessage());
			return result;
		}
	}

	/**
	 * Certificate.getInstance throws an unchecked exception for bytes that are not a certificate,
	 * and this method does not catch it.
	 */
	public static HTUserCertInfo resolveCert(byte[] Certdata) {
		HTUserCertInfo certInfoData = new HTUserCertInfo();
		Certificate cert = Certificate.getInstance(Certdata);
		// 证书序列号
		String certSn = "";
		try {
			// Drops the first four characters of the hex text of the DER-encoded serial, whose
			// encoding begins with the INTEGER tag and length. On IOException certSerial stays
			// empty.
			certSn = Utils.byteToHexString(cert.getSerialNumber().getEncoded()).substring(4);
		} catch (IOException e) {
			e.printStackTrace();
		}
		certInfoData.certSerial = certSn;
		// SubjectDN
		certInfoData.subjectDN = cert.getSubject().toString();
		// Splits the subject on commas and keeps the text after the first '=' of the last part
		// containing cn= or CN=; e.g. "C=CN,O=Org,CN=Demo" gives "Demo".
		String[] subjectdn = cert.getSubject().toString().split(",");
		for (int j = 0; j < subjectdn.length; j++) {
			if (subjectdn[j].contains("cn=") || subjectdn[j].contains("CN=")) {
				certInfoData.certCN = subjectdn[j].substring(subjectdn[j].indexOf("=") + 1, subjectdn[j].length());
			}
		}
		// 证书失效时间
		Date endDate = cert.getEndDate().getDate();
		if (endDate != null) {
			// Both dates are formatted in the JVM's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			certInfoData.certEndtime = formatter.format(endDate);
		}
		// 证书生效时间
		Date startDate = cert.getStartDate().getDate();
		if (startDate != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			certInfoData.certStarttime = formatter.format(startDate);
		}
		// 公钥
		certInfoData.publicKeyInfo = cert.getSubjectPublicKeyInfo().getPublicKeyData().getString();
		// 证书颁发者
		certInfoData.issuer = cert.getIssuer().toString();
		// BASE64编码
		certInfoData.certInfo = Base64.getEncoder().encodeToString(Certdata);
		return certInfoData;
	}
}
