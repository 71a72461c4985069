/*
 * Changes the logged-in member's password. A click checks the three fields, then a worker thread
 * looks up the member by the code stored in `user_info` together with the MD5 of the old password.
 * If a row comes back, `update` writes the new hash on another thread. On success it opens the
 * login screen and finishes. `query` runs a query on a thread but joins it, so its caller blocks
 * until the field `arrayList` is filled.
 */
package com.app.ekx.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.MD5;
import com.app.ekx.service.util.Utils;
import com.app.ekx.service.view.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdatePWD  extends BaseActivity{
	
	private EditText new_PWD;
	private EditText new_PWD_a;
	private EditText oldPWD;
	private Button updatePwd;
	
	private SharedPreferences preferences;
	/**
	 * Written only by `query`; the click handler uses its own local list of the same name.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private Handler mHandler = new Handler();
	private Dialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		oldPWD=(EditText) findViewById(R.id.old_pwd);
		new_PWD=(EditText) findViewById(R.id.new_pwd);
		new_PWD_a=(EditText) findViewById(R.id.new_pwd_a);
		updatePwd=(Button) findViewById(R.id.update_pwd_btn);
		updatePwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loaded on each click so the worker thread can read the member code.
				preferences = UpdatePWD.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				final String old_pwd=oldPWD.getText().toString();
				final String new_pwd=new_PWD.getText().toString();
				final String new_pwd_a=new_PWD_a.getText().toString();
				// Checks run in order, and the first failure shows its toast and stops the click.
				if(TextUtils.isEmpty(old_pwd)){
					Toast.makeText(UpdatePWD.this, "老密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(new_pwd)){
					Toast.makeText(UpdatePWD.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(new_pwd_a)){
					Toast.makeText(UpdatePWD.this, "确认新密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!TextUtils.equals(new_pwd, new_pwd_a)){
					Toast.makeText(UpdatePWD.this, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A row is returned only for `type` 1 with a matching code and
						// old-password hash; a missing member code is sent as an empty string.
						final String psql="select member_code,wshop_name,recvstatus from ws_member where " +
								"type=1 and member_code=? " +
								"and wshaop_password=?";
						final ArrayList<HashMap<String, String>> arrayList = CommService.query(UpdatePWD.this,psql,Utils.getDateEN(),
								preferences.getString("MEMBER_CODE", ""),MD5.encryption(old_pwd));
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// More than one entry with code 200 means the old password matched
								// a row; any other result is reported as a wrong old password.
								if(arrayList!=null && Integer.parseInt(arrayList.get(0).get("code").toString())==200 && arrayList.size()>1 ){
									//修改
									String upsql="update ws_member set wshaop_password=? where " +
											"member_code=?";
									// Called from the posted runnable on the main thread, which
									// `update` needs because it builds and shows a dialog.
									update(upsql,MD5.encryption(new_pwd),preferences.getString("MEMBER_CODE", ""));
								}else{
									Toast.makeText(UpdatePWD.this, "老密码不对，请重输入", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
	}
	
	
	void update(final String sql,final String... args){
			mDialog = DialogFactory.creatRequestDialog(this, "正在修改...");
			mDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<HashMap<String, String>> arrayList = CommService.update(UpdatePWD.this,sql,Utils.getDateEN(),args);
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							// Same success rule as sign-up: more than one entry, code 200 and a
							// `COUNT` above zero.
							if(arrayList!=null && arrayList.size()>1 
									&& Integer.parseInt(arrayList.get(0).get("code").toString())==200
									&& Integer.parseInt(arrayList.get(1).get("COUNT"))>0){
								if(mDialog.isShowing()){
									mDialog.dismiss();
								}
								Toast.makeText(UpdatePWD.this, "密码修改成功,请重新登陆", Toast.LENGTH_SHORT).show();
								// The user must log in again with the new password.
								Intent intent= new Intent(UpdatePWD.this,LoginActivity.class);
								startActivity(intent);
								finish();
			         		}else{
			         			if(mDialog.isShowing()){
			         				mDialog.dismiss();
			         			}
			         			Toast.makeText(UpdatePWD.this, "密码修改失败", Toast.LENGTH_SHORT).show();
			         		}
						}
					});
				}
			}).start();
		}
	
	/**
	 * Blocks the calling thread until the query finishes; if interrupted, it returns whatever the
	 * field held before.
	 */
	ArrayList<HashMap<String, String>> query(final String sql){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				arrayList = CommService.query(UpdatePWD.this,sql,Utils.getDateEN());
			}
		});
		thread.start();
		//等查询线程取回结果再返回
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return arrayList;
	}	
}
