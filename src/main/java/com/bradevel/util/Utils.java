/*
 * Static helpers for a desktop program. They read a key:value config file found beside the running
 * jar into the shared noteConfigureInfo map, append log lines to a fixed log file, and read the
 * caller's class or line from the stack. They also create helper files on Linux, list, kill or
 * start processes through the Windows tasklist and taskkill commands, and set Swing fonts.
 * printLogToFile replaces System.out once, so the console echo of writeLogToFile lands in the same
 * file afterwards. getProcessName feeds getProcessStatus, which both killProcess and startProcess
 * use.
 */
package com.bradevel.util;

import com.bradevel.bean.ConfigureInfo;

import java.awt.Desktop;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

public class Utils
{

	/**
	 * Each byte is masked with 0xFF to give 0 to 255, so a negative byte yields two hex digits
	 * rather than a sign-extended "ffffffxx". A one-digit result is padded with '0', and digits
	 * are lowercase. For example {0x0A, -1} gives "0a" then "ff", so "0aff". An empty array gives
	 * "", and a null array throws.
	 */
	public static String byteToHexString(byte[] buf)
	{
		String strHex = "";
		for(int i = 0; i < buf.length; i++)
		{
			String strTmp = Integer.toHexString(buf[i] & 0xFF);
			if(strTmp.length() == 1)
			{
				strTmp = '0' + strTmp;
			}
			strHex = strHex + strTmp;
		}
		return strHex;
	}
	
