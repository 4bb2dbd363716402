/*
 * Collects an application choice, the old PIN and the new PIN twice, and hands them to the caller
 * without checking them. addApplications fills the combo box and tracks the selection in
 * applicationName through an item listener. OK trims the three password fields and passes
 * everything to onYesOnclick, while Cancel calls onNoClick. Comparing the two new PINs, calling
 * the key and closing the dialog are all left to those listeners.
 */
package com.bradevel.gui.dialog;

import com.bradevel.util.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * 修改PIN码对话框
 */
public class ChangePinDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JPasswordField oldPintextField;
	private JPasswordField newPintextField;
	private JPasswordField newPinagaintextField;
	/**
	 * Filled from the password fields only when OK is clicked and a yes listener is set.
	 */
	private String oldPin = null;
	private String newPin = null;
	private String againPin = null;
	/**
	 * Stays null until addApplications receives at least one name, and afterwards follows the
	 * combo selection.
	 */
	private String applicationName = null;

	// 否定按钮点击监听
	private onCancelChangepinOnclickListener noOnclickListener;
	// 肯定按钮点击监听
	private onYesChangepinOnclickListener yesOnclickListener;
	private JComboBox<String> comboBox;

	/**
	 * 取消按钮点击监听设置
	 * 
	 * @param noOnclickListener
	 */
	public void setNoOnclickListener(onCancelChangepinOnclickListener noOnclickListener) {
		this.noOnclickListener = noOnclickListener;
	}

	/**
	 * 同意按钮点击监听设置
	 * 
	 * @param yesOnclickListener
	 */
	public void setYesOnclickListener(onYesChangepinOnclickListener yesOnclickListener) {
		this.yesOnclickListener = yesOnclickListener;
	}

	/**
	 * 添加应用列表
	 * 
	 * @param applicationsList
	 */
	public void addApplications(String[] applicationsList) {
		// A null or empty list leaves the combo empty and applicationName null.
		if (applicationsList == null || applicationsList.length == 0 || comboBox == null) {
			return;
		}
		for (int i = 0; i < applicationsList.length; i++) {
			comboBox.addItem(applicationsList[i]);
		}
		// The first name is stored directly because the item listener is added only afterwards and
		// fires only on later selection changes. Each call appends its items and registers one
		// more listener.
		comboBox.setSelectedIndex(0);
		applicationName = applicationsList[0];
		comboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// 更新选中字段
					Utils.writeLogToFile(Utils.getClassName(),
							"选中: " + comboBox.getSelectedIndex() + " = " + comboBox.getSelectedItem(),
							Utils.getLineNumber());
					// Each new selection overwrites applicationName, which OK then passes on.
					applicationName = comboBox.getSelectedItem().toString();
				}
			}
		});
	}

	/**
	 * 构造函数
	 */
	public ChangePinDialog() {
		setResizable(false);
		setTitle("修改用户PIN码");
		setFont(new Font("SimSun", Font.PLAIN, 15));
		setBounds(450, 355, 470, 250);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		JLabel lbloldapplication = new JLabel("选择应用:");
		lbloldapplication.setFont(new Font("SimSun", Font.PLAIN, 15));
		lbloldapplication.setBounds(95, 18, 75, 20);
		contentPanel.add(lbloldapplication);
		comboBox = new JComboBox<String>();
		comboBox.setBounds(170, 10, 200, 30);
		contentPanel.add(comboBox);

		JLabel lbloldpin = new JLabel("原PIN码:");
		lbloldpin.setFont(new Font("SimSun", Font.PLAIN, 15));
		lbloldpin.setBounds(95, 60, 75, 20);
		contentPanel.add(lbloldpin);
		oldPintextField = new JPasswordField();
		oldPintextField.setFont(new Font("SimSun", Font.PLAIN, 15));
		oldPintextField.setBounds(170, 55, 200, 30);
		contentPanel.add(oldPintextField);
		oldPintextField.setColumns(10);

		JLabel lblpin = new JLabel("新PIN码:");
		lblpin.setFont(new Font("SimSun", Font.PLAIN, 15));
		lblpin.setBounds(95, 100, 75, 20);
		contentPanel.add(lblpin);
		newPintextField = new JPasswordField();
		newPintextField.setFont(new Font("SimSun", Font.PLAIN, 15));
		newPintextField.setBounds(170, 95, 200, 30);
		contentPanel.add(newPintextField);
		newPintextField.setColumns(10);

		JLabel lblNewLabel = new JLabel("再次确认:");
		lblNewLabel.setFont(new Font("SimSun", Font.PLAIN, 15));
		lblNewLabel.setBounds(95, 140, 75, 20);
		contentPanel.add(lblNewLabel);
		newPinagaintextField = new JPasswordField();
		newPinagaintextField.setFont(new Font("SimSun", Font.PLAIN, 15));
		newPinagaintextField.setBounds(170, 135, 200, 30);
		contentPanel.add(newPinagaintextField);
		newPinagaintextField.setColumns(10);
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton("确定");
		okButton.setFont(new Font("SimSun", Font.PLAIN, 15));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		buttonPane.add(okButton);
		JButton cancelButton = new JButton("取消");
		cancelButton.setFont(new Font("SimSun", Font.PLAIN, 15));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		buttonPane.add(cancelButton);
	}

	/**
	 * 是否点击
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		switch (actionCommand) {
		case "Cancel":
			if (noOnclickListener != null) {
				noOnclickListener.onNoClick();
			}
			break;
		case "OK":
			if (yesOnclickListener != null) {
				// getText returns the password as a String, which trim strips of leading and
				// trailing whitespace and control characters.
				oldPin = oldPintextField.getText().trim();
				if (!Utils.isTextNull(oldPin)) {
					if (oldPin.endsWith("\0")) {
						oldPin = oldPin + "\0";
					}
				}
				newPin = newPintextField.getText().trim();
				if (!Utils.isTextNull(newPin)) {
					if (newPin.endsWith("\0")) {
						newPin = newPin + "\0";
					}
				}
				// The confirmation is only trimmed and passed on; matching it against newPin is
				// the listener's job.
				againPin = newPinagaintextField.getText().trim();
				// applicationName is null here if no applications were added.
				yesOnclickListener.onYesOnclick(applicationName, oldPin, newPin, againPin);
			}
			break;
		default:
			break;
		}
	}

	// 否定按钮监听接口
	public interface onCancelChangepinOnclickListener {
		public void onNoClick();
	}

	// 肯定按钮监听接口
	public interface onYesChangepinOnclickListener {
		public void onYesOnclick(String applicationName, final String oldPin, final String newPin,
				final String againPin);
	}

}
