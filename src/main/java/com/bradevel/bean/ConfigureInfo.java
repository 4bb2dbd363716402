package com.bradevel.bean;

/**
 * 配置信息的常量
 */
public interface ConfigureInfo
{
    // skf so库路径
    public final static String CONFIGURE_SKF_SO_PATH = "SKF_SO_PATH";
    // jnidispatch so库路径
    public final static String CONFIGURE_JNIDISPATCH_SO_PATH = "JNI_SO_PATH";
    // logo路径
    public final static String CONFIGURE_LOGO_PATH = "LOGO_PATH";
    // title值
    public final static String CONFIGURE_TITLE_INFO = "TOOL_TITLE";
    // version值
    public final static String CONFIGURE_VERSION_INFO = "VERSION";
    // 托盘图标路径
    public final static String CONFIGURE_TRAY_ICON = "TRAY_ICON";
    // 日志路径
    public final static String CONFIGURE_LOG_PATH = "LOG_PATH";
    // so path
    public final static String CONFIGURE_HTCLIB_SO_PATH = "HTCLIB_SO_PATH";

    // Linux库路径
    public final static String LINUX_OS_LIBRARY_PATH = "/opt/htUKeyTool/config";
    // Windows库路径
    public final static String WINDOWS_OS_LIBRARY_PATH = "C:\\Program Files\\htUkeyTool\\config";
    // 配置文件名
    public final static String CONFIG_FILE_NAME = "config";
    // 日志名
    public final static String CONFIG_LOG_NAME = "UkeyTool.log";
    // about info
    public final static String CONFIGURE_ABOUT_INFO = "ABOUT_INFO";
    // lock file path
    public final static String LINUX_LOCK_FILE_PATH = "/tmp/HSfile_lock.haitai";
    //  LINUX_LOG_FOLDER_PATH
    public final static String LINUX_LOG_FOLDER_PATH = "/tmp/haitai/";
    //  LINUX_LOG_FILE_PATH
    public final static String LINUX_LOG_FILE_PATH = "/tmp/UkeyTool.log";
    //  LINUX_LOG_CONFIG_FILE_PATH
    public final static String LINUX_LOG_CONFIG_FILE_PATH = "/tmp/haitai/HTCLibLog.cfg";
}