	/**
	 * Only null and "" count as empty; a string of spaces returns false.
	 */
	public static boolean isTextNull(String info)
	{
		if(info == null || "".equals(info))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Filled by parseConfigureInfo under the ConfigureInfo key constants, in the case those
	 * constants have. A key is absent when its line was missing or its value was rejected.
	 */
	public static Map<String, String> noteConfigureInfo = new HashMap<String, String>();
	
	/**
	 * The path must contain "!", as a jar URL does. For "file:/opt/app/app.jar!/x", tmpPath
	 * becomes "/opt/app/app.jar" and resourcePath becomes "/opt/app/". A path without "!" leaves
	 * resourcePath null, and the method returns without reading anything.
	 */
	public static void parseConfigureInfo(String path)
	{
		if(isTextNull(path))
		{
			return;
		}
		
		String tmpPath = null;
		String resourcePath = null;
		// 从jar路径中取出其所在目录
		if(path.contains("!"))
		{
			tmpPath = path.substring(0, path.indexOf("!"));
			tmpPath = tmpPath.replace("file:", "");
			
			Utils.writeLogToFile(Utils.getClassName(), "parseConfigureInfo get tmpPath: " + tmpPath, Utils.getLineNumber());
			
			// The trailing slash is kept so the config file name can be appended directly.
			resourcePath = tmpPath.substring(0, (tmpPath.lastIndexOf("/") + 1));
			
			Utils.writeLogToFile(Utils.getClassName(), "parseConfigureInfo get resourcePath: " + resourcePath, Utils.getLineNumber());
		}
		
		if(isTextNull(resourcePath))
		{
			return;
		}
		
		//配置信息非空，说明配置信息已读取
		if(!noteConfigureInfo.isEmpty() && noteConfigureInfo.size() > 0)
		{
			return;
		}
		
		try
		{
			String configPath = resourcePath + ConfigureInfo.CONFIG_FILE_NAME;
			
			Utils.writeLogToFile(Utils.getClassName(), "configPath: " + configPath, Utils.getLineNumber());
			
			File configureFile = new File(configPath.trim());
			
			Utils.writeLogToFile(Utils.getClassName(), "config file exits: " + configureFile.exists(), Utils.getLineNumber());
			
			String readInfo = null;
			if(configureFile != null && configureFile.exists())
			{
				BufferedReader br = new BufferedReader(new FileReader(configureFile));
				// Reading goes on to the end of the file; a blank line matches no key and is passed
				// over.
				while ((readInfo = br.readLine()) != null)
				{
					// Lines starting with "#" are comments.
					if(readInfo.startsWith("#"))
					{
						continue;
					}
					
					// A key matches by prefix, either in the constant's own case or in all
					// lowercase; mixed case does not match. The value is everything after the
					// first colon, untrimmed, so "<key>: abc" stores " abc". With no colon,
					// indexOf gives -1 and the whole line is stored. A repeated key overwrites the
					// earlier value.
					if(readInfo.startsWith(ConfigureInfo.CONFIGURE_LOGO_PATH) || readInfo.startsWith(ConfigureInfo.CONFIGURE_LOGO_PATH.toLowerCase()))
					{
						String logoPath = readInfo.substring(readInfo.indexOf(":") + 1);
						
						noteConfigureInfo.put(ConfigureInfo.CONFIGURE_LOGO_PATH, logoPath);
					}
					else if(readInfo.startsWith(ConfigureInfo.CONFIGURE_TITLE_INFO) || readInfo.startsWith(ConfigureInfo.CONFIGURE_TITLE_INFO.toLowerCase()))
					{
						String titleInfo = readInfo.substring(readInfo.indexOf(":") + 1);
						
						noteConfigureInfo.put(ConfigureInfo.CONFIGURE_TITLE_INFO, titleInfo);
					}
					else if(readInfo.startsWith(ConfigureInfo.CONFIGURE_VERSION_INFO) || readInfo.startsWith(ConfigureInfo.CONFIGURE_VERSION_INFO.toLowerCase()))
					{
						String versionInfo = readInfo.substring(readInfo.indexOf(":") + 1);
						
						noteConfigureInfo.put(ConfigureInfo.CONFIGURE_VERSION_INFO, versionInfo);
					}
					else if(readInfo.startsWith(ConfigureInfo.CONFIGURE_TRAY_ICON) || readInfo.startsWith(ConfigureInfo.CONFIGURE_TRAY_ICON.toLowerCase()))
					{
						String trayIconPath = readInfo.substring(readInfo.indexOf(":") + 1);
						
						noteConfigureInfo.put(ConfigureInfo.CONFIGURE_TRAY_ICON, trayIconPath);
					}
					else if(readInfo.startsWith(ConfigureInfo.CONFIGURE_SKF_SO_PATH) || readInfo.startsWith(ConfigureInfo.CONFIGURE_SKF_SO_PATH.toLowerCase()))
					{
						String skfSoPath = readInfo.substring(readInfo.indexOf(":") + 1);
						
						// A library path is stored only if it ends in ".so"; otherwise the key
						// stays absent.
						if(skfSoPath.endsWith(".so"))
						{
							noteConfigureInfo.put(ConfigureInfo.CONFIGURE_SKF_SO_PATH, skfSoPath);
						}
					}
					else if(readInfo.startsWith(ConfigureInfo.CONFIGURE_HTCLIB_SO_PATH) || readInfo.startsWith(ConfigureInfo.CONFIGURE_HTCLIB_SO_PATH.toLowerCase()))
					{
						String htclibSoPath = readInfo.substring(readInfo.indexOf(":") + 1);
						
						if(htclibSoPath.endsWith(".so"))
						{
							noteConfigureInfo.put(ConfigureInfo.CONFIGURE_HTCLIB_SO_PATH, htclibSoPath);
						}
					}
					else if(readInfo.startsWith(ConfigureInfo.CONFIGURE_JNIDISPATCH_SO_PATH) || readInfo.startsWith(ConfigureInfo.CONFIGURE_JNIDISPATCH_SO_PATH.toLowerCase()))
					{
						String jniSoPath = readInfo.substring(readInfo.indexOf(":") + 1);
						
						if(jniSoPath.endsWith(".so"))
						{
							noteConfigureInfo.put(ConfigureInfo.CONFIGURE_JNIDISPATCH_SO_PATH, jniSoPath);
						}
					}
					else if(readInfo.startsWith(ConfigureInfo.CONFIGURE_ABOUT_INFO) || readInfo.startsWith(ConfigureInfo.CONFIGURE_ABOUT_INFO.toLowerCase()))
					{
						String aboutInfo = readInfo.substring(readInfo.indexOf(":") + 1);
						
						// An empty value after the colon is not stored.
						if(!isTextNull(aboutInfo))
						{
							noteConfigureInfo.put(ConfigureInfo.CONFIGURE_ABOUT_INFO, aboutInfo);
						}
					}
				}
				br.close();
			}
		}
		catch (Exception e)
		{
			// On failure, entries stored before the failing line stay in the map.
			e.printStackTrace();
		}
	}
	
	/**
	 * 输出日志信息到文件
	 * @param className
	 * @param logInfo
	 * @param line
	 */
	public static void writeLogToFile(String className, String logInfo, int line)
	{
		// Each call opens the file in append mode, writes one record starting with a newline, and
		// closes the file in finally. A record reads "\n|ClassName: X--Date: <date>--LINE:
		// 12|--info".
		FileWriter fw = null;
		File logFile = null;
		try
		{
			logFile = new File(ConfigureInfo.LINUX_LOG_FILE_PATH);
			if(!logFile.exists())
			{
				boolean isCreate = logFile.createNewFile();
				
				// The nested call finds the file now present, so the recursion stops after one
				// level. If createNewFile throws, the catch handles it.
				Utils.writeLogToFile(Utils.getClassName(), "Log file is created " + isCreate, Utils.getLineNumber());
			}
			
			fw = new FileWriter(logFile, true);
			
			if(fw != null)
			{
				Date date = new Date();
				
				String tmpInfo = "\n|ClassName: " + className + "--Date: " + date.toString() + "--LINE: " + line + "|--" + logInfo;
				fw.write(tmpInfo);
				
				fw.flush();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The console echo runs whether or not the file write worked, and it carries no date.
			// Once printLogToFile has redirected System.out, this echo goes into the log file as
			// well.
			System.out.println("\n|ClassName: " + className + "--LINE: " + line + "|--" + logInfo);
			
			if(logFile != null)
			{
				logFile = null;
			}
			if(fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Set on the first printLogToFile call and then kept as System.out; no shown code closes it.
	 */
	private static PrintStream logPrintStream = null;
	
	/**
	 *  将标准输出重定向到日志文件并输出日志信息
	 * @param logInfo
	 */
	public static void printLogToFile(String logInfo)
	{
		File logFile = null;
		try
		{
			logFile = new File(ConfigureInfo.LINUX_LOG_FILE_PATH);
			if(!logFile.exists())
			{
				boolean isCreate = logFile.createNewFile();
				
				Utils.writeLogToFile(Utils.getClassName(), "Log file is created " + isCreate, Utils.getLineNumber());
			}
			
			// The first call replaces System.out for the whole process with a stream that appends
			// to this file; later calls reuse it. Every later println, including the echo in
			// writeLogToFile, goes to this file.
			if(logPrintStream == null)
			{
				logPrintStream = new PrintStream(new FileOutputStream(logFile, true));
				System.setOut(logPrintStream);
			}
			// print adds no line break, so callers must supply their own.
			System.out.print(logInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(logFile != null)
			{
				logFile = null;
			}
		}
	}
	
	/**
	 * Index 0 of the trace is getStackTrace and index 1 is this method, so index 2 is the method
	 * that called it. Used as an argument to writeLogToFile, it gives the line of that logging
	 * call. A JVM may omit frames, which would shift the index.
	 */
	public static int getLineNumber()
	{
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		StackTraceElement e = stacktrace[2];
		int line = e.getLineNumber();
		return line;
	}
	
	/**
	 * Uses the same stack-index rule as getLineNumber and returns the fully qualified class name
	 * of the calling method.
	 */
	public static String getClassName()
	{
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		StackTraceElement e = stacktrace[2];
		String className = e.getClassName();
		return className;
	}
	
	/**
	 * Uses index 2 as getLineNumber does and returns the caller's method name.
	 */
	public static String getMethodName()
	{
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		StackTraceElement e = stacktrace[2];
		String methodName = e.getMethodName();
		return methodName;
	}
	
	/**
	 * Uses index 2 as getLineNumber does; the file name can be null when the class carries no
	 * source information.
	 */
	public static String getFileName()
	{
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		StackTraceElement e = stacktrace[2];
		String fileName = e.getFileName();
		return fileName;
	}
	
	/**
	 * 
	 * @param: []
	 * @return: void
	 * @describe: 创建/tmp/HSfile_lock.haitai, /tmp/haitai/HTCLibLog.cfg文件，避免加密库终止时弹出未找到文件导致的异常框
	 */
	public static void checkLockFile()
	{
		// Does nothing unless OSInfo.isLinux() is true. Each item is created only when absent, and
		// the outcome is logged. The folder is made before the config file, and mkdir creates one
		// level only, so its parent must already exist. An exception stops the remaining steps.
		try
		{
			if(OSInfo.isLinux())
			{
				File lockFile = new File(ConfigureInfo.LINUX_LOCK_FILE_PATH);
				if(!lockFile.exists())
				{
					boolean isCreate = lockFile.createNewFile();
					
					Utils.writeLogToFile(Utils.getClassName(), "Haitai Lock File isCreate: " + isCreate, Utils.getLineNumber());
				}
				
				File haitaiFolder = new File(ConfigureInfo.LINUX_LOG_FOLDER_PATH);
				if(!haitaiFolder.exists())
				{
					boolean isCreate = haitaiFolder.mkdir();
					
					Utils.writeLogToFile(Utils.getClassName(), "Haitai Log Folder isCreate: " + isCreate, Utils.getLineNumber());
				}
				
				File haitaiConfigFile = new File(ConfigureInfo.LINUX_LOG_CONFIG_FILE_PATH);
				if(!haitaiConfigFile.exists())
				{
					boolean isCreate = haitaiConfigFile.createNewFile();
					
					Utils.writeLogToFile(Utils.getClassName(), "Haitai Log Config File isCreate: " + isCreate, Utils.getLineNumber());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param: [] description
	 * @return: String[]
	 * @describe: 得到进程表数组
	 */
	public static String[] getProcessName()
	{
		// Runs tasklist and decodes its output as GBK, skipping empty lines. The second kept line
		// serves as the width row: splitting it on spaces gives one piece per column, and the
		// first piece's length sets column one's width. For example, a first piece of 25
		// characters means each name is the first 26 characters of its line, trimmed. The header
		// and width rows are kept too, so they appear as the first two entries. Fewer than two
		// lines, or a line shorter than the width, throws an unchecked exception. An IOException,
		// as when tasklist cannot be started, returns null.
		String[] taskName = null;
		List<String> taskList = new ArrayList<String>();
		// 存储进表信息
		try
		{
			Process p = Runtime.getRuntime().exec("tasklist");
			// 执行tasklist指令
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream(), "gbk"));
			String line = "";
			while ((line = br.readLine()) != null)
			{
				if ("".equals(line))
				{
					continue;
				}
				taskList.add(line + "");
				// 添加每行进程表信息
			}
			br.close();
			String maxRow = taskList.get(1) + "";
			// 获得进程表第二行的信息以计算每行的字节数
			String[] maxCol = maxRow.split(" ");
			// 以空格划分第二行信息，每部分的字符长度即为对应列的宽度
			taskName = new String[taskList.size()];
			// 存储进程名称
			for (int i = 0; i < taskList.size(); i++)
			{ // 循环进程数目
				String data = taskList.get(i) + "";
				// 获得每行进程信息
				for (int j = 0; j < maxCol.length; j++)
				{
					// 根据进程表信息的列数循环划分每行进程信息
					switch (j)
					{
						case 0:
							// 如果j=0表示第一列信息(进程名称)
							taskName[i] = data.substring(0, maxCol[j].length() + 1).trim();
							// 把第一列信息按maxCol存储的长度数存到taskName中
							data = data.substring(maxCol[j].length() + 1);
							// 删除data中已处理的部分，便于获得下一列的起始位置
							break;
					}
				}
			}
			return taskName; // 返回存储的进程名称
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return taskName; // 出错时返回null
	}
	
	/**
	 * 
	 * @param: [taskName, processName] taskName:进程名，processName:所要检测的进程名
	 * @return: String
	 * @describe: 检测进程是否开启
	 */
	public static String getProcessStatus(String[] taskName, String processName)
	{
		// Returns one of two fixed status strings that the callers compare against. The match is a
		// substring test, so a name that is part of a longer process name counts as running. Every
		// entry is printed to System.out, and a null array throws.
		String status = "此进程已结束";
		for (int i = 0; i < taskName.length; i++)
		{
			System.out.println(taskName[i]);
			if (taskName[i].contains(processName))
			{
				status = "此进程已开启";
			}
		}
		return status;
	}
	
	/**
	 * 
	 * @param: [processName] description
	 * @return: String --> processState
	 * @describe: 关闭进程
	 */
	public static String killProcess(String processName) throws IOException
	{
		// The process table is read before the empty check, so tasklist runs even for "". The
		// result is the fixed empty-name message, the fixed "already closed" message, or
		// taskkill's reply. taskkill runs with /F /IM, forcing an end by image name.
		String result = "进程名称不能为空";
		String active = getProcessStatus(getProcessName(), processName);
		if (!"".equals(processName))
		{
			if (active.equals("此进程已结束"))
			{
				result = "进程已关闭，无需再次关闭";
			}
			else
			{
				Process p = Runtime.getRuntime().exec(new String[] { "taskkill", "/F", "/IM", processName });
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream(), "gbk"));
				// Only the first line of taskkill's output is returned, or null if there is none.
				result = br.readLine();
				br.close();
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param: [processName, url] description
	 * @return: String --> resultInfo
	 * @describe: 重启进程
	 */
	public static String startProcess(String processName, String url) throws IOException
	{
		// If the process is running, it is killed first, and killProcess's reply is ignored. In
		// both cases Desktop.open launches the file at url with its associated application. The
		// success message is set whenever open returns without throwing, whatever the kill did.
		String result = "进程名称不能为空";
		String active = getProcessStatus(getProcessName(), processName);
		if (!"".equals(processName))
		{
			if (!active.equals("此进程已结束"))
			{
				killProcess(processName);
				Desktop.getDesktop().open(new File(url));
				result = "进程重启成功";
			}
			else {
				Desktop.getDesktop().open(new File(url));
				result = "进程开启成功";
			}
		}
		return result;
	}
	/**
	 * Puts the same plain 12-point font into the Swing defaults under each listed key. Components
	 * read these defaults when they are created or when their UI is updated, so this should run
	 * before the windows are built. Keys not listed keep the look-and-feel font.
	 */
	public static void loadIndyFont()
	{
		UIManager.put("CheckBox.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Tree.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Viewport.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("ProgressBar.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("RadioButtonMenuItem.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("FormattedTextField.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("ToolBar.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("ColorChooser.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("ToggleButton.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Panel.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("TextArea.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Menu.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("RadioButtonMenuItem.acceleratorFont", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Spinner.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Menu.acceleratorFont", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("CheckBoxMenuItem.acceleratorFont", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("TableHeader.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("TextField.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("OptionPane.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("MenuBar.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Button.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Label.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("PasswordField.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("InternalFrame.titleFont", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("OptionPane.buttonFont", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("ScrollPane.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("MenuItem.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("ToolTip.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("List.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("OptionPane.messageFont", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("EditorPane.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("Table.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("TabbedPane.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("RadioButton.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("CheckBoxMenuItem.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("TextPane.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("PopupMenu.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("TitledBorder.font", new Font("宋体", Font.PLAIN, 12));

		UIManager.put("ComboBox.font", new Font("宋体", Font.PLAIN, 12));
	}
	
}
