/*
 * A fixed-size, read-only window showing about text, titled with the tool name and version from
 * the configuration. main gets the tray singleton and then builds the frame on the Swing event
 * thread. A window listener keeps the tray's About menu item disabled while this frame is open or
 * active and enables it again when the frame closes. Only main sets the tray reference, so a frame
 * built any other way skips these menu updates.
 */
package com.bradevel.gui;

import com.bradevel.bean.ConfigureInfo;
import com.bradevel.util.Utils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * <p>
 * Description: 托盘右键菜单中【关于】按钮点击后弹出的界面对象。
 * <p>
 */
public class AboutFrame extends JFrame
{
    private static final long serialVersionUID = 1L;

    /**
     * Static and assigned only in main. The null checks in the listener skip the tray calls while
     * it is unset.
     */
    private static HTUkeySystemTray htUkeySystemTray = null;

    private final static String DEFAULT_ABOUT_INFO = "    星河UKEY TOOL是由星河数码集团研发，为用户提供在多平台使用，用于UKEY管理的工具。\n"
            + "    星河数码集团成立于2003年，是一家以密码技术为核心，以信息安全和数据管理为两翼的新一代信息安全企业。"
            + "公司以商用密码应用、政企安全应用、可信数据资产管理、终端安全产品、安全浏览器为基础，以市场需求为导向，为客户提供综合解决方案及服务，"
            + "是国内领先的自主可控商用密码技术及服务提供商，是国内电子文件管理的先行者和可信数据资产管理的倡导者。\n    公司网址：http://www.vendor.example"
            + "\n    反馈邮箱：ukey@vendor.example";

    public static void main(String args[]) {
        htUkeySystemTray = HTUkeySystemTray.getInstance();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() {
                AboutFrame aboutFrame = new AboutFrame();
                aboutFrame.setVisible(true);
            }
        });
    }

    public AboutFrame() {
        // getResource("") gives the URL of this class's package directory. Its path is passed to
        // the parser, which must run first because the title, icon and about text below are all
        // read from Utils.noteConfigureInfo.
        String path = AboutFrame.class.getResource("").getPath();
        Utils.parseConfigureInfo(path); // 解析配置文件
        // Example: a TOOL_TITLE of "UKEY" and a VERSION of "1.0" give the title "UKEY(V1.0版)".
        String title = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_TITLE_INFO) + "(V"
                + Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_VERSION_INFO) + "版)"; // 设置介详界面的Title及Version
        setTitle(title);
        setResizable(false); // 不可以拖动调整界面大小
        ImageIcon icon = new ImageIcon(Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_TRAY_ICON)); // 设置介详界面的IconImage
        setIconImage(icon.getImage()); //设置图标
        // Places the window at screen position (450, 250) with a size of 450 by 320 pixels.
        setBounds(450, 250, 450, 320);
        setResizable(false); // 不可以拖动调整界面大小
        Container container = getContentPane(); // 获得关于界面的容器

        // 获取关于信息，为空时使用默认信息
        String aboutInfo = Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_ABOUT_INFO);
        // The built-in text is shown whenever the configured ABOUT_INFO is judged empty by
        // Utils.isTextNull.
        JTextArea jtf = new JTextArea(Utils.isTextNull(aboutInfo) ? DEFAULT_ABOUT_INFO : aboutInfo);
        jtf.setEditable(false);
        jtf.setLineWrap(true);
        Font font = new Font("宋体", Font.BOLD, 14);
        jtf.setFont(font);

        //为Frame窗口添加控件
        container.add(jtf);

        //为Frame设置背景颜色
        container.setBackground(Color.white);

        // 关闭时仅隐藏AboutFrame窗口
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // With HIDE_ON_CLOSE the frame is only hidden, so windowClosed does not fire for the close
        // button. windowClosing is what re-enables the menu item in that case.
        addWindowListener(new WindowListener()
        {
            // 窗口打开
            public void windowOpened(WindowEvent e) {
                Utils.writeLogToFile(Utils.getClassName(), "enter aboutframe opened", Utils.getLineNumber());
                // windowOpened fires only the first time the frame is shown, so windowActivated
                // disables the item as well.
                if (null != htUkeySystemTray)
                    htUkeySystemTray.disableAboutItem(AboutFrame.this);
            }

            // 窗口被最小化
            public void windowIconified(WindowEvent e) {
                Utils.writeLogToFile(Utils.getClassName(), "enter aboutframe Iconified", Utils.getLineNumber());
            }

            // 窗口从最小化窗口还原
            public void windowDeiconified(WindowEvent e) {
                Utils.writeLogToFile(Utils.getClassName(), "enter aboutframe Deiconified", Utils.getLineNumber());
            }

            // 窗口不是活动窗口
            public void windowDeactivated(WindowEvent e) {
                Utils.writeLogToFile(Utils.getClassName(), "enter aboutframe Deactivated", Utils.getLineNumber());
            }

            // 窗口进入关闭状态
            public void windowClosing(WindowEvent e) {
                Utils.writeLogToFile(Utils.getClassName(), "enter aboutframe Closing", Utils.getLineNumber());
                if (null != htUkeySystemTray)
                    htUkeySystemTray.enableAboutItem(AboutFrame.this);
            }

            // 窗口被关闭
            public void windowClosed(WindowEvent e) {
                Utils.writeLogToFile(Utils.getClassName(), "enter aboutframe Closed", Utils.getLineNumber());
                if (null != htUkeySystemTray)
                    htUkeySystemTray.enableAboutItem(AboutFrame.this);
            }

            // 窗口成为活动窗口
            public void windowActivated(WindowEvent e) {
                Utils.writeLogToFile(Utils.getClassName(), "enter aboutframe Activated", Utils.getLineNumber());
                // Runs each time the frame gains focus, including when a hidden frame is shown
                // again, so the About item stays disabled while the frame is visible.
                if (null != htUkeySystemTray)
                    htUkeySystemTray.disableAboutItem(AboutFrame.this);
            }
        });
    }
}
