/*
 * Gives the system-tray library's Swing menu its look: popup menus, menu items and separators each
 * get the UI delegate that UIManager returns for that component under the current Look and Feel,
 * and check marks are drawn by the library's HeavyCheckMark.
 */
package com.bradevel.gui;

import dorkbox.systemTray.Entry;
import dorkbox.systemTray.Menu;
import dorkbox.systemTray.ui.swing.SwingUIFactory;
import dorkbox.systemTray.util.HeavyCheckMark;

import java.awt.Color;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.PopupMenuUI;
import javax.swing.plaf.SeparatorUI;

/**
 * 托盘菜单的界面风格：菜单、菜单项与分隔线使用当前Look and Feel的界面代理。
 */
public class CustomSwingUI implements SwingUIFactory
{
	/**
	 * Ignores the Menu entry, so every tray menu gets the same kind of delegate.
	 */
	@Override
	public PopupMenuUI getMenuUI(JPopupMenu jPopupMenu, Menu entry) {
		return (PopupMenuUI) UIManager.getUI(jPopupMenu);
	}

	@Override
	public MenuItemUI getItemUI(JMenuItem jMenuItem, Entry entry) {
		return (MenuItemUI) UIManager.getUI(jMenuItem);
	}

	@Override
	public SeparatorUI getSeparatorUI(JSeparator jSeparator) {
		return (SeparatorUI) UIManager.getUI(jSeparator);
	}

	/**
	 * Passes the colour and both sizes straight through and returns whatever String HeavyCheckMark
	 * gives for them.
	 */
	@Override
	public String getCheckMarkIcon(Color color, int checkMarkSize, int targetImageSize) {
		return HeavyCheckMark.get(color, checkMarkSize, targetImageSize);
	}
}
