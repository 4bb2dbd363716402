/*
 * On Linux, makes sure /etc/GbSkf.ini lists a HaiTai provider whose ImagePath points at
 * skfLibPath, and does nothing on other systems. main checks whether the file exists: if it does
 * not, a new file is written with the HaiTai entry as its only provider; if it does,
 * modifyConfigFile reads it into memory, adds HaiTai after the existing provider lines and
 * rewrites it. Exceptions from either path are written to the log, not thrown.
 */
package com.bradevel.check;

import com.bradevel.util.OSInfo;
import com.bradevel.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CheckConfigIniFile {
	private final static String gbSkfPath = "/etc/GbSkf.ini";
	private final static String skfLibPath = "/opt/USBKeyLib/HaiTai/libHTSKFAPI.so";

	public static void main(String[] args) {
		try {
			Utils.writeLogToFile(Utils.getClassName(), "进入配置文件检测程序",
					Utils.getLineNumber());
			// 判断操作系统
			if (OSInfo.isLinux()) {
				File f = new File(gbSkfPath);
				if (f.exists()) {
					// 修改config文件
					Utils.writeLogToFile(Utils.getClassName(), "进入修改配置文件流程",
							Utils.getLineNumber());
					modifyConfigFile();
				} else {
					// 重新创建config,并写入信息
					Utils.writeLogToFile(Utils.getClassName(), "进入创建配置文件流程",
							Utils.getLineNumber());
					createConfigFileAndWriteInfo();
				}
			}
		} catch (Exception e) {
			Utils.writeLogToFile(Utils.getClassName(), e.getMessage(),
					Utils.getLineNumber());
		}
	}

	// 创建配置文件并写入信息
	private static void createConfigFileAndWriteInfo() {
		BufferedWriter bw = null;
		try {
			File f = new File(gbSkfPath);
			// createNewFile returns false if the file appeared after main's exists() check, and
			// then nothing is written.
			boolean isCreate = f.createNewFile();
			if (isCreate) {
				bw = new BufferedWriter(new FileWriter(f));
				bw.write("providernum=1\n");
				bw.write("provider1=HaiTai\n");
				bw.write("[HaiTai]\n");
				bw.write("ImagePath=" + skfLibPath + "\n");
				bw.write("DefaultApplication=\n");
				bw.write("DefaultContainer=\n");
			}
		} catch (Exception e) {
			Utils.writeLogToFile(Utils.getClassName(), e.getMessage(),
					Utils.getLineNumber());
		} finally {
			try {
				if (bw != null)
					bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void modifyConfigFile() {
		BufferedReader br = null;
		BufferedWriter bw = null;
		int count = 0;
		int n = 0;
		int providerEnd = 0;
		String lineInfo = null;
		boolean isAppend = false;
		ArrayList<String> configInfoList = new ArrayList<String>();
		try {
			File f = new File(gbSkfPath);
			br = new BufferedReader(new FileReader(f));
			// Every line is read, blank ones included, so the rewrite keeps the whole file.
			while ((lineInfo = br.readLine()) != null) {
				// A "providernum" line also contains "provider", so it is handled again by the
				// next check. Its value, such as "1", is not "HaiTai", so it counts as one of the
				// provider lines.
				if (lineInfo.contains("providernum")) {
					String tempInfos[] = lineInfo.split("=");
					// 获取原有数字
					n = tempInfos.length < 2 || Utils.isTextNull(tempInfos[1]) ? 0 : Integer
							.valueOf(tempInfos[1]);
				}
				// Example: for "providernum=1" followed by "provider1=Other", count ends at 2 and
				// providerEnd at 2. The new line "provider2=HaiTai" is then inserted at index 2,
				// right after them and before any section.
				if (lineInfo.contains("provider")) {
					String tempInfos[] = lineInfo.split("=");
					if (tempInfos.length < 2 || Utils.isTextNull(tempInfos[1])
							|| !"HaiTai".equals(tempInfos[1])) {
						isAppend = true;
						count++;
						configInfoList.add(lineInfo);
						providerEnd = configInfoList.size();
					} else {
						// 已存在HaiTai配置，停止读取且不再追加
						isAppend = false;
						// If a HaiTai provider is already listed, reading stops with isAppend
						// false, so the file is left as it is.
						break;
					}
				} else {
					configInfoList.add(lineInfo);
				}
			}
			if (isAppend) {
				Utils.writeLogToFile(Utils.getClassName(), "重写配置文件信息",
						Utils.getLineNumber());
				// 追加目标信息：provider行紧跟原有provider行，放在各节之前
				configInfoList.add(providerEnd, "provider" + count + "=" + "HaiTai");
				configInfoList.add("[HaiTai]");
				configInfoList.add("ImagePath=" + skfLibPath);
				configInfoList.add("DefaultApplication=");
				configInfoList.add("DefaultContainer=");
				// 按照list内容重写配置文件
				f.delete();
				boolean isCreate = f.createNewFile();
				if (isCreate) {
					bw = new BufferedWriter(new FileWriter(f));
					for (int i = 0; i < configInfoList.size(); i++) {
						String s = configInfoList.get(i);
						if (s.contains("providernum")) {
							// Raises the count read earlier by one, e.g. "providernum=1" becomes
							// "providernum=2".
							s = s.replace("=" + n, "=" + (n + 1));
						}
						bw.write(s + "\n");
					}
				}
			}
		} catch (IOException e) {
			Utils.writeLogToFile(Utils.getClassName(), e.getMessage(),
					Utils.getLineNumber());
		} finally {
			try {
				// The writer is closed here, and closing it flushes the buffered text to disk.
				if (br != null)
					br.close();
				if (bw != null)
					bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
