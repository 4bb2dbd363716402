/*
 * Shows a one-line message in a fixed-size, non-resizable dialog with a single close button. The
 * constructor builds the label and the button panel. showNewMsg swaps the label text and then
 * shows the dialog, so one instance can be reused for successive messages. Pressing the button
 * only calls the registered cancel listener, if there is one.
 */
package com.bradevel.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * 对话框... 通用
 * 
 */

public class ShowMsgDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 100004L;
	private final JPanel contentPanel = new JPanel();
	private final JLabel lblNewLabel;
	private onCancelMessageOnclickListener noOnclickListener;// 否回调

	/**
	 * Create the dialog.
	 */
	public ShowMsgDialog(String msg) {
		setResizable(false);
		setBounds(460, 355, 430, 160);
		setTitle("温馨提示");
		this.getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		lblNewLabel = new JLabel();
		lblNewLabel.setText(msg);
		lblNewLabel.setFont(new Font("SimSun", Font.PLAIN, 15));
		lblNewLabel.setBounds(95, 110, 75, 20);
		contentPanel.add(lblNewLabel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton("关闭");
				cancelButton.setActionCommand("Cancel");
				cancelButton.setFont(new Font("SimSun", Font.PLAIN, 15));
				// The dialog handles its own button click, so actionPerformed has to match the
				// "Cancel" command set just above.
				cancelButton.addActionListener(this);
				buttonPane.add(cancelButton);
			}
		}
	}
	/**
	 * 对话框
	 * */
	public JDialog getDialog(){
		return this;
	}
	
	/** 设置新的信息值**/
	public void showNewMsg(String msg){
		// The text is replaced before the dialog is made visible, so it never appears showing the
		// previous message.
		lblNewLabel.setText(msg);
		this.setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
		case "Cancel": {
			// With no listener set, the click has no effect, since nothing in this class hides or
			// disposes the dialog.
			if (noOnclickListener != null)
				noOnclickListener.onNoClick();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击取消的回调
	 */
	public interface onCancelMessageOnclickListener {
		void onNoClick();
	}

	/**
	 * 设置取消的回调接口
	 * 
	 * @param onNoOnclickListener
	 */
	public void setNoOnclickListener(
			onCancelMessageOnclickListener onNoOnclickListener) {
		this.noOnclickListener = onNoOnclickListener;
	}

}
