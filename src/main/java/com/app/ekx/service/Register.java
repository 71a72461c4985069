/*
 * Runs the sign-up screen. It collects account fields, checks them locally and, if the network is
 * up, starts a 10-second timeout and a worker thread. The worker asks the server whether the phone
 * number is already a member and, if not, inserts the new row. Results come back on the main
 * thread through `handler` or `closehandler`, and both share `mDialog`. On success it returns the
 * phone number and typed password to the caller through `setResult` and finishes.
 */
package com.app.ekx.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.app.ekx.service.util.AppManager;
import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.MD5;
import com.app.ekx.service.util.Utils;
import com.app.ekx.service.view.DialogFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Register extends BaseActivity{

	private EditText user_name;
	private EditText user_pwd;
	private EditText user_pwd_again;
	private EditText user_email;
	private EditText user_phone;
	private EditText user_nick;
	private RadioGroup user_sex;
	private Button user_birthday;
	private Button register_btn;
	private Button reg_back_btn;

	/**
	 * Progress dialog for the current request; whichever of `handler`, the posted insert callback
	 * or `closehandler` runs first dismisses it, and the others find it no longer showing.
	 */
	private Dialog mDialog = null;
	private Handler mHandler = new Handler();
	private Context context;
	
	private SharedPreferences preferences;
	//日历实例化
	Calendar calendar = Calendar.getInstance(Locale.CHINA);
	/**
	 * Sent to the server as a string: 1 for `sex_m`, 2 for `sex_w`, and 1 if nothing was ever
	 * checked.
	 */
	private int gender = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		// The same `user_info` preferences are written on success with the work-state entry.
		preferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		context = this;
		AppManager.getInstance().addActivity(this);
		user_name = (EditText) findViewById(R.id.reg_name);
		user_nick = (EditText) findViewById(R.id.reg_nick);
		user_pwd = (EditText) findViewById(R.id.reg_password);
		user_pwd_again = (EditText) findViewById(R.id.reg_password2);
		user_email = (EditText) findViewById(R.id.reg_email);
		user_phone = (EditText) findViewById(R.id.reg_phone);
		user_sex = (RadioGroup) findViewById(R.id.reg_sex);
		user_birthday = (Button) findViewById(R.id.reg_birthday);
		register_btn = (Button) findViewById(R.id.reg_btn);
		reg_back_btn = (Button) findViewById(R.id.reg_back_btn);
		
		register_btn.setOnClickListener(registerClickListener);
		reg_back_btn.setOnClickListener(backClickListener);
				
		user_birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			            new DatePickerDialog(Register.this, 
			            		dateSetListener,
			            		calendar.get(Calendar.YEAR), 
			            		calendar.get(Calendar.MONTH), 
			            		calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		user_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves the previous gender in place.
				if(checkedId == R.id.sex_m){
					gender = 1;
				}
				if(checkedId == R.id.sex_w){
					gender = 2;
				}
			}
		});
	}
	
	OnClickListener registerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = user_name.getText().toString();
			String nick = user_nick.getText().toString();
			String password = user_pwd.getText().toString();
			String passwordAgain = user_pwd_again.getText().toString();
			String email = user_email.getText().toString();
			String phone = user_phone.getText().toString();
			// The birthday comes from the button label, which `dateSetListener` sets in yyyy/MM/dd
			// form.
			String birthday = user_birthday.getText().toString();
			// Name, both passwords, phone and birthday must be non-empty and the passwords must
			// match; nick and email may be empty. If any check fails, the click does nothing at
			// all.
			if(!"".equals(name) && !"".equals(password) && !"".equals(passwordAgain) && password.equals(passwordAgain) && !"".equals(phone) && !"".equals(birthday)){
				// Ten placeholders are filled in order by `Iargs`, and orgid and the four status
				// columns are literals. The phone fills both `wshop_name` (the login) and `phone`,
				// the password is sent as its MD5 hash, and 2001/03/05 becomes 2001-03-05 while
				// age is still computed from the slash form `getAge` parses.
				final String Isql="insert into ws_member (wshop_name,mem_name,nickname,orgid," +
						"wshaop_password,gender,birthday,age,phone,email,recvstatus,data_status,type," +
						"isceritfy,create_time) values" +
						"(?,?,?,'ekx',?,?,?,?,?,?,'2','1','1','1',?)";
				//填入的值作为参数传给服务端，不拼进SQL
				final String[] Iargs={phone,name,nick,MD5.encryption(password),""+gender,birthday.replace("/", "-"),
						""+getAge(birthday),phone,email,Utils.getDateEN()};
				// With no network, the user is only offered the wireless settings; no timer is
				// started and no request is sent.
				if(!Utils.isNetworkAvailable(context)){
					new AlertDialog.Builder(context)
					.setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
					.setPositiveButton("前往打开",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
				}else{
					// After 10 s `closehandler` dismisses the dialog if it is still showing. The
					// task is not cancelled when the request finishes, so if it fires later it
					// does nothing.
					timer.schedule(timeoutTask(), 10*1000);
					mDialog = DialogFactory.creatRequestDialog(context, "正在验证账号...");
					mDialog.show();
					// The server calls block, so they run off the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								String Qsql="select count(*) from ws_member where wshop_name=?";
								// The phone is read again from the field here. Entry 0 of the
								// result carries `code` and entry 1 carries `COUNT`.
								ArrayList<HashMap<String, String>> arrayList = CommService.query(context,Qsql,Utils.getDateEN(),user_phone.getText().toString());
								// If the code is not 200, no message is sent and the dialog stays
								// until the timeout closes it.
								if(Integer.parseInt(arrayList.get(0).get("code").toString())==200){
									int count=Integer.parseInt(arrayList.get(1).get("COUNT"));
									if(count>0){
										Message message=new Message();
										message.obj="亲！很抱歉，你的手机号已经注册过了，请联系管理员 修改密码!";
										// `what` stays 0, so `handler` shows this text as a toast.
										handler.sendMessage(message);
									}else{
										// The insert also runs on this worker thread, and only the
										// result check is posted to the main thread.
										final ArrayList<HashMap<String, String>> insertResult = CommService.insert(context,Isql,Utils.getDateEN(),Iargs);
										mHandler.post(new Runnable(){
											@Override
											public void run() {
												if(mDialog.isShowing()){
													mDialog.dismiss();
						                    	}
												// Success needs more than one entry, code 200 and a
												// `COUNT` above zero; anything else is reported as a
												// failed registration.
												if(insertResult!=null&&insertResult.size()>1 &&
														Integer.parseInt(insertResult.get(0).get("code").toString())==200 &&
														Integer.parseInt(insertResult.get(1).get("COUNT"))>0){
													Message message=new Message();
													// `what` = 1 makes `handler` show the success dialog
													// instead of a toast.
													message.what=1;
													message.obj="亲！请牢记您的登录号码:\n" +
															""+user_phone.getText().toString()+"\n" +
															"赶快进入体验下吧！";
													handler.sendMessage(message);
												}else{
													Message message=new Message();
													message.obj="亲 注册失败了 ⊙︿⊙";
													handler.sendMessage(message);
												}
											}
										});
									}
									
								}
							}catch(Exception e){
								// Parse, index or network errors are only printed; the user sees
								// the timeout toast once the 10 s pass.
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	};
	//线程超时处理，每次注册一个新的任务（TimerTask只能执行一次）
	TimerTask timeoutTask() { return new TimerTask() { 
		public void run() { 
			// `what` = 1 is the only value `closehandler` acts on.
			Message message = new Message(); 
			message.what = 1; 
			closehandler.sendMessage(message); 
		} 
	};}
	@SuppressLint("HandlerLeak")
	Handler closehandler = new Handler() {
		public void handleMessage(Message msg) {
		
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// The toast appears only if the request has not already dismissed the dialog.
					if(mDialog!=null && mDialog.isShowing()){
						mDialog.dismiss();
						Toast.makeText(context, "亲，服务器在打盹儿，请稍后再试！", Toast.LENGTH_SHORT).show();
               	}
				break;  
			}
		}
	};
	
	
	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			askToQuit(context);
		}
	};
	
	
	DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {  
        @Override  
        public void onDateSet(DatePicker view, int year, int monthOfYear,  
                int dayOfMonth) {  
            // Builds a zero-padded yyyy/MM/dd label; `monthOfYear` is zero-based, so (2001, 2, 5)
            // gives "2001/03/05", matching the pattern `getAge` parses.
            StringBuffer date = new StringBuffer();
            date.append(year);
            if(monthOfYear+1 >= 10){
            	date.append("/"+(monthOfYear+1));
            }else{
            	date.append("/0"+(monthOfYear+1));
            }
            if(dayOfMonth >= 10){
            	date.append("/"+(dayOfMonth));
            }else{
            	date.append("/0"+(dayOfMonth));
            }
            
            user_birthday.setText(date);
        }  
	};
	
	
	
	//年龄
	private int getAge(String birthday){				
		// Age counts whole 365-day years and rounds up when the rest holds 6 or more 30-day
		// months. For example, 6400 days gives 17 years with 195 days over, 195/30 = 6, so 18.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINESE);
		
		Date now = new Date(System.currentTimeMillis());
		Date birth = null;
		try {
			birth = formatter.parse(birthday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long day = (now.getTime() - birth.getTime())
				/ (24 * 60 * 60 * 1000);
		int age=(int)(day / 365);
		int m=(int)((day % 365)/30);
		if(m>=6){
			age=age+1;
		}
		return age;
	}
	
	/**
	 * One timer is shared by every attempt and cancelled in `onDestroy`.
	 */
	Timer timer=new Timer();
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result first closes the progress dialog, then picks the success dialog or a
			// toast.
			if(mDialog!=null && mDialog.isShowing()){
				mDialog.dismiss();
        	}
			switch (msg.what) {
			case 1:
				new AlertDialog.Builder(context).setTitle("注册成功").setMessage(msg.obj.toString()).
				setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The work state is stored before the screen closes.
						preferences.edit().putString("WORK_STATE", "待命中").commit();
						//将返回的信息传递出去
						Intent intent = getIntent();
						Bundle bundle = new Bundle();
						bundle.putString("account", user_phone.getText().toString()+"");
						bundle.putString("password", user_pwd.getText().toString());
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				}).create().show();
				break;
			// Covers `what` 0, which is used both for an already-registered phone and for a failed
			// insert.
			default:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		//停掉超时计时器的线程
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the leave dialog; the method returns false for every key without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askToQuit(context);
		}
		return false;
	}
	
	private void askToQuit(Context context) {
		// Confirming finishes the screen, and cancelling just closes the dialog.
		new AlertDialog.Builder(context).setTitle("注册")
				.setMessage("亲！您真的不注册了吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
