/*
 * Prints the classpath root path, found once through the class and once through its class loader.
 */
package com.bradevel.gui;

import javax.swing.JFrame;

public class SettingFrame extends JFrame {

    public static void main(String[] args) {
        String path = SettingFrame.class.getResource("/").getPath();
        System.out.println("path: "+path);
        path = SettingFrame.class.getClassLoader().getResource("").getPath();
        System.out.println("path2: "+path);
    }

}
