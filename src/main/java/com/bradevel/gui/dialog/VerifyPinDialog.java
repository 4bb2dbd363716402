/*
 * Asks for a PIN in a fixed-size dialog with a masked input field and confirm and cancel buttons,
 * all placed at absolute positions. Both buttons route through actionPerformed by their action
 * commands. Confirm trims the field text, stores it in UserPin and passes it to the yes listener,
 * while cancel only notifies the no listener. Neither path hides the dialog, so closing it is left
 * to the listeners.
 */
package com.bradevel.gui.dialog;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * 验证Pin的对话框
 */
public class VerifyPinDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/** 输出用户PIN */
	private String UserPin;
	private onCancelVerpinOnclickListener noOnclickListener;
	private onYesVerpinOnclickListener yesOnclickListener;
	private JPasswordField textField;

/**
 * 	取消的回调
 */
	public void setNoOnclickListener(
			onCancelVerpinOnclickListener onNoOnclickListener) {
		this.noOnclickListener = onNoOnclickListener;
	}
	/**
	 * 确定的回调
	 * */
	public void setYesOnclickListener(
			onYesVerpinOnclickListener yesOnclickListener) {
		this.yesOnclickListener = yesOnclickListener;
	}


	/**
	 * Create the dialog.
	 */
	public VerifyPinDialog() {
		setResizable(false);
		setBounds(450, 355, 450, 180);
		setTitle("验证用户PIN码");
		// With a null layout, every child needs explicit bounds: contentPanel covers y 0 to 89 and
		// buttonPane sits below it at y 89 to 128.
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 455, 89);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		{
			getContentPane().add(contentPanel);
			contentPanel.setLayout(null);
			JLabel lblNewLabel = new JLabel("用户PIN码:");
			lblNewLabel.setBounds(60, 36, 77, 18);
			lblNewLabel.setFont(new Font("SimSun", Font.PLAIN, 15));
			contentPanel.add(lblNewLabel);
//			PIN输入框
			 textField = new JPasswordField();
			textField.setBounds(139, 30, 200, 28);
			textField.setFont(new Font("SimSun", Font.PLAIN, 15));
			contentPanel.add(textField);
			textField.setColumns(10);
		}
		{

			JPanel buttonPane = new JPanel();
			buttonPane.setBounds(180, 89, 260, 39);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane);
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
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any command other than "OK" or "Cancel" matches no case and is ignored.
		switch (e.getActionCommand()) {
		case "Cancel":// 按钮名称要与上面对应.
			System.out.println("取消");
			if (noOnclickListener != null) {
				noOnclickListener.onNoClick();
			}
			break;
		case "OK":
			 System.out.println("OK");
			// The field is read only when a yes listener is set, so without one UserPin keeps its
			// previous value.
			if (yesOnclickListener != null) {
//				输出
				UserPin = textField.getText().trim();
				// The user name argument is always null from this dialog; only the PIN is
				// supplied.
				yesOnclickListener.onYesOnclick(null, UserPin);
			}

			break;
		}
	}

	/**
	 * 点击取消的回调
	 */
	public interface onCancelVerpinOnclickListener {
		void onNoClick();
	}

	/**
	 * 点击确定的回调
	 *
	 */
	public interface onYesVerpinOnclickListener {
		void onYesOnclick(String userName, String Pin);
	}
}
