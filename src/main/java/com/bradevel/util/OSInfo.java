/*
 * Tells whether the JVM runs on Linux, from the lowercased os.name property.
 */
package com.bradevel.util;

/**
 * 操作系统信息
 */
public class OSInfo
{
	private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

	public static boolean isLinux()
	{
		return OS_NAME.contains("linux");
	}
}
