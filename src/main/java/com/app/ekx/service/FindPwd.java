/*
 * Sends a password-recovery request for an 11-character phone number. On a button tap it shows a
 * progress dialog and calls CommService.findpwd on a worker thread. It then posts back through
 * mHandler to dismiss the dialog and show a success toast when the first result entry's code is
 * 200, or a failure toast otherwise.
 */
package com.app.ekx.service;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.ekx.service.util.CommService;
import com.app.ekx.service.view.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class FindPwd extends BaseActivity{
	private EditText shoujihao;
	private Dialog mDialog = null;
	/**
	 * Created on the main thread, so the runnables posted to it run there and can touch the dialog
	 * and show toasts.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	setContentView(R.layout.find_pwd_activity);
	 shoujihao=(EditText) findViewById(R.id.shoujihao);
	Button zhaohui=(Button) findViewById(R.id.zhaohui);
	 
	zhaohui.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
	
			 final String sjh=shoujihao.getText().toString();
			 // Only the length is checked, not that every character is a digit. A 10-character
			 // entry takes the else branch and shows the invalid-number toast.
			 if(!TextUtils.isEmpty(sjh)&&sjh.length()==11){
				 mDialog = DialogFactory.creatRequestDialog(FindPwd.this, "正在验证账号...");
		 			mDialog.show();
				 // The network call runs off the main thread; sjh is final so the runnable can
				 // capture it.
				 new Thread(new Runnable() {
							@Override
							public void run() {
								final ArrayList<HashMap<String, String>> arrayList=CommService.findpwd(FindPwd.this,sjh);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mDialog != null && mDialog.isShowing()) {
											mDialog.dismiss();
										}
										if(arrayList!=null&&Integer.parseInt(arrayList.get(0).get("code").toString())==200&&arrayList.size()>0){
											 Toast.makeText(FindPwd.this, "找回密码信息已发送，请稍后查询短信！", Toast.LENGTH_SHORT).show();
										}else{
											 Toast.makeText(FindPwd.this, "找回密码信息发送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
 										}
									}
									
								});
							
							}
						}).start();
			 }else{
				 Toast.makeText(FindPwd.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			 }
		}
	});
	}
}
