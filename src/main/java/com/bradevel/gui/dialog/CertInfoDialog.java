/*
 * Shows read-only text: either the key's serial number or a certificate summary taken from an
 * HTUserCertInfo. The constructor chooses that text once and builds the layout. The only action is
 * the close button, whose click goes through actionPerformed to the listener set with
 * setNoOnclickListener. The dialog does not hide or dispose itself, so that listener must do it.
 */
package com.bradevel.gui.dialog;

import com.bradevel.bean.HTUserCertInfo;
import com.bradevel.util.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * 查看证书对话框
 */
public class CertInfoDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1000002L;
	private final JPanel contentPanel = new JPanel();
	// 取消按钮点击监听
	private onCancelCertOnclickListener noOnclickListener;

	/**
	 * 构造函数，参数为证书信息及是否显示序列号
	 */
	public CertInfoDialog(HTUserCertInfo htUserCertInfo, boolean isSerialNumber) {
		setResizable(false);
		setTitle("查看用户证书");
		setFont(new Font("SimSun", Font.PLAIN, 15));
		setBounds(460, 260, 420, 290);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		String msg = "";
		// Serial mode reads only serialNumber. A null info object or an empty serial shows the
		// placeholder text instead.
		if (isSerialNumber) {// 输入的是序列号
			if (htUserCertInfo != null) {
				if (!Utils.isTextNull(htUserCertInfo.serialNumber)) {
					msg = htUserCertInfo.serialNumber;
				} else {
					msg = "暂未获取序列号信息！";
				}
			} else {
				msg = "暂未获取序列号信息！";
			}
		} else {
			if (htUserCertInfo != null) {
				if (!Utils.isTextNull(htUserCertInfo.certInfo)) {

					// Certificate mode requires certInfo to be non-empty. isSign picks the signing
					// or encryption label, and the other fields are shown as stored, so a null
					// field prints as "null".
					msg = "证书类型：" + ((htUserCertInfo.isSign) ? "签名证书" : "加密证书") + "\n证书CN:" + htUserCertInfo.certCN
							+ "\n证书序列号:" + htUserCertInfo.certSerial + "\n颁发者:" + htUserCertInfo.issuer + "\n持有者:"
							+ htUserCertInfo.subjectDN + "\n证书开始时间:" + htUserCertInfo.certStarttime + "\n证书结束时间:"
							+ htUserCertInfo.certEndtime;
				} else {
					msg = "暂无证书信息";
				}
			} else {
				msg = "暂无证书信息";
			}
		}
		// With a null layout, the text area is placed by absolute bounds within the fixed 420 by
		// 290 window.
		contentPanel.setLayout(null);
		JTextArea msgTextArea = new JTextArea(msg);
		msgTextArea.setBounds(30, 18, 350, 180);
		msgTextArea.setLineWrap(true);// 自动换行
		msgTextArea.setEditable(false);
		msgTextArea.setFont(new Font("SimSun", Font.PLAIN, 12));
		contentPanel.add(msgTextArea);
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton cancelButton = new JButton("关闭");
		cancelButton.setFont(new Font("SimSun", Font.PLAIN, 15));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		buttonPane.add(cancelButton);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		switch (actionCommand) {
		case "Cancel":
			// Without a listener the click does nothing.
			if (noOnclickListener != null) {
				noOnclickListener.onNoClick();
			}
			break;
		default:
			break;
		}
	}

	public void setNoOnclickListener(onCancelCertOnclickListener noOnclickListener) {
		this.noOnclickListener = noOnclickListener;
	}

	public interface onCancelCertOnclickListener {
		public void onNoClick();
	}

}
