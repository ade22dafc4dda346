/*
 * Shows a full-window dialog built from the find_password_result layout, displaying the given
 * account underlined, and closes it when the confirm button is tapped. Nothing appears until
 * show() is called.
 */
package com.sydara.login.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sydara.R;

/**
 * 发送信息对话框
 */
public class SendMessageDialog {
	private Context context;
	private String account;
	private Dialog dialog;
	private TextView accountTv;
	private Button confirmBt;
	
	public SendMessageDialog (Context context, String account) {
		this.context = context;
		this.account = account;
		
		dialog = new Dialog(context, R.style.dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0; // 新位置X坐标
		wl.y = 20; // 新位置Y坐标
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// 设置整个Dialog大小
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		dialog.setContentView(R.layout.find_password_result);
		// 设置背景透明度
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		
		accountTv = (TextView) dialog.findViewById(R.id.email_address);
		confirmBt = (Button) dialog.findViewById(R.id.confirm);
		// Underlines the address by setting the flag on the TextView's Paint; the account is then
		// shown exactly as it was passed in.
		accountTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		accountTv.setText(account);
		
		// The confirm button only dismisses the dialog and sends nothing back to whoever created
		// it.
		confirmBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	
	public void show() {
		dialog.show();
	}

}
